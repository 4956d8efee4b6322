package com.telletor.tydom.app.camera;

/**
 * What the camera web page asks of the fragment through WebAPPJSTycamInterface: where to lay the
 * native video players and the camera service's key.
 */
public interface WebAppTycamInterface {

    void onVideoResizeTopWidthHeight(int left, int top, int width, int height);

    void onVideoWallResizeLeftTopWidthHeight(int left, int top, int width, int height, int index);

    String getApiKey();
}
