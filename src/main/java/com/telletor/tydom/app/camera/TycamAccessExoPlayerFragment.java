/*
 * Shows a WebView page and plays any RTSP or m3u8 link from it in a native Player overlaid on the
 * page. Link clicks go through onShouldOverrideUrlLoading, which builds player slot 0 and starts
 * it. Layout sizes reported by the web interface are stored in the tmp arrays. Every placement is
 * posted as a message to MyHandler, which reads those arrays, or computes a centred 4:3 box on
 * tablets and in fullscreen, and applies it to the player. The lifecycle methods release players
 * on pause, restart stored URIs on resume, and clear players on back and on view destruction.
 */
package com.telletor.tydom.app.camera;

import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.google.android.exoplayer.util.Util;

import java.lang.ref.WeakReference;

public class TycamAccessExoPlayerFragment extends TycamAccessPlayerFragment implements WebAppTycamInterface, Player.PlayerListener {
    /**
     * The arrays below take their size from this value when the fragment is constructed;
     * reassigning it later does not resize them.
     */
    private int maxVideos = 1;
    private Player[] player = new Player[maxVideos];
    private Uri[] contentUri = new Uri[maxVideos];
    private int[] contentType = new int[maxVideos];

    /**
     * Index of the video shown fullscreen, or -1 when none is. initView resets it to -1, and
     * positionneVideo reads it to choose the centred layout.
     */
    private int isFullscreen;

    private int[] tmpLeftMargin = new int[maxVideos];
    private int[] tmpTopMargin = new int[maxVideos];
    private int[] tmpWidth = new int[maxVideos];
    private int[] tmpHeight = new int[maxVideos];

    //<editor-fold desc="==== Variables Utiles du layout ====">
    /**
     * Container videos
     */
    private RelativeLayout videosContener;
    /**
     * Bound to the looper of the thread that constructs the fragment; every position message is
     * handled there.
     */
    private MyHandler screenHandler = new MyHandler(this);

    private boolean isMurVideo = false;

    //</editor-fold>


    @Override
    protected boolean manageBack() {
        // Back first leaves fullscreen and consumes the event. Only when nothing is fullscreen are
        // the players dropped and the default back handling used.
        if (isFullscreen != -1) {
            fullscreen(isFullscreen);
            return true;
        } else {
            clearPlayers();
            return super.manageBack();
        }
    }

    //<editor-fold desc="==== Cycle de vie ====">
    @Override
    public void initView() {
        maxVideos = 1;
        isFullscreen = -1;

        //<editor-fold desc="Initialisation des variables du layout">
        videosContener = (RelativeLayout) actualView.findViewById(R.id.videosContener);
        //</editor-fold>

        super.initView();
    }

    @Override
    public void destroyView() {
		super.destroyView();
		clearPlayers();
	}

    @Override
    public void onResume() {
        // Restarts each slot that has a stored non-empty URI, forcing HLS. startPlayer does
        // nothing when the slot's Player was cleared rather than just released.
        for (int i = 0; i < maxVideos; i++) {
            if (contentUri[i] != null && !Uri.EMPTY.equals(contentUri[i])) { // === Lecture HLS ===
                contentType[i] = Util.TYPE_HLS;
                startPlayer(i, contentUri[i].toString(), contentType[i]);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Release keeps the Player objects and URIs, so onResume can start them again. Clearing
        // would also drop the objects.
        releasePlayers();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        clearPlayers();
        super.onDestroyView();
    }
    //</editor-fold>


    private void releasePlayers() {
        for (int i = 0; i < maxVideos; i++){
            releasePlayer(i);
        }
    }
    private void clearPlayers() {
        for (int i = 0; i < maxVideos; i++) {
            clearPlayer(i);
        }
    }
    private void releasePlayer(int i) {
        if (player[i] != null) {
            player[i].release();
        }
    }
    /**
     * Unlike releasePlayer, empties the slot, so later starts, resumes and fullscreen positioning
     * skip it.
     */
    private void clearPlayer(int i) {
        releasePlayer(i);
        player[i] = null;
    }
    private void startPlayer(int i, String uri, int type) {
        if (player[i] != null)
            player[i].start(uri, type);
    }



    //<editor-fold desc="├── WebViewClient">
    /**
     * Quand la camera n'affiche pas une erreur est retourné
     */
    @Override
    public void receivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Loading stops before the alert is shown, so the failing page is not left loading behind
        // it.
        webView.stopLoading();
        alert();
    }

    @Override
    public boolean onShouldOverrideUrlLoading(WebView view, String url) {
        isMurVideo = false;
        // Stream links are played natively in slot 0, tel: links go to the parent class, and any
        // other link is loaded in the same WebView after removing the players. Every branch except
        // tel: returns true, so the WebView never handles the navigation itself.
        if (url.startsWith("rtsp") || url.endsWith("m3u8")) {
            displayProgressBar();
            clearPlayers();

            contentUri[0] = Uri.parse(url);
            contentType[0] = Util.TYPE_HLS;
            // The player is built and its listener set before the position message is posted. When
            // the handler runs later, player[0] is already in place.
            RelativeLayout videoPlayerWrapper = (RelativeLayout) actualView.findViewWithTag("videoPlayerWrapper1");
            player[0] = new Player(0, getActivity(), videoPlayerWrapper);
            player[0].setListener(this);
            sendPositionneVideo(0);
            startPlayer(0, contentUri[0].toString(), contentType[0]);
        } else if (url.startsWith("tel:")) {
            return super.onShouldOverrideUrlLoading(view, url);
        } else {
            clearPlayers();
            view.loadUrl(url);
        }

        dismissProgressBar();
        return true;
    }
    //</editor-fold>

    private void sendPositionneVideo(int videoWall){
        sendMessageToHandler(new ScreenHandlerAction(ScreenHandlerAction.POSITION, videoWall));
    }

    //<editor-fold desc="==== DIVERS ====">
    /**
     * Permet le fullscreen
     */
    @Override
    public void onPlayerClick(int videoWall) {
        try {
            // Fullscreen is only offered on tablets; on other devices a click does nothing.
            if (AppUtils.isOnTablet(getContext()))
                fullscreen(videoWall);
        } catch (Exception e) {
        }
    }

    /**
     * Intercepte le changement d'orientation
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Screen metrics change on rotation, so the fullscreen video, or video 0 when none is
        // fullscreen, is positioned again.
        sendPositionneVideo(isFullscreen != -1 ? isFullscreen : 0);
    }

    public void fullscreen(int videoWall) {
        // Leaving fullscreen restores every existing player from the last sizes the web page
        // reported.
        if (isFullscreen != -1) {		// --- Plein écran -> retour ---
            videosContener.setBackgroundColor(Color.TRANSPARENT);

            for (int i = 0; i < maxVideos; i++) {
                if (player[i] != null){
                    sendPositionneVideo(i);
                }
            }
            webView.setVisibility(View.VISIBLE);
            isFullscreen = -1;

        } else {	// --- Plein écran ---
            // --- Résize le mur de vidéo ---
            for (int i = 0; i < maxVideos; i++) {
                // Other players are collapsed to zero size rather than hidden, so only the chosen
                // video remains.
                if (player[i] != null && i != videoWall) {
                    player[i].hide();
                }
            }

            videosContener.setBackgroundColor(Color.BLACK);
            webView.setVisibility(View.GONE);

            // Set before the position message is posted, so positionneVideo sees fullscreen and
            // uses the centred 4:3 box.
            isFullscreen = videoWall;
            sendPositionneVideo(videoWall);
        }

        setVisibilitySettingsButton(isFullscreen == -1);
    }

    //</editor-fold>

    //<editor-fold desc="==== WebAppTycamInterface ====">
    @Override
    public void onVideoResizeTopWidthHeight(int leftMargin, int topMargin, int width, int height) {
        // Sizes reported while fullscreen are dropped, so leaving fullscreen uses the last values
        // sent before entering it.
        if (isFullscreen == -1) {
            tmpLeftMargin[0] = leftMargin;
            tmpTopMargin[0] = topMargin;
            tmpWidth[0] = width;
            tmpHeight[0] = height;

            sendPositionneVideo(0);
        }
    }

    @Override
    public void onVideoWallResizeLeftTopWidthHeight(int videoWall, int leftMargin, int topMargin, int width, int height) {
        if (isFullscreen == -1) {
            // videoWall is counted from 1: wall 1 writes index 0. With one slot, that is the only
            // wall that maps into the arrays.
            tmpLeftMargin[videoWall-1] = leftMargin;
            tmpTopMargin[videoWall-1] = topMargin;
            tmpWidth[videoWall-1] = width;
            tmpHeight[videoWall-1] = height;

            sendPositionneVideo(videoWall -1);
        }
    }
    //</editor-fold>

    //<editor-fold desc="==== HANDLER ====">
    public void sendMessageToHandler(Object obj) {
        try {
            // Sends through a message instead of positioning directly, so the layout change runs
            // on the handler's looper thread.
            Message msg = screenHandler.obtainMessage();
            msg.obj = obj;
            screenHandler.sendMessage(msg);
        } catch (Exception e) {
        }
    }

    /**
     * Pairs an action name with its argument; for POSITION the argument is the boxed video index.
     */
    private class ScreenHandlerAction {
        public static final String POSITION = "PLAYER_POSITION";

        private ScreenHandlerAction(String action, Object args) {
            this.action = action;
            this.args = args;
        }
        private String action;
        private Object args;
    }
    /**
     * Holds the fragment weakly, so a queued message does not keep a destroyed fragment alive;
     * messages arriving after collection are ignored.
     */
    static class MyHandler extends Handler {
        private final WeakReference<TycamAccessExoPlayerFragment> tycamAccess;

        MyHandler(TycamAccessExoPlayerFragment service) {
            tycamAccess = new WeakReference<TycamAccessExoPlayerFragment>(service);
        }

        private void positionneVideo(int videoWall){
            try {

                TycamAccessExoPlayerFragment tycamAccessExoPlayerFragment = tycamAccess.get();
                if (tycamAccessExoPlayerFragment != null) {
                    int leftMargin = tycamAccessExoPlayerFragment.tmpLeftMargin[videoWall];
                    int topMargin = tycamAccessExoPlayerFragment.tmpTopMargin[videoWall];
                    int width = tycamAccessExoPlayerFragment.tmpWidth[videoWall];
                    int height = tycamAccessExoPlayerFragment.tmpHeight[videoWall];


                    // Example, landscape 1920x1080: width 1080*4/3=1440, height 1080, left
                    // 960-720=240, top 540-540=0. Portrait 1080x1920: width 1080, height
                    // 1080*3/4=810, left 0, top 960-405=555. On phones outside fullscreen, the
                    // sizes reported by the page are used as they are.
                    if (tycamAccessExoPlayerFragment.isFullscreen != -1 || AppUtils.isOnTablet(tycamAccessExoPlayerFragment.getContext())) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        tycamAccessExoPlayerFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int screenWidth = metrics.widthPixels;
                        int screenHeight = metrics.heightPixels;

                        // Vidéo au format 4/3, centrée dans l'écran
                        if (AppUtils.isLandscape(tycamAccessExoPlayerFragment.getContext())) {
                            width = screenHeight*4/3;
                            height = screenHeight;

                        } else {
                            width = screenWidth;
                            height = screenWidth*3/4;
                        }

                        leftMargin = screenWidth/2-width/2;
                        topMargin = screenHeight/2-height/2;
                    }

                    // An empty slot throws here, and the catch below discards the throw, so the
                    // message has no effect.
                    tycamAccessExoPlayerFragment.player[videoWall].setPosition(topMargin, leftMargin, width, height);
                }

            } catch (Exception e) {
            }
        }
        @Override
        public void handleMessage(Message msg) {
            // Every message on this handler is expected to carry a ScreenHandlerAction; any other
            // object fails the cast.
            ScreenHandlerAction action = (ScreenHandlerAction)msg.obj;
            if (action.action.equals(ScreenHandlerAction.POSITION)){
                positionneVideo((Integer)action.args);
            }
        }
    }
    //</editor-fold>

    @Override
    public void receivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }


}
