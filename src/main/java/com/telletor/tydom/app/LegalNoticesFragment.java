/*
 * Shows the legal notices HTML page from the app assets in a transparent WebView, with a back
 * button that pops the host activity's fragment back stack. On tablets the exit control and the
 * close and back icons are hidden, and the close icon is made unclickable. One asset copy serves
 * every locale, and no text size is changed on other devices.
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

/**
 * LegalNoticesFragment used to present the legal notices.
 *
 * @see Fragment
 */
public class LegalNoticesFragment extends Fragment {

    /**
     * Read from the root of assets/html only; no language folder is consulted.
     */
    private static final String LEGAL_FILENAME = "mentions_legales.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_legal_notices, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View backButton = view.findViewById(R.id.legal_notices_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Unlike the policy and terms fragments, the back button view itself stays visible and
        // keeps its click listener on tablets; only its icon is hidden.
        if (AppUtils.isOnTablet(getActivity())) {
            View exitButton = view.findViewById(R.id.exit_button);
            ImageView closeButtonIv = (ImageView) view.findViewById(R.id.legal_notices_close_button_iv);
            ImageView backButtonIv = (ImageView) view.findViewById(R.id.legal_notices_back_button_iv);
            exitButton.setVisibility(View.INVISIBLE);
            closeButtonIv.setVisibility(View.INVISIBLE);
            backButtonIv.setVisibility(View.INVISIBLE);
            closeButtonIv.setClickable(false);
        }

        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.setBackgroundColor(0x00000000);
        webView.loadUrl("file:///android_asset/html/" + LEGAL_FILENAME);
    }
}
