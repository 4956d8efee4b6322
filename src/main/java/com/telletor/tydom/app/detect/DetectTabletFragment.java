/*
 * Shows the detected products on a tablet as swipeable pages of up to six items each, with a page
 * indicator, or shows an empty-state screen with a link when there are none. populateUI rebuilds
 * the item list and the page fragments from the view model each time it runs. onViewCreated,
 * onResume and configuration changes each call it and then attach a new adapter over the new page
 * list. The indicator follows the pager through the listener that initPageIndicator adds. On pause
 * and detach, onDetach is called directly on each page fragment.
 */
package com.telletor.tydom.app.detect;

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
import com.telletor.tydom.app.viewmodel.DetectProductsViewModel;
import com.telletor.tydom.app.widgets.PageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DetectTabletFragment extends Fragment {
    private ViewPager _viewPager;
    private PageIndicator _pageIndicator;
    private View _emptyView;
    /**
     * Flat copy of the view model's items, replaced on every populateUI call; pages are cut from
     * it in order.
     */
    private ArrayList<DetectItem> _data;
    private PagerAdapter pagerAdapter;
    private DetectListAdapter adapter;
    /**
     * One fragment per page; null until the first populateUI, which is why removeFragments checks
     * for null.
     */
    private ArrayList<DetectTabletGridFragment> gridFragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tablet_products_layout,
                container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _viewPager = (ViewPager) view.findViewById(R.id.pager);
        _pageIndicator = (PageIndicator) view.findViewById(R.id.pageIndicator);
        _emptyView = view.findViewById(R.id.empty_equipment_layout);

        // Runs after the views are looked up because it sets the indicator's visibility.
        populateUI();
        // After populateUI the list is never null, so only an empty list leads to the empty
        // screen.
        if (gridFragments != null && gridFragments.size() != 0) {
            pagerAdapter = new PagerAdapter(getChildFragmentManager(),
                    gridFragments);
            _viewPager.setAdapter(pagerAdapter);
            _pageIndicator.setNumberOfPages(gridFragments.size());
            initPageIndicator();
        } else {
            showNoDevicesScreen(view);
        }
    }

    /**
     * Hides the pager and indicator and fills the empty layout with a message, an image taken from
     * a theme attribute, and an underlined link text.
     */
    private void showNoDevicesScreen(View view) {
        TextView textView = (TextView) view.findViewById(R.id.empty_tv);
        ImageView imageView = (ImageView) view.findViewById(R.id.empty_iv);
        TextView moreTV = (TextView) view.findViewById(R.id.empty_know_more_tv);
        _viewPager.setVisibility(View.GONE);
        _pageIndicator.setVisibility(View.GONE);
        _emptyView.setVisibility(View.VISIBLE);
        textView.setText(getString(R.string.MESSAGE_DETECT_EMPTY));
        imageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.detect_etat_vide));
        SpannableString s = new SpannableString(getString(R.string.MORE_INFO));
        // Underlines the whole string, from index 0 to its length.
        s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
        moreTV.setText(s);
        moreTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the URL string resource to whatever app handles ACTION_VIEW.
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(getResources().getString(R.string.URL_DETECT)));
                startActivity(viewIntent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the pages so that items which changed while the fragment was paused show up on
        // return.
        populateUI();
        if (gridFragments.size() == 0) {
            showNoDevicesScreen(getView());
        } else {
            // The pager is GONE only after the empty screen was shown, for example when
            // onViewCreated found no items and so never called initPageIndicator.
            if (_viewPager.getVisibility() == View.GONE)
                initPageIndicator();
            _viewPager.setVisibility(View.VISIBLE);
            _emptyView.setVisibility(View.GONE);
        }
        // A new adapter is set even when the list is empty, so the pager's count always matches
        // the rebuilt list.
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), gridFragments);
        _viewPager.setAdapter(pagerAdapter);
        _pageIndicator.setNumberOfPages(gridFragments.size());
    }

    private void populateUI() {
        DetectProductsViewModel detectProductsViewModel = new DetectProductsViewModel(getActivity(), null);
        List<DetectItem> detectItemList = detectProductsViewModel.getDetectItemList();

        // A null or empty list from the view model leaves this empty, and then no pages are made.
        _data = new ArrayList<DetectItem>();
        if (detectItemList != null && detectItemList.size() != 0) {
            for (DetectItem item : detectItemList) {
                _data.add(item);
            }
        }
        Iterator<DetectItem> iterator = _data.iterator();
        gridFragments = new ArrayList<DetectTabletGridFragment>();
        // Split the items into pages of up to six
        while (iterator.hasNext()) {
            ArrayList<DetectItem> pageItemList = new ArrayList<DetectItem>();
            // Each pass takes one item and then up to five more while items remain; for example,
            // 14 items give pages of 6, 6 and 2.
            pageItemList.add(iterator.next());
            if (iterator.hasNext())
                pageItemList.add(iterator.next());
            if (iterator.hasNext())
                pageItemList.add(iterator.next());
            if (iterator.hasNext())
                pageItemList.add(iterator.next());
            if (iterator.hasNext())
                pageItemList.add(iterator.next());
            if (iterator.hasNext())
                pageItemList.add(iterator.next());
            gridFragments.add(new DetectTabletGridFragment(pageItemList));
        }
        // A single page makes the indicator INVISIBLE, so it keeps its space; with zero pages it
        // is left unchanged here and showNoDevicesScreen hides it.
        if (gridFragments.size() == 1)
            _pageIndicator.setVisibility(View.INVISIBLE);
        else if (gridFragments.size() > 1)
            _pageIndicator.setVisibility(View.VISIBLE);
    }

    private void initPageIndicator() {
        // Marks the first page as current, matching the position the pager starts at.
        _pageIndicator.onPageChanged(0);
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Passes the selected page index to the indicator.
                _pageIndicator.onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Waits for the next layout pass after the configuration change before rebuilding the
        // pages and the adapter.
        _viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                populateUI();
                pagerAdapter = new PagerAdapter(getChildFragmentManager(), gridFragments);
                _viewPager.setAdapter(pagerAdapter);
                _pageIndicator.setNumberOfPages(gridFragments.size());
                _viewPager.invalidate();
                _viewPager.requestLayout();
                // Removes itself so the rebuild runs only once for each configuration change.
                _viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onDetach() {
        removeFragments();
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page fragments released here are replaced by a new list in onResume.
        removeFragments();
    }

    /**
     * Calls onDetach on each page fragment directly, without going through the fragment manager.
     */
    private void removeFragments() {
        if (gridFragments != null) {
            for (DetectTabletGridFragment fragment : gridFragments) {
                fragment.onDetach();
            }
        }
    }

    /**
     * Returns pages by position from the list passed in. populateUI replaces gridFragments with a
     * new list, so an adapter keeps serving the older list until a new adapter is made.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        private List<DetectTabletGridFragment> fragments;

        public PagerAdapter(FragmentManager fm,
                            List<DetectTabletGridFragment> pageItemList) {
            super(fm);
            fragments = pageItemList;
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
