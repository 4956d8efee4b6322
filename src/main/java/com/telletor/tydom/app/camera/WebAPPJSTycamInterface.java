/*
 * Exposes three JavaScript-callable methods to the page in the WebView. Each one forwards its
 * arguments to the held fragment, cast to WebAppTycamInterface. The cast throws ClassCastException
 * if the fragment does not implement that interface.
 */
package com.telletor.tydom.app.camera;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebAPPJSTycamInterface extends WebAppJSInterface {

    WebAPPJSTycamInterface(Context mContext, Activity mActivity, WebAppFragment webAppFragment) {
        super(mContext, mActivity, webAppFragment);
    }

    @JavascriptInterface
    public void onVideoResizeTopWidthHeight(int left, int top, int width, int height) {
        ((WebAppTycamInterface) webAppFragment).onVideoResizeTopWidthHeight(left, top, width, height);
    }

    @JavascriptInterface
    public void onVideoWallResizeLeftTopWidthHeight(int left, int top, int width, int height, int index) {
        ((WebAppTycamInterface) webAppFragment).onVideoWallResizeLeftTopWidthHeight(left, top, width, height, index);
    }

    /**
     * Returns the fragment's getApiKey result straight to the page's script.
     */
    @JavascriptInterface
    public String getApiKey() {
        return ((WebAppTycamInterface) webAppFragment).getApiKey();
    }

}
