/*
 * Shows shutters on tablet as swipeable pages. Items from ShutterProductsViewModel are split into
 * ShutterTabletGridFragment pages of up to six, served by a FragmentStatePagerAdapter. A
 * PageIndicator tracks the selected page. The pages are rebuilt from scratch on view creation, on
 * every resume, and after a configuration change once the next layout pass runs, each time from a
 * fresh view model with no listener. With no items, the pager and indicator are hidden and an
 * empty screen with an optional info link is shown; on pause and detach, each page fragment's
 * onDetach is called directly.
 */
package com.telletor.tydom.app.shutter;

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
import com.telletor.tydom.app.viewmodel.ShutterProductsViewModel;
import com.telletor.tydom.app.widgets.PageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShutterTabletFragment extends Fragment {

    private ViewPager _viewPager;
    /**
     * Recreated each time gridFragments is rebuilt, since it keeps the list reference it was
     * constructed with.
     */
    private PagerAdapter pagerAdapter;
    private View _emptyView;
    private ArrayList<ShutterTabletGridFragment> gridFragments;
    private ArrayList<ShutterItem> _data;
    private PageIndicator _pageIndicator;

    private Logger log = LoggerFactory.getLogger(ShutterTabletFragment.class);

    /**
     * Called when the fragment is first created.
     */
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
        // Must run before the empty check, which reads the gridFragments it fills.
        populateUI();

        if (gridFragments == null || gridFragments.size() == 0) {
            showNoDevicesScreen(view);
        } else {
            // initialize shutter pages
            pagerAdapter = new PagerAdapter(getChildFragmentManager(), gridFragments);
            _viewPager.setAdapter(pagerAdapter);
            _pageIndicator.setNumberOfPages(gridFragments.size());
            // The page-change listener is attached only on this path; later adapter swaps keep it,
            // since it stays on the ViewPager.
            initPageIndicator();
        }
    }

    /**
     * Shows the empty screen when there is no shutter item.
     */
    private void showNoDevicesScreen(View view) {

        TextView noDevicesInfoTv = (TextView) view.findViewById(R.id.empty_tv);
        ImageView noDevicesImgView = (ImageView) view.findViewById(R.id.empty_iv);
        TextView knowMoreTv = (TextView) view.findViewById(R.id.empty_know_more_tv);
        // Both pager and indicator are removed from layout so only the empty view shows.
        _viewPager.setVisibility(View.GONE);
        _pageIndicator.setVisibility(View.GONE);
        _emptyView.setVisibility(View.VISIBLE);

        noDevicesInfoTv.setText(getString(R.string.MESSAGE_SHUTTER_EMPTY));
        noDevicesImgView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.shutter_etat_vide));

        SpannableString content = new SpannableString(getString(R.string.MORE_INFO));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        knowMoreTv.setText(content);

        // When the URL resource is empty, the label already set above is removed from layout.
        if (getResources().getString(R.string.URL_SHUTTER).length() > 0) {
            knowMoreTv.setText(content);
            knowMoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getResources().getString(R.string.URL_SHUTTER)));
                    startActivity(i);
                }
            });
        } else {
            knowMoreTv.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages are rebuilt on every resume, including the first one right after onViewCreated,
        // and a new adapter is set; with no items this sets zero pages.
        populateUI();
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), gridFragments);
        _viewPager.setAdapter(pagerAdapter);
        _pageIndicator.setNumberOfPages(gridFragments.size());
    }

    /**
     * Loads the shutter items and splits them into grid pages of up to six items.
     */
    private void populateUI() {

        // The view model gets no listener and is not subscribed here, so the pages hold the items
        // as read at this call.
        ShutterProductsViewModel heatingViewModel = new ShutterProductsViewModel(getActivity(), null);
        List<ShutterItem> _shutterItemList = heatingViewModel.getShutterItemList();

        _data = new ArrayList<>();

        // initialize shutter list
        if (_shutterItemList != null && _shutterItemList.size() != 0) {
            for (ShutterItem shutterItem : _shutterItemList) {
                _data.add(shutterItem);
            }
        }
        _data.iterator();
        Iterator<ShutterItem> listIt = _data.iterator();

        gridFragments = new ArrayList<>();
        // Each pass takes one item and up to five more, so pages hold at most six; 14 items give
        // pages of 6, 6 and 2, and no items give no pages.
        while (listIt.hasNext()) {
            ArrayList<ShutterItem> pageItemList;
            pageItemList = new ArrayList<>();
            pageItemList.add(listIt.next());
            if (listIt.hasNext()) {
                pageItemList.add(listIt.next());
            }
            if (listIt.hasNext()) {
                pageItemList.add(listIt.next());
            }
            if (listIt.hasNext()) {
                pageItemList.add(listIt.next());
            }
            if (listIt.hasNext()) {
                pageItemList.add(listIt.next());
            }
            if (listIt.hasNext()) {
                pageItemList.add(listIt.next());
            }

            // New page fragments are made on each call, and the previous ones are dropped from
            // gridFragments.
            ShutterTabletGridFragment fragment = new ShutterTabletGridFragment(pageItemList);
            gridFragments.add(fragment);
        }
        // A single page hides the indicator but keeps its space, since INVISIBLE still takes up
        // layout; several pages show it again. With zero pages its visibility is left unchanged.
        if (gridFragments.size() == 1) {
            _pageIndicator.setVisibility(View.INVISIBLE);
        } else if (gridFragments.size() > 1) {
            _pageIndicator.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Init page indicator
     */
    private void initPageIndicator() {
        // The indicator is set to the first page before any swipe is reported.
        _pageIndicator.onPageChanged(0);
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                _pageIndicator.onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding waits for the next layout pass so the pager has its new size; the listener
        // removes itself after running, so it acts once per configuration change.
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

        // Calls each page fragment's onDetach directly before this fragment detaches; the same
        // happens on pause.
        removefragments();

        super.onDetach();
    }


    @Override
    public void onPause() {
        super.onPause();
        removefragments();
    }

    /**
     * remove fragment
     */
    private void removefragments() {
        // gridFragments is null until populateUI first runs.
        if (gridFragments != null) {
            for (ShutterTabletGridFragment fragment : gridFragments) {
                fragment.onDetach();
            }
        }
    }

    /**
     * Serves the prebuilt page fragments by index; the count follows the list given to the
     * constructor.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        private List<ShutterTabletGridFragment> fragments;

        public PagerAdapter(FragmentManager fm, List<ShutterTabletGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
