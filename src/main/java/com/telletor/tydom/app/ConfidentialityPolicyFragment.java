/*
 * Shows the confidentiality policy page bundled in the app assets in a transparent WebView, with a
 * back button that pops the host activity's fragment back stack. On tablets the back, exit and
 * close controls are hidden and the back button and close icon are made unclickable; on other
 * devices a text item gets a 15 sp size. Unlike CGUFragment, no per-language folder is looked up,
 * so one copy serves every locale.
 */
package com.telletor.tydom.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ConfidentialityPolicyFragment used to present the confidentiality policy.
 *
 * @see Fragment
 */
public class ConfidentialityPolicyFragment extends Fragment {

    /**
     * Read only from the root of assets/html, so every locale sees the same file.
     */
    private static final String POLICY_FILENAME = "conf_policy_all.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_policy, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View backButton = view.findViewById(R.id.policy_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // INVISIBLE hides these controls but keeps their space in the layout.
        if (AppUtils.isOnTablet(getActivity())) {
            View exitButton = view.findViewById(R.id.exit_button);
            ImageView closeButtonIv = (ImageView) view.findViewById(R.id.policy_close_button_iv);
            ImageView backButtonIv = (ImageView) view.findViewById(R.id.policy_back_button_iv);
            backButton.setVisibility(View.INVISIBLE);
            backButtonIv.setVisibility(View.INVISIBLE);
            // Must follow setOnClickListener, which would otherwise have left the back button
            // clickable.
            backButton.setClickable(false);
            exitButton.setVisibility(View.INVISIBLE);
            closeButtonIv.setVisibility(View.INVISIBLE);
            closeButtonIv.setClickable(false);
        } else {
            TextView cguText = (TextView) view.findViewById(R.id.policy_text_item);
            // With no unit, 15 is in scaled pixels and follows the system font scale.
            cguText.setTextSize(15);
        }

        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.setBackgroundColor(0x00000000);
        webView.loadUrl("file:///android_asset/html/" + POLICY_FILENAME);
    }
}
