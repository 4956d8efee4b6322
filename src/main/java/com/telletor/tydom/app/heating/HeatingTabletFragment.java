/*
 * Lays out the heating items on tablets as swipeable pages of up to six, each page being a
 * HeatingTabletGridFragment in a ViewPager with a PageIndicator. populateUI reads the items once
 * from a HeatingProductsViewModel created without a listener, so no live updates arrive; it
 * regroups them into pages. The pages and pager adapter are rebuilt in onViewCreated, in every
 * onResume and once after each configuration change has been laid out. When no pages result, an
 * empty-state screen with an optional link is shown instead. On pause and detach every grid
 * fragment has its onDetach called directly.
 */
package com.telletor.tydom.app.heating;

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
import com.telletor.tydom.app.viewmodel.HeatingProductsViewModel;
import com.telletor.tydom.app.widgets.PageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeatingTabletFragment extends Fragment {

    private ViewPager _viewPager;
    private PageIndicator _pageIndicator;
    private View _emptyView;

    private ArrayList<HeatingItem> _data;
    /**
     * Replaced by a new list on every populateUI call, so each rebuild must also create a new
     * PagerAdapter that holds the new list.
     */
    private ArrayList<HeatingTabletGridFragment> gridFragments;
    private PagerAdapter pagerAdapter;
    private Logger log = LoggerFactory.getLogger(HeatingTabletFragment.class);


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tablet_products_layout,
                container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _viewPager = (ViewPager) view.findViewById(R.id.pager);
        _pageIndicator = (PageIndicator) view.findViewById(R.id.pageIndicator);

        _emptyView =  view.findViewById(R.id.empty_equipment_layout);

        // Must run before the emptiness check below, because it is what fills gridFragments.
        populateUI();

        if (gridFragments == null || gridFragments.size() == 0) {
            showNoDevicesScreen(view);
            return;
        }

        pagerAdapter = new PagerAdapter(getChildFragmentManager(), gridFragments);
        _viewPager.setAdapter(pagerAdapter);
        _pageIndicator.setNumberOfPages(gridFragments.size());
        // The page-change listener is added only here, on the first view creation with at least
        // one page.
        initPageIndicator();
    }

    private void showNoDevicesScreen(View view) {
        TextView emptyTextView = (TextView) view.findViewById(R.id.empty_tv);
        ImageView emptyImageView = (ImageView) view.findViewById(R.id.empty_iv);
        TextView knowMoreTextView =(TextView) view.findViewById(R.id.empty_know_more_tv);

        // Both the pager and the indicator are hidden so that only the empty layout remains
        // visible.
        _viewPager.setVisibility(View.GONE);
        _pageIndicator.setVisibility(View.GONE);
        _emptyView.setVisibility(View.VISIBLE);

        emptyTextView.setText(getString(R.string.MESSAGE_HEATING_EMPTY));
        emptyImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.heating_etat_vide));


        //Underlining the Know more text
        SpannableString content = new SpannableString(getString(R.string.MORE_INFO));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        knowMoreTextView.setText(content);
        // As in the list screen, the link is wired only when the URL resource is non-empty;
        // otherwise the link text is hidden.
        if (getResources().getString(R.string.URL_HEATING).length() > 0) {
            knowMoreTextView.setText(content);
            knowMoreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.URL_HEATING)));
                    startActivity(i);

                }
            });
        } else {
            knowMoreTextView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        populateUI();

        // Re-reads the items on every resume, so on first display the pages are built twice; with
        // no items the new adapter simply reports zero pages.
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), gridFragments);
        _viewPager.setAdapter(pagerAdapter);
        _pageIndicator.setNumberOfPages(gridFragments.size());
    }

    private void populateUI() {

        // A null listener means the model is only read here and nothing is pushed back to this
        // fragment.
        HeatingProductsViewModel heatingProductsViewModel = new HeatingProductsViewModel(getActivity(), null);
        List<HeatingItem> heatingItemsList =   heatingProductsViewModel.getHeatingItemList();
        _data = new ArrayList<>();
        if (heatingItemsList != null && heatingItemsList.size() != 0) {
            for (HeatingItem heatingItem : heatingItemsList) {
                _data.add(heatingItem);
            }
        }
        Iterator iter = _data.iterator();

        gridFragments = new ArrayList<>();

        // Split the items into pages of up to six
        Iterator<HeatingItem> itr = _data.iterator();
        // Each pass takes up to six items; for example 14 items give pages of 6, 6 and 2, and zero
        // items give no pages.
        while (itr.hasNext()) {
            ArrayList<HeatingItem> subData = new ArrayList<>();
            subData.add(itr.next());
            if (itr.hasNext()) {
                subData.add(itr.next());
            }
            if (itr.hasNext()) {
                subData.add(itr.next());
            }
            if (itr.hasNext()) {
                subData.add(itr.next());
            }
            if (itr.hasNext()) {
                subData.add(itr.next());
            }
            if (itr.hasNext()) {
                subData.add(itr.next());
            }

            HeatingTabletGridFragment fragment = new HeatingTabletGridFragment(subData);
            gridFragments.add(fragment);
        }
        // With a single page the indicator is hidden. INVISIBLE keeps its space in the layout.
        // With several pages the indicator is made visible again.
        if (gridFragments.size() == 1) {
            _pageIndicator.setVisibility(View.INVISIBLE);
        } else if (gridFragments.size() > 1) {
            _pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void initPageIndicator() {

        // The indicator starts on the first page, which matches the page shown after setAdapter.
        _pageIndicator.onPageChanged(0);
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only page selection moves the indicator; scroll offsets and scroll state are
                // ignored.
                _pageIndicator.onPageChanged(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }  @Override

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuild the pages once the new layout is done
       _viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Rebuilds the pages after the first layout that follows the configuration change.
                populateUI();

                pagerAdapter = new PagerAdapter(getChildFragmentManager(), gridFragments);
                _viewPager.setAdapter(pagerAdapter);
                _pageIndicator.setNumberOfPages(gridFragments.size());
                // Forces the pager to redraw and lay out again with the new adapter.
                _viewPager.invalidate();
                _viewPager.requestLayout();
                // The listener removes itself, so the rebuild runs once per configuration change
                // instead of on every later layout pass.
                _viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onDetach() {
        // Grid fragments are detached before this fragment itself detaches.
        removefragments();
        super.onDetach();
    }
    @Override
    public void onPause() {
        super.onPause();
        removefragments();
    }

    /**
     * Calls onDetach on each grid fragment directly; it does nothing before populateUI has created
     * the list.
     */
    private void removefragments(){
        if (gridFragments != null ) {
            for (HeatingTabletGridFragment fragment : gridFragments) {
                fragment.onDetach();
            }
        }
    }

    /**
     * Serves the prebuilt grid fragments by position instead of creating them on demand.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        private List<HeatingTabletGridFragment> fragments;

        public PagerAdapter(FragmentManager fragmentManager,  List<HeatingTabletGridFragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }
        @Override
        public Fragment getItem(int position) {
            // The position lies between 0 and getCount() minus 1, so it always indexes an existing
            // page.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
