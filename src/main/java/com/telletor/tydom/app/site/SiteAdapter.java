/*
 * Shows a list of sites in one of two modes fixed at construction: TYPE_SELECT rows with a sliding
 * arrow, or TYPE_CHECK rows with a checkbox. The mode field, not RecyclerView's per-position view
 * type, picks both the layout in onCreateViewHolder and the holder cast in onBindViewHolder, so
 * every row uses the same layout. Each tap goes through managedSelector, which keeps one
 * highlighted view on tablets, and then to the OnItemClickListener. In check mode, checked sites
 * are kept in _checkedList, so a rebound row shows the state of its own site.
 */
package com.telletor.tydom.app.site;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.List;

public class SiteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Used only for the tablet check in managedSelector.
     */
    private Context _context;

    /**
     * Receives the site of a tapped row. In select mode it fires only after the arrow animation
     * ends; in check mode it fires at once.
     */
    public interface OnItemClickListener {

        void onItemClick(Site.WithUser item);

    }

    public static final int TYPE_SELECT = 0;
    public static final int TYPE_CHECK = 1;

    /**
     * Either TYPE_SELECT or TYPE_CHECK. onCreateViewHolder ignores the viewType argument
     * RecyclerView passes and switches on this field instead.
     */
    private final int _viewType;

    /**
     * The caller's list object itself, so add() changes it for the caller too.
     */
    private List<Site.WithUser> _siteList;
    /**
     * Every row view clicked on a tablet, kept so managedSelector can clear the selected state on
     * all but the latest one.
     */
    private List<View> viewArrayList = new ArrayList<>();
    /**
     * Sites whose box is checked, so a recycled row shows the state of the site it is bound to.
     */
    private List<Site.WithUser> _checkedList = new ArrayList<>();

    private OnItemClickListener _clickListener = null;

    public SiteAdapter(Context context, List<Site.WithUser> siteList, OnItemClickListener listener, int viewType) {
        super();
        _siteList = siteList;
        _clickListener = listener;
        _context = context;
        _viewType = viewType;

        viewArrayList.clear();

    }

    /**
     * Notifies only the one inserted position, so other rows keep their views. Position must be
     * between 0 and the current size.
     */
    public void add(int position, Site.WithUser item) {
        _siteList.add(position, item);
        notifyItemInserted(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (_viewType) {

            case TYPE_SELECT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_cell, parent, false);
                return new CellViewHolder(view);

            case TYPE_CHECK:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_check_item_cell, parent, false);
                return new CheckViewHolder(view);

        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        switch (_viewType) {

            case TYPE_SELECT:
                ((CellViewHolder) viewHolder).bindItem(_siteList.get(position), position);
                break;

            case TYPE_CHECK:
                ((CheckViewHolder) viewHolder).bindItem(_siteList.get(position), position);
                break;

        }

    }

    @Override
    public int getItemCount() {
        return _siteList.size();
    }




    public class CellViewHolder extends RecyclerView.ViewHolder {
        private View cellLayout;


        private ImageView cellImage;
        private TextView cellText;
        private ImageView cellArrow;
        private ImageView cellBurger;
        private TextView cellExtra;

        public CellViewHolder(View view) {
            super(view);
            cellLayout = view;

            this.cellImage = view.findViewById(R.id.settings_cell_left_image);
            this.cellText = view.findViewById(R.id.settings_cell_text);
            this.cellArrow = view.findViewById(R.id.settings_cell_arrow);
            this.cellBurger = view.findViewById(R.id.settings_cell_burger);
            this.cellExtra = view.findViewById(R.id.settings_cell_extra_text);
        }

        public void bindItem(final Site.WithUser parSite, final int position) {

            // The site name is the main text; the left image and burger icon are always hidden for
            // sites.
            String text = parSite.site().name();

            cellText.setText(text);
            cellText.setSelected(true);

            cellImage.setVisibility(View.GONE);
            cellBurger.setVisibility(View.GONE);

            final String siteId = parSite.site().address();

            // The site address goes in the extra text when there is one. The null check on
            // cellExtra allows the layout to have no such view.
            if (siteId != null && cellExtra != null) {
                cellExtra.setText(siteId);
                cellExtra.setSelected(true);
            }


            // A tap slides the arrow 120 px right over 300 ms. Only when that ends does the arrow
            // snap back after 100 ms with no animation, and the selection and listener run, so the
            // callback comes about 300 ms after the tap.
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    cellArrow.animate().translationX(120).setDuration(300)
                            .setInterpolator(new AccelerateInterpolator())
                            .withEndAction(new Runnable() {
                                public void run() {
                                    cellArrow.animate().translationX(0).setDuration(0).setStartDelay(100).start();

                                    managedSelector(v);
                                    _clickListener.onItemClick(parSite);
                                }
                            }).start();

                }
            });

        }
    }


    public class CheckViewHolder extends RecyclerView.ViewHolder {

        private View cellLayout;


        private ImageView cellImage;
        private TextView cellText;
        private CheckBox cellCheck;


        public CheckViewHolder(View view) {
            super(view);

            this.cellLayout = view;
            this.cellImage = view.findViewById(R.id.settings_cell_left_image);
            this.cellText = view.findViewById(R.id.settings_cell_text);
            this.cellCheck = view.findViewById(R.id.settings_cell_check);

        }


        public void bindItem(final Site.WithUser parSite, final int position) {

            String text = parSite.site().name();

            cellText.setText(text);

            cellImage.setVisibility(View.GONE);


            // The box state is read from _checkedList and not from the view, because this holder
            // may last have shown another site.
            cellCheck.setChecked(_checkedList.contains(parSite));

            // Tapping the box itself lets CheckBox toggle its own state, so only the record of
            // checked sites, the selection and the listener run here.
            cellCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleChecked(parSite);
                    managedSelector(v);

                    _clickListener.onItemClick(parSite);
                }
            });

            // A tap elsewhere on the row must flip the box by hand. Here the selection and
            // listener run before the box and _checkedList change, while the box handler above
            // updates _checkedList first.
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {


                    managedSelector(v);
                    _clickListener.onItemClick(parSite);
                    cellCheck.setChecked(!cellCheck.isChecked());
                    toggleChecked(parSite);
                }
            });

        }

    }


    /**
     * remove returns true only if an equal site was present; otherwise the site is added. Starting
     * from [A], toggling A gives [] and toggling again gives [A]. Matching uses Site.WithUser
     * equality, so an equal but distinct object counts as the same site.
     */
    private void toggleChecked(Site.WithUser site) {
        if (!_checkedList.remove(site)) {
            _checkedList.add(site);
        }
    }

    /**
     * Does nothing on phones. On tablets it records v once, then marks v selected and every other
     * recorded view unselected. A tap on the box passes the CheckBox as v, while a row tap passes
     * the row view.
     */
    private void managedSelector(View v) {

        if (AppUtils.isOnTablet(_context)) {

            // Select the clicked view, deselect the others

            if (!viewArrayList.contains(v)) {
                viewArrayList.add(v);
            }

            for (int i = 0; i < viewArrayList.size(); i++) {

                if (viewArrayList.get(i).equals(v)) {
                    viewArrayList.get(i).setSelected(true);
                } else {
                    viewArrayList.get(i).setSelected(false);

                }
            }
        }
    }
}
