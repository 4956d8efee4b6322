/*
 * Shows the garage doors on tablets as swipeable pages of grid fragments with a page indicator, or
 * an empty screen when there are none. populateUI reads the items from a fresh view model and
 * splits them into pages of up to six. onViewCreated, onResume and a configuration change each
 * call populateUI and install a new pager adapter over the result. onResume also switches between
 * the pager and the empty screen, and onPause and onDetach call onDetach on each page fragment.
 * Nothing here subscribes for updates, so the shown state changes only through these rebuilds.
 */
package com.telletor.tydom.app.garagedoor;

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
import com.telletor.tydom.app.viewmodel.GarageDoorProductsViewModel;
import com.telletor.tydom.app.widgets.PageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GarageDoorTabletFragment extends Fragment {
    private PageIndicator _pageIndicator;
    /**
     * Replaced by each populateUI call; the pager adapter, the page count and removeFragments all
     * read whichever list is current.
     */
    private ArrayList<GarageDoorTabletGridFragment>gridFragments;
    private ViewPager _viewPager;
    private View _emptyView;
    private PagerAdapter pagerAdapter;
    private GarageDoorListAdapter adapter;
    private ArrayList<GarageDoorItem> _data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tablet_products_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        _viewPager = (ViewPager) view.findViewById(R.id.pager);
        _pageIndicator = (PageIndicator)view.findViewById(R.id.pageIndicator);
        _emptyView = view.findViewById(R.id.empty_equipment_layout);

        populateUI();

        // The pages were just built by populateUI, so an empty item list means an empty list here.
        if(gridFragments == null || gridFragments.size() == 0){
            showNoDevicesScreen(view);
        }else {
            // onResume replaces this first adapter with a new one.
            pagerAdapter = new PagerAdapter(getChildFragmentManager(), gridFragments);
            _viewPager.setAdapter(pagerAdapter);
            _pageIndicator.setNumberOfPages(gridFragments.size());
            // The page listener is registered only on this non-empty path; onResume registers it
            // later if the screen started empty.
            initPageIndicator();
        }
    }


    /**
     * Hides both the pager and the indicator and shows the empty layout. The more-info link opens
     * URL_GARAGE through an ACTION_VIEW intent only when that string is non-empty; otherwise the
     * link is hidden.
     */
    private void showNoDevicesScreen(View view){
        TextView emptyTv = (TextView) view.findViewById(R.id.empty_tv);
        ImageView emptyIv = (ImageView) view.findViewById(R.id.empty_iv);
        TextView emptyKnowMoreTv = (TextView) view.findViewById(R.id.empty_know_more_tv);

        _viewPager.setVisibility(View.GONE);
        _pageIndicator.setVisibility(View.GONE);
        _emptyView.setVisibility(View.VISIBLE);
        emptyTv.setText(getString(R.string.MESSAGE_GARAGE_EMPTY));
        emptyIv.setImageResource(AppUtils.getAttrResource(getContext(),R.attr.garagedoor_etat_vide));
        SpannableString knowMore = new SpannableString(getString(R.string.MORE_INFO));
        knowMore.setSpan(new UnderlineSpan(), 0, knowMore.length(), 0);
        emptyKnowMoreTv.setText(knowMore);

        if(getResources().getString(R.string.URL_GARAGE).length() > 0) {
            emptyKnowMoreTv.setText(knowMore);

            emptyKnowMoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.URL_GARAGE)));
                    startActivity(i);
                }
            });
        } else {
            emptyKnowMoreTv.setVisibility(android.view.View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        populateUI();
        // Rebuilds the pages and the adapter on every resume, so they reflect the view model's
        // items at that moment.
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), this.gridFragments);
        _viewPager.setAdapter(pagerAdapter);
        _pageIndicator.setNumberOfPages(gridFragments.size());
        if (gridFragments.size() == 0) {
            showNoDevicesScreen(getView());
        } else {
            // Only showNoDevicesScreen sets the pager to GONE. When coming back from it, the
            // indicator is reset to page 0 and a listener is added before the pager is shown
            // again.
            if (_viewPager.getVisibility() == View.GONE)
                initPageIndicator();
            _viewPager.setVisibility(View.VISIBLE);
            _emptyView.setVisibility(View.GONE);
        }
    }

    private void populateUI(){
       // No listener is passed and nothing here subscribes, so the items are a snapshot taken at
       // each call.
       final List<GarageDoorItem> garageDoorItemList = new GarageDoorProductsViewModel(getActivity(),null).getGarageDoorItemList();
        _data = new ArrayList<>();
        if(garageDoorItemList != null && garageDoorItemList.size() != 0){
           for(GarageDoorItem _garageDoorItem : garageDoorItemList) {
                _data.add(_garageDoorItem);
            }
        }

        gridFragments = new ArrayList<>();
        // Group the items into pages of up to six
        GarageDoorTabletGridFragment component;
        // Each pass takes one item unconditionally and up to five more while the iterator has
        // them; for example, 14 items give pages of 6, 6 and 2.
        for (final Iterator i = _data.iterator(); i.hasNext(); ) {
            ArrayList<GarageDoorItem> items = new ArrayList<>();

            items.add((GarageDoorItem) i.next());
            if (i.hasNext())
                items.add((GarageDoorItem) i.next());
            if (i.hasNext())
                items.add((GarageDoorItem) i.next());

            if (i.hasNext())
                items.add((GarageDoorItem) i.next());
            if (i.hasNext())
                items.add((GarageDoorItem) i.next());
            if (i.hasNext())
                items.add((GarageDoorItem) i.next());

            component = new GarageDoorTabletGridFragment(items);
            gridFragments.add(component);
        }
        // One page hides the indicator and several pages show it. With no pages the visibility is
        // left unchanged, and showNoDevicesScreen hides the indicator.
        if (gridFragments.size()==1)
            _pageIndicator.setVisibility(View.INVISIBLE);
        else if (gridFragments.size() > 1)
            _pageIndicator.setVisibility(View.VISIBLE);
    }


    /**
     * Starts the indicator at page 0 and keeps it in step with swipes; each call adds another
     * listener to the pager.
     */
    private void initPageIndicator() {
        _pageIndicator.onPageChanged(0);
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                _pageIndicator.onPageChanged(position);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Waits for the next layout pass, so the pages are rebuilt after the new configuration has
        // been laid out. The listener removes itself, so it runs once per change. It does not
        // switch between the pager and the empty screen.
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

                _emptyView.invalidate();
                _emptyView.requestLayout();
            }
        });

    }

    @Override
    public void onDetach(){
        removeFragments();
        super.onDetach();
    }

    @Override
    public void onPause(){
        super.onPause();
        removeFragments();
    }

    /**
     * Calls onDetach directly on each page fragment of the current list; a null list, before
     * populateUI has run, is skipped.
     */
    private void removeFragments(){
        if(gridFragments != null) {
            for (GarageDoorTabletGridFragment gridFragment : gridFragments) {
                gridFragment.onDetach();
            }
        }
    }

    /**
     * Serves pages by position from the list it was given. Since populateUI builds a new list each
     * time, each rebuild pairs that list with a new adapter.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        private List<GarageDoorTabletGridFragment> fragments;

        public PagerAdapter(FragmentManager fm, List<GarageDoorTabletGridFragment> fragments) {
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
