/*
 * Pages the door items across a ViewPager, six items per BelmDoorTabletGridFragment, with a
 * PageIndicator showing the current page. populateUI reads the items from a fresh view model and
 * rebuilds the page list. This happens in onViewCreated, again in onResume, and after the first
 * layout that follows a configuration change; each time a new PagerAdapter is set. With no items,
 * the pager and indicator are hidden and an empty-state layout is shown. onPause and onDetach call
 * onDetach on every stored page fragment.
 */
package com.telletor.tydom.app.belmdoor;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.BelmDoorProductsViewModel;
import com.telletor.tydom.app.widgets.PageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BelmDoorTabletFragment extends Fragment {
    private ArrayList<BelmDoorItem> _data;
    private ViewPager _viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Replaced by each populateUI call. Each element is one page of up to six items, in the order
     * the view model returned them.
     */
    private ArrayList<BelmDoorTabletGridFragment> gridFragments;
    private PageIndicator _pageIndicator;
    private View _emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tablet_products_layout, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        _viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        _pageIndicator = (PageIndicator) rootView.findViewById(R.id.pageIndicator);
        _emptyView = rootView.findViewById(R.id.empty_equipment_layout);

        // Must run before the check below, because it fills gridFragments; it also sets the
        // indicator's visibility.
        populateUI();

        if (gridFragments == null || gridFragments.size() == 0) {
            showNoDevicesScreen(rootView);
        } else {
            // onResume, which always follows onViewCreated, replaces this adapter with a new one.
            pagerAdapter = new PagerAdapter(getChildFragmentManager(), gridFragments);
            _viewPager.setAdapter(pagerAdapter);
            _pageIndicator.setNumberOfPages(gridFragments.size());
            // Attaches the page-change listener once for the non-empty case; onResume covers a
            // fragment that started empty.
            initPageIndicator();
        }
    }


    /**
     * Display of the equipment absence screen
     */
    private void showNoDevicesScreen(View view) {
        TextView emptyTv = (TextView) view.findViewById(R.id.empty_tv);
        ImageView emptyIv = (ImageView) view.findViewById(R.id.empty_iv);
        TextView learnMoreTv = (TextView) view.findViewById(R.id.empty_know_more_tv);
        learnMoreTv.setVisibility(View.GONE);
        _viewPager.setVisibility(View.GONE);
        _pageIndicator.setVisibility(View.GONE);
        _emptyView.setVisibility(View.VISIBLE);
        emptyTv.setText(getString(R.string.MESSAGE_BELEM_DOOR_EMPTY));
        emptyIv.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.belm_door_etat_vide));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the items on every resume, so doors added or removed while paused show up with
        // the new adapter.
        populateUI();

        pagerAdapter = new PagerAdapter(getChildFragmentManager(), gridFragments);
        _viewPager.setAdapter(pagerAdapter);
        _pageIndicator.setNumberOfPages(gridFragments.size());

        if (gridFragments.size() == 0) {
            showNoDevicesScreen(getView());
        } else {
            // A GONE pager means onViewCreated took the empty branch and never attached the page
            // listener, so it is attached now. Otherwise a second call would add a duplicate
            // listener.
            if (_viewPager.getVisibility() == View.GONE)
                initPageIndicator();
            _emptyView.setVisibility(View.GONE);
            _viewPager.setVisibility(View.VISIBLE);
        }
    }

    private void populateUI() {
        // The null listener is accepted because this view model is used only to read the current
        // items; this fragment never subscribes to it.
        BelmDoorProductsViewModel viewModel =  new BelmDoorProductsViewModel(getActivity(), null);
        List<BelmDoorItem> belmDoorEndpointList = viewModel.getBelmDoorItemList();

        _data = new ArrayList<>();

        if (belmDoorEndpointList != null && belmDoorEndpointList.size() != 0) {
            Iterator<BelmDoorItem> iterator = belmDoorEndpointList.iterator();
            while (iterator.hasNext()) {
                _data.add(iterator.next());
            }
        }

        Iterator<BelmDoorItem> it =  _data.iterator();
        this.gridFragments = new ArrayList<BelmDoorTabletGridFragment>();

        /* Add belmDoor 6 per 6 , pagination by 6 */
        while(it.hasNext()){
            // Each pass takes one item, then up to five more while any remain. For example, 13
            // items give pages of 6, 6 and 1, so three grid fragments.
            ArrayList<BelmDoorItem> gridItem = new ArrayList<BelmDoorItem>();
            gridItem.add(it.next());
            if(it.hasNext())
                gridItem.add(it.next());
            if(it.hasNext())
                gridItem.add(it.next());
            if(it.hasNext())
                gridItem.add(it.next());
            if(it.hasNext())
                gridItem.add(it.next());
            if(it.hasNext())
                gridItem.add(it.next());
            gridFragments.add(new BelmDoorTabletGridFragment(gridItem));
        }

        // With one page the indicator is hidden but keeps its space. With no pages its visibility
        // is left as it was, and showNoDevicesScreen hides it.
        if(gridFragments.size() == 1){
            _pageIndicator.setVisibility(View.INVISIBLE);
        } else if(gridFragments.size() > 1){
            _pageIndicator.setVisibility(View.VISIBLE);
        }

    }

    private void initPageIndicator() {

        // Marks the first page as current before any swipe; the listener below updates it only
        // when the selection changes.
        _pageIndicator.onPageChanged(0);
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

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
        // Rebuilding waits for the next global layout pass after the configuration change. The
        // listener removes itself at the end, so it runs only once per change.
        _viewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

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
        removeFragments();
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeFragments();
    }

    /**
     * Shared by onPause and onDetach. It only calls onDetach on each stored page fragment and
     * leaves the list in place until populateUI replaces it.
     */
    private void removeFragments(){
        if(gridFragments != null){
            Iterator<BelmDoorTabletGridFragment> iterator = gridFragments.iterator();
            BelmDoorTabletGridFragment fragment;
            while(iterator.hasNext()){
                fragment = iterator.next();
                fragment.onDetach();
            }
        }
    }

    /**
     * Holds the list instance passed at construction. A later populateUI builds a new list, so an
     * existing adapter keeps its old pages until it is replaced.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        private List<BelmDoorTabletGridFragment> fragments;

        public PagerAdapter(FragmentManager fm, List<BelmDoorTabletGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

    }

}
