/*
 * Lets the user tick sites in a checkable list and delete them all after confirming in a dialog.
 * onViewCreated takes the hosting activity as the navigation callback, builds the view model,
 * wires the back and delete controls and fills a RecyclerView with the view model's sites. The
 * adapter calls onItemClick for each tap, which toggles that site in or out of siteDeleteList. The
 * delete control opens the dialog only when that list is non-empty. A confirmed delete removes
 * each listed site, then restarts at AddFirstSiteActivity when no site remains, or navigates back
 * otherwise.
 */
package com.telletor.tydom.app.site;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.ISiteFragmentNavigation;
import com.telletor.tydom.app.viewmodel.SiteViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.List;

public class SiteDeleteSiteFragment extends Fragment implements SiteAdapter.OnItemClickListener
{
    private ISiteFragmentNavigation _clickListener;
    private SiteViewModel _siteViewModel;
    private List<Site.WithUser> _siteList;
    /**
     * Sites ticked for deletion. Membership is toggled with List.contains and remove, so it
     * depends on Site.WithUser equality, and tapping a site twice leaves it out.
     */
    private List<Site.WithUser> siteDeleteList;
    private SiteAdapter siteAdapter;
    private CustomDialog _deleteSiteDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.site_delete_site_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity must implement ISiteFragmentNavigation, or this cast throws
        // ClassCastException.
        _clickListener = (ISiteFragmentNavigation) getActivity();
        _siteViewModel = new SiteViewModel(getContext());

        View linearLayout = view.findViewById(R.id.delete_site_actions_back_layout);
        linearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                _clickListener.onBackClicked(R.id.delete_site_actions_back_layout);
            }
        });

        TextView deleteSiteLabel = (TextView) view.findViewById(R.id.delete_site_button);
        deleteSiteLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With nothing ticked the tap does nothing, so the confirmation dialog appears
                // only when at least one site is selected.
                if (siteDeleteList.size() > 0)
                {
                    showDeleteDialog();
                }
            }
        });

        // Created before any click can reach the listeners above, which both read it.
        siteDeleteList = new ArrayList<Site.WithUser>();

        _siteList =  _siteViewModel.getSites();
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.add_site_items_list);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // TYPE_CHECK with this fragment as listener routes every item tap to onItemClick.
        siteAdapter = new SiteAdapter(getContext(),_siteList, this,SiteAdapter.TYPE_CHECK);
        recyclerView.setAdapter(siteAdapter);
    }

    private void showDeleteDialog()
    {
        _deleteSiteDialog = new CustomDialog(getActivity(), getString(R.string.COMMON_ATTENTION), getString(R.string.SETTINGS_SITE_DELETE_DIALOG_TITLE),
                getString(R.string.COMMON_CANCEL) , getString(R.string.SETTINGS_DELETE) ,new CustomDialog.OnClickButtonDialogListener(){
            @Override
            public void OnPositifButtonDialogClick() {
                _deleteSiteDialog.dismiss();
            // Each selected site is deleted by its address and user. The site list is then read
            // again from the view model to choose the next screen.
            for (Site.WithUser tmp : siteDeleteList)
            {
                _siteViewModel.deleteSite(tmp.site().address(), tmp.site().user());
            }
            // With no site left, the app starts over at AddFirstSiteActivity with both extras set
            // to true, and the current activity is finished so it leaves the back stack.
            if(_siteViewModel.getSites().size()==0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AddFirstSiteActivity.class);
                intent.putExtra("isFirstLaunch", true);
                intent.putExtra("backToConnectActivity", true);
                startActivity(intent);
                getActivity().finish();
            }
            else{
                // Sites remain, so the host is told to go back, with 0 in place of a view id.
                _clickListener.onBackClicked(0);
            }

            }

            @Override
            public void OnNegatifButtonDialogClick() {
                _deleteSiteDialog.dismiss();
            }

            @Override
            public void OnNeutralButtonDialogClick() {

            }
        });

        _deleteSiteDialog.show();

    }

    @Override
    public void onItemClick(Site.WithUser site)
    {
        // Toggle: a site already selected is deselected, otherwise it is added. Repeated taps
        // alternate.
        if (siteDeleteList.contains(site))
        {
            siteDeleteList.remove(site);
        }
        else
        {
            siteDeleteList.add(site);
        }
    }
}
