/*
 * Tablet screen that lays the gates out as swipeable pages of grid fragments with a page
 * indicator. populateUI reads the gate items from a GateProductsViewModel built without a listener
 * and splits them into GateTabletGridFragment pages of up to six. The pager adapter is rebuilt
 * from those pages in onViewCreated, again in onResume and after each configuration change. With
 * no pages, the pager and indicator are hidden and an empty-state view is shown instead. On pause
 * and on detach, each page fragment's onDetach is invoked.
 */
package com.telletor.tydom.app.gate;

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
import com.telletor.tydom.app.viewmodel.GateProductsViewModel;
import com.telletor.tydom.app.widgets.PageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GateTabletFragment extends Fragment {

    private ViewPager _viewPager;
    private PageIndicator _pageIndicator;
    private PagerAdapter pagerAdapter;
    private GateListAdapter adapter;
    private ArrayList<GateTabletGridFragment> gridFragments;
    private ArrayList<GateItem> _data;
    /**
     * Empty-state container whose visibility is set opposite to the pager's in showNoDevicesScreen
     * and onResume.
     */
    private View _emptyView;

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
        // Must run after the views above are looked up, since it sets the visibility of
        // _pageIndicator.
        populateUI();
        if (gridFragments == null || gridFragments.size() == 0)
            showNoDevicesScreen(view);
        else {
            // onResume, which follows, replaces this adapter with a new one.
            pagerAdapter = new GateTabletFragment.PagerAdapter(getChildFragmentManager(),
                    gridFragments);
            _viewPager.setAdapter(pagerAdapter);
            _pageIndicator.setNumberOfPages(gridFragments.size());
            initPageIndicator();
        }
    }

    /**
     * Hides the pager and indicator and shows the empty-state layout. The more-info link is hidden
     * when the URL_GATE string is empty; otherwise a tap opens that address through ACTION_VIEW.
     */
    private void showNoDevicesScreen(View view) {
        TextView emptyTextView = (TextView) view.findViewById(R.id.empty_tv);
        ImageView emptyImageView = (ImageView) view.findViewById(R.id.empty_iv);
        TextView moreInfoTextView = (TextView) view.findViewById(R.id.empty_know_more_tv);
        _viewPager.setVisibility(View.GONE);
        _pageIndicator.setVisibility(View.GONE);
        _emptyView.setVisibility(View.VISIBLE);
        emptyTextView.setText(getString(R.string.MESSAGE_GATE_EMPTY));
        emptyImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.gate_etat_vide));
        SpannableString s = new SpannableString(getString(R.string.MORE_INFO));
        s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
        moreInfoTextView.setText(s);
        if (getResources().getString(R.string.URL_GATE).length() > 0) {
            moreInfoTextView.setText(s);
            moreInfoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.URL_GATE)));
                    startActivity(intent);
                }
            });
        } else {
            moreInfoTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages are rebuilt on every resume, so gates added or removed while paused are picked up.
        // The new adapter and page count are set before choosing which view to show, even when
        // there are zero pages.
        populateUI();
        pagerAdapter = new GateTabletFragment.PagerAdapter(getChildFragmentManager(),
                gridFragments);
        _viewPager.setAdapter(pagerAdapter);
        _pageIndicator.setNumberOfPages(gridFragments.size());
        if (gridFragments.size() == 0) {
            showNoDevicesScreen(getView());
        } else {
            // A GONE pager means the empty screen was showing, so the indicator is reset to page 0
            // and hooked to the pager before the pager is shown again.
            if (_viewPager.getVisibility() == View.GONE)
                initPageIndicator();
            _viewPager.setVisibility(View.VISIBLE);
            _emptyView.setVisibility(View.GONE);
        }
    }


    private void populateUI() {
        // A fresh view model is created on each call with no listener, so the pages are a snapshot
        // and stay unchanged until the next rebuild.
        GateProductsViewModel _gateProductsViewModel = new GateProductsViewModel(getActivity(), null);
        List<GateItem> gateItems = _gateProductsViewModel.getGateItemList();

        // _data and gridFragments are replaced rather than appended to, so repeated calls never
        // duplicate items or pages.
        _data = new ArrayList<>();
        if (gateItems != null && gateItems.size() != 0) {
            for (GateItem gateItem : gateItems)
                _data.add(gateItem);
        }
        Iterator it = _data.iterator();

        gridFragments = new ArrayList<GateTabletGridFragment>();

        // Group the items into pages of up to six
        while (it.hasNext()) {
            // Each pass takes one item and up to five more. For example, 13 gates give pages of 6,
            // 6 and 1, which is three grid fragments, and 0 gates give no pages.
            ArrayList<GateItem> listTmp = new ArrayList<GateItem>();
            listTmp.add((GateItem) it.next());
            if (it.hasNext()) {
                listTmp.add((GateItem) it.next());
            }
            if (it.hasNext()) {
                listTmp.add((GateItem) it.next());
            }
            if (it.hasNext()) {
                listTmp.add((GateItem) it.next());
            }
            if (it.hasNext()) {
                listTmp.add((GateItem) it.next());
            }
            if (it.hasNext()) {
                listTmp.add((GateItem) it.next());
            }

            GateTabletGridFragment tempGridFragment;
            tempGridFragment = new GateTabletGridFragment(listTmp);
            gridFragments.add(tempGridFragment);
        }

        // With one page, INVISIBLE hides the indicator but keeps its space. Zero pages leave the
        // visibility as it was, and showNoDevicesScreen then sets it to GONE.
        if (gridFragments.size() == 1) {
            _pageIndicator.setVisibility(View.INVISIBLE);
        } else if (gridFragments.size() > 1) {
            _pageIndicator.setVisibility(View.VISIBLE);
        }

    }

    private void initPageIndicator() {
        // The indicator starts at page 0 and then follows the selected page. This listener is
        // added when the pager is first shown with pages.
        _pageIndicator.onPageChanged(0);
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                _pageIndicator.onPageChanged(position);
            }
        });


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuild the pages once the new layout is in place
        _viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                populateUI();
                pagerAdapter = new GateTabletFragment.PagerAdapter(getChildFragmentManager(),
                        gridFragments);
                _viewPager.setAdapter(pagerAdapter);
                _pageIndicator.setNumberOfPages(gridFragments.size());
                _viewPager.invalidate();

                _viewPager.requestLayout();

                // Removing the listener here makes the rebuild run once per configuration change
                // instead of on every later layout pass.
                _viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Serves the prebuilt page fragments from the list given at construction. getItem returns the
     * same instance each time instead of creating one, and getCount follows the list size.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        private List<GateTabletGridFragment> fragments;

        public PagerAdapter(FragmentManager fm, List<GateTabletGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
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
     * Called from both onPause and onDetach. It calls onDetach directly on each page fragment in
     * the current list and does nothing before populateUI has built one.
     */
    private void removefragments() {
        if (gridFragments != null) {
            for (GateTabletGridFragment gridFragment : gridFragments) {
                gridFragment.onDetach();
            }
        }
    }

}
