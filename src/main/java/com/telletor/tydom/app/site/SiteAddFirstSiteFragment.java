/*
 * Shows the empty-state screen whose single button asks the hosting AddFirstSiteActivity to switch
 * to the add-site form.
 */
package com.telletor.tydom.app.site;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telletor.tydom.app.R;

public class SiteAddFirstSiteFragment extends Fragment {

    private Button _newSiteBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_first_site_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host to be an AddFirstSiteActivity; any other host throws
        // ClassCastException here.
        final AddFirstSiteActivity addFirstSiteActivity = (AddFirstSiteActivity)getActivity();

        _newSiteBtn = view.findViewById(R.id.add_first_site_button);
        _newSiteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFirstSiteActivity.startAddSiteFragment();
            }
        });
    }
}
