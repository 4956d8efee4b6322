/*
 * Shows the mandatory-update screen: onCreateView inflates its layout without attaching it, so the
 * fragment manager adds it to the container.
 */
package com.telletor.tydom.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class UpdateMandatoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.update_mandatory_layout, container,false);
    }
}
