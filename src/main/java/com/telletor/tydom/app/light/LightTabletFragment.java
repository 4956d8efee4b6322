/*
 * Shows the lights on a tablet as a horizontally paged grid with a page indicator. populateUI
 * reads the items from a new LightProductsViewModel and cuts them into pages of at most six, each
 * held by a LightTabletGridFragment, and the caller then wraps that page list in a new
 * PagerAdapter. The pages are rebuilt on view creation, on every resume and after each
 * configuration change. The grid fragments are detached in onPause and onDetach. With no items, an
 * empty-state panel replaces the pager.
 */
package com.telletor.tydom.app.light;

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
import com.telletor.tydom.app.viewmodel.LightProductsViewModel;
import com.telletor.tydom.app.widgets.PageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LightTabletFragment extends Fragment {

    private ViewPager _viewPager;
    private PageIndicator _pageIndicator;
    private LightListAdapter adapter;
    /**
     * A new list on every populateUI call; a PagerAdapter keeps the list it was given, so every
     * rebuild is followed by a new adapter.
     */
    private ArrayList<LightTabletGridFragment> gridFragments;
    private ArrayList<LightItem> _data;
    private PagerAdapter pagerAdapter;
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
        // Must run before the empty check, because gridFragments is null until populateUI fills
        // it.
        populateUI();
        if (gridFragments == null || gridFragments.size() == 0) {
            showNoDevicesScreen(view);
        }
        else {
            // initPageIndicator is called only here, so the page listener is added once per
            // created view and not on each resume.
            pagerAdapter = new PagerAdapter(getChildFragmentManager(), gridFragments);
            _viewPager.setAdapter(pagerAdapter);
            _pageIndicator.setNumberOfPages(gridFragments.size());
            initPageIndicator();
        }
    }

    /**
     * Hides the pager and indicator and shows the empty-state layout with its message, themed
     * image and underlined link. The link opens URL_LIGHT in a browser when that string is
     * non-empty and is hidden otherwise.
     */
    private void showNoDevicesScreen(View view) {
        TextView tvEmpty = (TextView) view.findViewById(R.id.empty_tv);
        ImageView ivEmpty = (ImageView) view.findViewById(R.id.empty_iv);
        TextView tvMoreInfo = (TextView) view.findViewById(R.id.empty_know_more_tv);
        _viewPager.setVisibility(View.GONE);
        _pageIndicator.setVisibility(View.GONE);
        _emptyView.setVisibility(View.VISIBLE);
        tvEmpty.setText(getString(R.string.MESSAGE_LIGHT_EMPTY));
        ivEmpty.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.light_etat_vide));
        SpannableString spanMoreInfo = new SpannableString(getString(R.string.MORE_INFO));
        spanMoreInfo.setSpan(new UnderlineSpan(), 0, spanMoreInfo.length(), 0);
        tvMoreInfo.setText(spanMoreInfo);
        String url = getResources().getString(R.string.URL_LIGHT);
        if(url.length() > 0) {
            tvMoreInfo.setText(spanMoreInfo);
            tvMoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.URL_LIGHT)));
                    startActivity(browserIntent);
                }
            });
        }else {
            tvMoreInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces the grid fragments detached in onPause with a fresh set and a new adapter.
        // Unlike onViewCreated, this also runs with no items, which gives an adapter with zero
        // pages.
        populateUI();
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), gridFragments);
        _viewPager.setAdapter(pagerAdapter);
        _pageIndicator.setNumberOfPages(gridFragments.size());
    }

    /**
     * Serves the grid fragments by index; getCount is the list size, so there is one page per
     * chunk of up to six lights.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        private List<LightTabletGridFragment> fragments;

        public PagerAdapter(FragmentManager fm, List<LightTabletGridFragment> fragments) {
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

    private void populateUI() {
        // No listener is passed and subscribe is never called, so the items change only when
        // populateUI runs again.
        LightProductsViewModel _lightProductsViewModel = new LightProductsViewModel(getActivity(), null);
        List<LightItem> _lightItemList = _lightProductsViewModel.getLightItemList();
        _data = new ArrayList<LightItem>();
        // A null or empty list leaves _data empty, so no pages are built below.
        if (_lightItemList == null || _lightItemList.size() == 0) {
        }
        else {
            for (LightItem lightItem : _lightItemList)
                _data.add(lightItem);
        }
        Iterator iterator = _data.iterator();
        gridFragments = new ArrayList();
        // Each pass takes one item plus up to five more, so a page holds one to six lights; 13
        // lights give pages of 6, 6 and 1.
        while (iterator.hasNext()) {
            ArrayList dataForFragment = new ArrayList();
            dataForFragment.add(iterator.next());
            if (iterator.hasNext()) {
                dataForFragment.add(iterator.next());
            }
            if (iterator.hasNext()) {
                dataForFragment.add(iterator.next());
            }
            if (iterator.hasNext()) {
                dataForFragment.add(iterator.next());
            }
            if (iterator.hasNext()) {
                dataForFragment.add(iterator.next());
            }
            if (iterator.hasNext()) {
                dataForFragment.add(iterator.next());
            }
            gridFragments.add(new LightTabletGridFragment(dataForFragment));
        }
        // With one page the indicator is INVISIBLE and keeps its space. With zero pages its
        // visibility is left unchanged, and showNoDevicesScreen hides it.
        if (gridFragments.size() == 1) {
            _pageIndicator.setVisibility(View.INVISIBLE);
        } else if (gridFragments.size() > 1) {
            _pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void initPageIndicator() {
        // Starts the indicator on the first page, which is where a new pager begins;
        // onPageSelected reports later moves.
        int currentPage = 0;
        _pageIndicator.onPageChanged(currentPage);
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

        // Invalidate grids after layout change.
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
                }
        );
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
     * Calls onDetach directly on each grid fragment. The null check covers a pause or detach
     * before populateUI has run.
     */
    private void removefragments() {
        if (gridFragments != null) {
            for (LightTabletGridFragment frag : gridFragments) {
                frag.onDetach();
            }
        }
    }
}
