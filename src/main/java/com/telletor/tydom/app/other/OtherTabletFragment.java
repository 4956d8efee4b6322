/*
 * Shows the "other" equipment on tablets as pages of up to six items, one OtherTabletGridFragment
 * per page, in a ViewPager with a PageIndicator. populateUI reads a fresh snapshot from a
 * listener-less OtherProductsViewModel and rebuilds gridFragments, after which the pager adapter
 * is recreated over that new list. This rebuild runs in onViewCreated, again in every onResume,
 * and after the next layout following a configuration change, so pages reflect the data at those
 * moments. If no page exists at view creation, an empty-state screen replaces the pager and
 * indicator.
 */
package com.telletor.tydom.app.other;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.OtherProductsViewModel;
import com.telletor.tydom.app.widgets.PageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OtherTabletFragment extends Fragment {

    private View _emptyView;
    private ViewPager _viewPager;
    private PageIndicator _pageIndicator;
    private PagerAdapter pagerAdapter;
    /**
     * Replaced by a new list on each populateUI call, so a PagerAdapter built over the old list
     * has to be recreated afterwards.
     */
    private ArrayList<OtherTabletGridFragment> gridFragments;
    private OtherListAdapter adapter;

    private ArrayList<OtherItem> _data;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tablet_products_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _viewPager = (ViewPager) view.findViewById(R.id.pager);
        _pageIndicator = (PageIndicator) view.findViewById(R.id.pageIndicator);
        _emptyView = view.findViewById(R.id.empty_equipment_layout);

        // Must run after the views are looked up, because it sets the indicator's visibility.
        populateUI();

        // The indicator's page listener is attached only on this path, once per created view.
        if (gridFragments == null || gridFragments.size() == 0) {
            showNoDevicesScreen(view);
        } else {
            pagerAdapter = new PagerAdapter(getChildFragmentManager(), gridFragments);
            _viewPager.setAdapter(pagerAdapter);
            _pageIndicator.setNumberOfPages(gridFragments.size());
            initPageIndicator();
        }
    }

    private void showNoDevicesScreen(View view) {
        TextView emptyTv = (TextView) view.findViewById(R.id.empty_tv);
        ImageView emptyIv = (ImageView) view.findViewById(R.id.empty_iv);

        final TextView emptyKnowMoreTv = (TextView) view.findViewById(R.id.empty_know_more_tv);
        _viewPager.setVisibility(View.GONE);
        _pageIndicator.setVisibility(View.GONE);
        _emptyView.setVisibility(View.VISIBLE);

        emptyTv.setText(getString(R.string.MESSAGE_OTHERS_EMPTY));
        emptyIv.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.other_etat_vide));
        SpannableString moreInfo = new SpannableString(getString(R.string.MORE_INFO));
        moreInfo.setSpan(new UnderlineSpan(), 0, moreInfo.length(), 0);
        emptyKnowMoreTv.setText(moreInfo);
        if(getResources().getString(R.string.URL_OTHER).length() > 0) {
            emptyKnowMoreTv.setText(moreInfo);
            emptyKnowMoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.URL_OTHER)));
                    startActivity(browserIntent);
                }
            });
        }else{
            emptyKnowMoreTv.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        populateUI();

        // Rebuilt unconditionally; with no items this gives zero pages, and the visibility set by
        // showNoDevicesScreen is left unchanged.
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), gridFragments);
        _viewPager.setAdapter(pagerAdapter);
        _pageIndicator.setNumberOfPages(gridFragments.size());}

    private void populateUI() {

        // Built with a null listener and used only to read the item list once.
        OtherProductsViewModel otherProductsViewModel = new OtherProductsViewModel(getActivity(), null);
        List<OtherItem> otherItemList = otherProductsViewModel.getOtherItemList();
        _data = new ArrayList<>();

        if (otherItemList != null && otherItemList.size() != 0) {
            for (OtherItem ci : otherItemList)
                _data.add(ci);
        }

        // Split the items into pages of up to six
        Iterator<OtherItem> iterator =_data.iterator();
        gridFragments = new ArrayList<>();
        // Each pass takes one item and up to five more, so 13 items give pages of 6, 6 and 1, i.e.
        // three grid fragments; an empty _data gives none.
        while(iterator.hasNext()) {
            ArrayList<OtherItem> subdata = new ArrayList<>();
            subdata.add(iterator.next());
            if(iterator.hasNext()) subdata.add(iterator.next());
            if(iterator.hasNext()) subdata.add(iterator.next());
            if(iterator.hasNext()) subdata.add(iterator.next());
            if(iterator.hasNext()) subdata.add(iterator.next());
            if(iterator.hasNext()) subdata.add(iterator.next());
            gridFragments.add(new OtherTabletGridFragment(subdata));
        }

        // With zero pages neither branch runs, so the indicator keeps whatever visibility it had.
        if (gridFragments.size() == 1) {
            _pageIndicator.setVisibility(View.INVISIBLE);
        } else if (gridFragments.size() > 1) {
            _pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void initPageIndicator() {
        // Marks the first page, matching the pager's starting position; later selections come
        // through onPageSelected.
        _pageIndicator.onPageChanged(0);
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                _pageIndicator.onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Waits for the next layout pass so the pager is measured in the new configuration before
        // pages are rebuilt; the listener removes itself at the end, so it runs once per change.
        _viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                populateUI();

                pagerAdapter = new PagerAdapter(getChildFragmentManager(), gridFragments);
                _viewPager.setAdapter(pagerAdapter);
                _pageIndicator.setNumberOfPages(gridFragments.size());
                _viewPager.invalidate();
                _viewPager.requestLayout();
                _viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

        });
    }

    @Override
    public void onDetach() {
        removefragments();
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        removefragments();
    }

    /**
     * Called from both onPause and onDetach, so a grid fragment's onDetach can run more than once;
     * before the first populateUI the list is null and nothing is done.
     */
    private void removefragments() {
        if (gridFragments != null)
            for (OtherTabletGridFragment slidingTabletGridFragment : gridFragments) {
                slidingTabletGridFragment.onDetach();
            }
    }


    /**
     * Hands out the prebuilt grid fragments by position instead of creating them in getItem; its
     * count follows the size of the list it was given.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        private List<OtherTabletGridFragment> fragments;

        public PagerAdapter(FragmentManager fm, List<OtherTabletGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

    }


}
