/*
 * Adapts a list of sites for a Spinner and shows each site's name in both the closed view and the
 * dropdown rows. getView and getDropDownView both reuse recycled views through a holder stored in
 * the view's tag, and inflate a layout only when no view is passed in. The closed view keeps its
 * text selected, and restores that after each layout change, which a marquee-ellipsized TextView
 * needs in order to scroll. In the dropdown, position 0 is drawn checked with its arrow shown, and
 * every other row is unchecked with the arrow hidden.
 */
package com.telletor.tydom.app.site;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.contract.model.Site;

import java.util.List;

public class SiteSpinnerAdapter extends ArrayAdapter<Site.WithUser>
{
    private Activity context;
    List<Site.WithUser> siteArrayList;
    private long siteId;

    /**
     * resourceId reaches only ArrayAdapter. Both view methods are overridden here and inflate
     * their own fixed layouts instead.
     */
    public SiteSpinnerAdapter(Activity context, int resourceId,
                                     List<Site.WithUser> siteArrayList, long selectedSiteId)
    {
        super(context, resourceId, siteArrayList);
        this.context = context;
        this.siteArrayList = siteArrayList;
        this.siteArrayList = siteArrayList;
        this.siteId = selectedSiteId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {

        ViewHolderMain vhMain;
        // A null view means nothing can be recycled, so a row is inflated and its holder attached.
        // Otherwise the holder from the earlier inflation is reused.
        if (view == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.custom_site_spinner_item, parent,
                    false);
            vhMain = new ViewHolderMain();
            vhMain.textView = (TextView) view.findViewById(R.id.text1);
            view.setTag(vhMain);
        }
        else
        {
            vhMain = (ViewHolderMain) view.getTag();
        }
        Site.WithUser site = siteArrayList.get(position);
        vhMain.textView.setText(site.site().name());
        vhMain.textView.setSelected(true);
        vhMain.textView.requestFocus();
        // The flag is kept in the holder, so each recycled view gets a single layout listener no
        // matter how many times it is rebound.
        if (!vhMain.layoutListenerAdded)
        {
            vhMain.layoutListenerAdded = true;
            vhMain.textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    // Reselects the text after every layout pass of this view, so the selected
                    // state is restored whenever the view is laid out again.
                    vhMain.textView.setSelected(true);
                }
            });
        }

        return view;

    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent)
    {
        ViewHolderItem vhItem;
        if (view == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.custom_site_spinner_dropdown_item,
                    parent, false);
            vhItem = new ViewHolderItem();
            vhItem.arrowIv = (ImageView) view.findViewById(R.id.spinner_iv);
            vhItem.nameTv = (CheckedTextView) view
                    .findViewById(R.id.spinner_text);
            view.setTag(vhItem);
        }
        else
        {
            vhItem = (ViewHolderItem) view.getTag();
        }
        Site.WithUser site = siteArrayList.get(position);

        vhItem.nameTv.setText(site.site().name());

        // Both branches set the checked state and the arrow visibility. This means a recycled row
        // never keeps the state of the row it last showed. For example, a view reused from
        // position 0 at position 3 becomes unchecked and hides its arrow.
        if (position == 0)
        {
            vhItem.nameTv.setChecked(true);
            vhItem.arrowIv.setVisibility(View.VISIBLE);
        }
        else
        {
            vhItem.nameTv.setChecked(false);
            vhItem.arrowIv.setVisibility(View.GONE);
        }

            vhItem.nameTv.setSelected(true);

        return view;
    }

    /**
     * Caches the dropdown row's views so findViewById runs only once per inflated row.
     */
    static class ViewHolderItem
    {
        CheckedTextView nameTv;
        ImageView arrowIv;
    }

    /**
     * Caches the closed view's label, along with whether its layout listener has already been
     * added.
     */
    static class ViewHolderMain
    {
        TextView textView;
        boolean layoutListenerAdded;
    }

}
