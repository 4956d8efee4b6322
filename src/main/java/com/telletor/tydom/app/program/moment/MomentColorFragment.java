/*
 * Lets the user pick a moment color from a grid of 28 resource colors and commits the choice to
 * the shared MomentViewModel only when leaving through the back button. color_2 holds the pending
 * choice: it starts as the view model's color, changes on each grid tap, and is written back if it
 * is not -1.
 */
package com.telletor.tydom.app.program.moment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.MomentColorsLayoutBinding;
import com.telletor.tydom.app.viewmodel.MomentViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Moment fragment with data.
 */
public class MomentColorFragment extends Fragment {

    private MomentViewModel momentViewModel;
    private MomentColorsLayoutBinding binding;
    /**
     * -1 means no pending color, and the back button then leaves the view model unchanged.
     */
    private long color_2 = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.moment_colors_layout, container, false);
        momentViewModel = ((MomentActivity) getActivity()).getMomentViewModel();

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.header_title)).setText(getString(R.string.PROG_MOMENT_COLORS));

        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending color is saved before navigating back; leaving by other means saves
                // nothing.
                if (color_2 != -1)
                    momentViewModel.setColor(color_2);
                getActivity().onBackPressed();
            }
        });

        List<Long> colors = new ArrayList<Long>();
        // Each int color is widened to a long with sign extension, so an opaque color is negative,
        // e.g. 0xFF000000 becomes -16777216; getPosition below needs the view model's color stored
        // the same way to find a match.
        colors.add((long) getResources().getColor(R.color.moment_color_1));
        colors.add((long) getResources().getColor(R.color.moment_color_2));
        colors.add((long) getResources().getColor(R.color.moment_color_3));
        colors.add((long) getResources().getColor(R.color.moment_color_4));
        colors.add((long) getResources().getColor(R.color.moment_color_5));
        colors.add((long) getResources().getColor(R.color.moment_color_6));
        colors.add((long) getResources().getColor(R.color.moment_color_7));
        colors.add((long) getResources().getColor(R.color.moment_color_8));
        colors.add((long) getResources().getColor(R.color.moment_color_9));
        colors.add((long) getResources().getColor(R.color.moment_color_10));
        colors.add((long) getResources().getColor(R.color.moment_color_11));
        colors.add((long) getResources().getColor(R.color.moment_color_12));
        colors.add((long) getResources().getColor(R.color.moment_color_13));
        colors.add((long) getResources().getColor(R.color.moment_color_14));
        colors.add((long) getResources().getColor(R.color.moment_color_15));
        colors.add((long) getResources().getColor(R.color.moment_color_16));
        colors.add((long) getResources().getColor(R.color.moment_color_17));
        colors.add((long) getResources().getColor(R.color.moment_color_18));
        colors.add((long) getResources().getColor(R.color.moment_color_19));
        colors.add((long) getResources().getColor(R.color.moment_color_20));
        colors.add((long) getResources().getColor(R.color.moment_color_21));
        colors.add((long) getResources().getColor(R.color.moment_color_22));
        colors.add((long) getResources().getColor(R.color.moment_color_23));
        colors.add((long) getResources().getColor(R.color.moment_color_24));
        colors.add((long) getResources().getColor(R.color.moment_color_25));
        colors.add((long) getResources().getColor(R.color.moment_color_26));
        colors.add((long) getResources().getColor(R.color.moment_color_27));
        colors.add((long) getResources().getColor(R.color.moment_color_28));

        final MomentColorAdapter momentColorAdapter = new MomentColorAdapter(colors);
        binding.momentColorsGridView.setAdapter(momentColorAdapter);
        binding.momentColorsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only updates the pending color and the mark; nothing reaches the view
                // model until the back button is pressed.
                color_2 = momentColorAdapter.getItem(position);
                momentColorAdapter.setSelectedPosition(position);
                momentColorAdapter.notifyDataSetChanged();
            }
        });
        // The stored color is preselected; if it is not in the list, getPosition returns -1 and no
        // swatch is marked, while color_2 still holds the stored color.
        color_2 = momentViewModel.getColor();
        momentColorAdapter.setSelectedPosition(momentColorAdapter.getPosition(color_2));
        momentColorAdapter.notifyDataSetChanged();
    }
}
