/*
 * Shows the terms-of-use HTML page bundled in the app assets inside a WebView, in a fragment whose
 * back button pops the host activity's fragment back stack. On tablets the back and close controls
 * are hidden and disabled; on other devices a text item gets a fixed size instead. The page is
 * chosen by device language: a copy under html/html-<lang>/ is used when that folder exists,
 * otherwise the copy at the root of html/.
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

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * CGUFragment used to present the general terms of use.
 *
 * @see Fragment
 */
public class CGUFragment extends Fragment {

    /**
     * Same file name is looked up both in the language folder and in the root html asset folder.
     */
    private static final String CGU_FILENAME = "cgu.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_cgu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View backButton = view.findViewById(R.id.cgu_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // On tablets the controls are hidden with INVISIBLE, so they keep their space in the
        // layout.
        if (AppUtils.isOnTablet(getActivity())) {
            View exitButton = view.findViewById(R.id.exit_button);
            ImageView closeButtonIv = (ImageView) view.findViewById(R.id.cgu_close_button_iv);
            ImageView backButtonIv = (ImageView) view.findViewById(R.id.cgu_back_button_iv);
            backButton.setVisibility(View.INVISIBLE);
            backButtonIv.setVisibility(View.INVISIBLE);
            // Must come after setOnClickListener, because setting a click listener makes the view
            // clickable again.
            backButton.setClickable(false);
            exitButton.setVisibility(View.INVISIBLE);
            closeButtonIv.setVisibility(View.INVISIBLE);
            closeButtonIv.setClickable(false);
        } else {
            TextView cguText = (TextView) view.findViewById(R.id.cgu_text_item);
            // A size with no unit is in scaled pixels, so 15 grows with the user's font scale.
            cguText.setTextSize(15);
        }

        WebView webView = (WebView) view.findViewById(R.id.webview);
        // Fully transparent ARGB colour, so what lies behind the WebView shows through the page's
        // empty areas.
        webView.setBackgroundColor(0x00000000);
        // Only the language code is used, lowercased; a French locale, for example, gives "fr", so
        // the folder looked for is html-fr.
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        List<String> langFiles = null;
        try {
            // Lists the entries directly under assets/html; a read error leaves langFiles null,
            // which selects the root page.
            langFiles = Arrays.asList(getContext().getAssets().list("html"));
        } catch (IOException e) {
            // No file!
        }
        if (langFiles != null && langFiles.contains("html-" + lang))
            webView.loadUrl("file:///android_asset/html/html-" + lang + "/" + CGU_FILENAME);
        else
            webView.loadUrl("file:///android_asset/html/" + CGU_FILENAME);
    }
}
