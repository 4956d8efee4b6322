/*
 * Sets a default WebChromeClient on the WebView before running the shared player-fragment setup.
 */
package com.telletor.tydom.app.camera;

import android.webkit.WebChromeClient;

public class TycamAccessNativePlayerFragment extends TycamAccessPlayerFragment implements WebAppTycamInterface {
    //<editor-fold desc="==== Cycle de vie ====">
    @Override
    public void initView() {
        WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        super.initView();
    }
    //</editor-fold>
}
