/*
 * Lists the user's sites so that one can be selected for replacement, with SiteAdapter in
 * TYPE_SELECT mode rendering and handling the items. The list comes from a fresh SiteViewModel and
 * is read once when the view is created. Back presses go to the host's IFragmentNavigation.
 */
package com.telletor.tydom.app.settings.site;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.connexion.ConnectTydomActivity;
import com.telletor.tydom.app.settings.IFragmentNavigation;
import com.telletor.tydom.app.site.SiteAdapter;
import com.telletor.tydom.app.viewmodel.SiteViewModel;
import com.telletor.tydom.contract.model.Site;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsSiteReplaceFragment extends Fragment {

    private IFragmentNavigation     _clickListener = null;
    private View                    _backButton = null;
    private View                    _deleteButton = null;
    private EditText                _siteRemplaceEditText = null;
    private Button                  _siteRemplaceNextBtn = null;
    private SiteViewModel           _siteViewModel = null;
    private long                    _siteId;
    private final Logger            log = LoggerFactory.getLogger(SettingsSiteReplaceFragment.class);
    private List<Site.WithUser>     _siteList;
    private SiteAdapter siteAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.site_replace_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be a ConnectTydomActivity that also implements IFragmentNavigation, or
        // these casts throw ClassCastException. The activity is handed to the adapter.
        ConnectTydomActivity activity = (ConnectTydomActivity) getActivity();

        _clickListener = (IFragmentNavigation) getActivity();

        _siteViewModel = new SiteViewModel(getContext());

        view.findViewById(R.id.replace_site_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _clickListener.onBackClicked(R.id.replace_site_back);
            }
        });

        // Read once, so sites added or removed while this screen is open are not shown until the
        // view is recreated.
        _siteList = _siteViewModel.getSites();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.replace_site_items_list);
        // Tells the RecyclerView that item changes do not alter its own size, which spares it a
        // full layout pass on each update.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        siteAdapter = new SiteAdapter(getContext(), _siteList, activity, SiteAdapter.TYPE_SELECT);
        recyclerView.setAdapter(siteAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
