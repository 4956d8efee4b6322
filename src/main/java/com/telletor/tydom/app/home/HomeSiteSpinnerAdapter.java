/*
 * Supplies site views for the home spinner. The closed spinner always shows the stored siteName,
 * whatever position is selected, and update changes that name. Dropdown rows show each site's own
 * name from the list, never checked.
 */
package com.telletor.tydom.app.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.contract.model.Site;

import java.util.List;

public class HomeSiteSpinnerAdapter extends ArrayAdapter<Site.WithUser> {

    private Activity context;
    List<Site.WithUser> siteArrayList;
    /**
     * Text for the closed spinner, independent of the selected position; replaced by update.
     */
    private String siteName;

    public HomeSiteSpinnerAdapter(Activity context, int resource, List<Site.WithUser> arrayList, String siteName) {
        super(context, resource, arrayList);
        this.context = context;
        siteArrayList = arrayList;
        siteArrayList = arrayList;
        this.siteName = siteName;

    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        ViewHolderMain mainViewholder;
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.custom_home_spinner_item, parent, false);
            mainViewholder = new ViewHolderMain();
            mainViewholder.textView = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(mainViewholder);
        } else {
            mainViewholder = (ViewHolderMain) convertView.getTag();
        }
        // Position is ignored here; every closed view shows the same stored name.
        mainViewholder.textView.setText(siteName);
        mainViewholder.textView.setSelected(true);
        mainViewholder.textView.requestFocus();
        final ViewHolderMain finalHolder = mainViewholder;
        // The flag lives in the holder of a reused view, so a recycled view gets only one layout
        // listener; without it each rebind would add another.
        if (!mainViewholder.layoutListenerAdded) {
            mainViewholder.layoutListenerAdded = true;
            mainViewholder.textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top,
                                           int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                           int oldBottom) {
                    // Restores the selected state each time the text view's layout changes.
                    finalHolder.textView.setSelected(true);
                }
            });
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Site.WithUser site;
        ViewHolderItem mViewHolder = new ViewHolderItem();
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.custom_home_spinner_dropdown_item, parent, false);
            mViewHolder.nameTv = (CheckedTextView) convertView.findViewById(R.id.spinner_text);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolderItem) convertView.getTag();
        }

        // Position indexes the list given to the constructor, so it must lie within that list's
        // bounds.
        site = siteArrayList.get(position);
        mViewHolder.nameTv.setText(site.site().name());
        // Rows are never shown checked, so the current site gets no check mark.
        mViewHolder.nameTv.setChecked(false);
        mViewHolder.nameTv.setSelected(true);
        return convertView;
    }


    /**
     * Only stores the name; it appears the next time getView runs.
     */
    public void update(String siteName) {
        this.siteName = siteName;
    }

    static class ViewHolderMain {
        TextView textView;
        boolean layoutListenerAdded;
    }

    static class ViewHolderItem {
        CheckedTextView nameTv;
    }
}
