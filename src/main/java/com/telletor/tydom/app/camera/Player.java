/*
 * Plays one video stream inside a wrapper layout, and places and sizes that wrapper on demand. The
 * constructor finds the wrapper's surface and frame views by tag and registers itself for surface
 * and click callbacks. start builds a PlayerManager through getRendererBuilder and preparePlayer,
 * then feeds it the surface. release tears the manager down and hides the wrapper. PlayerManager
 * state callbacks make the wrapper visible once playback is ready, and clicks are forwarded to a
 * PlayerListener only while the player is visible and valid.
 */
package com.telletor.tydom.app.camera;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.telletor.tydom.app.camera.exoplayer.HlsRendererBuilder;
import com.telletor.tydom.app.camera.exoplayer.PlayerManager;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;

   public class Player implements SurfaceHolder.Callback, PlayerManager.Listener {

    private boolean isFullscreen = false;
    /**
     * True once a manager has been built by start or has reported STATE_READY; reset to false by
     * release.
     */
    private boolean isValid = false;
    private int id;
    private int videoType;
    private String uri;
    private Activity activity;
    private RelativeLayout videoPlayerWrapper;
    private SurfaceView surfaceView;
    private View shutterView;
    private AspectRatioFrameLayout videoFrame;

    //<editor-fold desc="==== Player ====">
    private PlayerManager playerManager;
    /**
     * Forces prepare to run exactly once for each new PlayerManager; preparePlayer sets it again
     * when it creates a manager.
     */
    private boolean playerNeedsPrepare;
    //</editor-fold>

    private int tmpLeftMargin;
    private int tmpTopMargin;
    private int tmpWidth;
    private int tmpHeight;

    private PlayerListener listener;
    public interface PlayerListener {
        public void onPlayerClick(int id);
    }

    public Player(final int id, Activity activity, RelativeLayout videoPlayerWrapper){
        this.id = id;
        this.activity = activity;
        this.videoPlayerWrapper = videoPlayerWrapper;

        // Child views are looked up by tag, so the wrapper layout must contain views tagged
        // shutter, videoFrame and surfaceView. The surfaceView cast fails if that tag is missing.
        shutterView = this.videoPlayerWrapper.findViewWithTag("shutter");
        videoFrame = (AspectRatioFrameLayout) this.videoPlayerWrapper.findViewWithTag("videoFrame");
        surfaceView = (SurfaceView) this.videoPlayerWrapper.findViewWithTag("surfaceView");
        surfaceView.getHolder().addCallback(this);

        videoPlayerWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exceptions from the click path, such as a listener that was never set, are
                // discarded here.
                try {onPlayerClick();} catch (Exception e) {}
            }
        });

        tmpLeftMargin = 0;
        tmpTopMargin = 0;
        tmpWidth = 0;
        tmpHeight = 0;

        playerNeedsPrepare = true;
    }

    private PlayerManager.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(activity, "ExoPlayerDemo");
        // Only type 2 yields a renderer, an HLS builder. Any other type throws, and
        // preparePlayer's catch swallows the throw, leaving playerManager null and the player not
        // valid.
        switch (videoType) {
            case 2:
                return new HlsRendererBuilder(activity, userAgent, uri);
            default:
                throw new IllegalStateException("Unsupported type: " + videoType);
        }
    }

    /**
     * Safe to call repeatedly: with no manager it only clears isValid. The wrapper is set to GONE
     * and comes back only when a later manager reports STATE_READY.
     */
    public void release() {
        if (playerManager != null) {
            playerManager.removeListener(this);
            playerManager.seekTo(0);
            playerManager.release();
            playerManager = null;
            setVisibility(View.GONE);
        }
        isValid = false;
    }

    /**
     * The stored uri and type are used only when a new manager must be built. An existing manager
     * is simply un-backgrounded and keeps its current stream.
     */
    public void start(String uri, int videoType) {
        this.uri = uri;
        this.videoType = videoType;

        if (playerManager == null) {
            if (!maybeRequestPermission()) {
                preparePlayer(true);
                // Valid as soon as a manager exists, even before playback reports ready.
                isValid = playerManager != null;
            }
        } else {
            playerManager.setBackgrounded(false);
        }
    }


    private void preparePlayer(boolean playWhenReady) {
        try {
            if (playerManager == null) {
                playerManager = new PlayerManager(getRendererBuilder());
                playerManager.addListener(this);
                playerNeedsPrepare = true;
            }
            // Reusing a manager skips prepare; only the surface and the play flag are re-applied.
            if (playerNeedsPrepare) {
                playerManager.prepare();
                playerNeedsPrepare = false;
            }
            // The surface may not exist yet. surfaceCreated re-attaches it when the holder becomes
            // ready.
            playerManager.setSurface(surfaceView.getHolder().getSurface());
            playerManager.setPlayWhenReady(playWhenReady);
        } catch (Exception e) {}
    }


    public void setListener(PlayerListener listener){
        this.listener = listener;
    }

    public void setVisibility(int visibility){
        videoPlayerWrapper.setVisibility(visibility);
    }

    public void hide() {
        // Collapses the wrapper to zero size at the origin without changing its visibility. The
        // fullscreen view uses this to make other videos take no space.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoPlayerWrapper.getLayoutParams();
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.width = 0;
        lp.height = 0;
        videoPlayerWrapper.setLayoutParams(lp);
    }

    /**
     * The argument order is top, then left, which differs from the field order the fragment
     * stores.
     */
    public void setPosition(int topMargin, int leftMargin, int width, int height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoPlayerWrapper.getLayoutParams();
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        lp.width = width;
        lp.height = height;
        videoPlayerWrapper.setLayoutParams(lp);
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * Permet d'utiliser l'objet playerManager
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Covers the case where the surface is created after the manager, so frames reach the new
        // surface.
        if (playerManager != null) {
            playerManager.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    /**
     * Permet d'utiliser l'objet playerManager
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (playerManager != null) {
            // The manager must let go of the surface before this callback returns, because the
            // holder's surface is no longer usable afterwards.
            playerManager.blockingClearSurface();
        }
    }



    //<editor-fold desc="Video Listener">
    private void onPlayerClick(){
        // Clicks are ignored until playback is ready or a manager has been built, and while the
        // wrapper is hidden.
        if (videoPlayerWrapper.getVisibility() == View.VISIBLE && isValid) {
            listener.onPlayerClick(id);
        }
    }

    /**
     * Est appelé lorsque la vidéo se lance ou frame d'animation
     * @param playWhenReady
     * @param playbackState
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Reveals the wrapper hidden by release once the stream is actually ready to render.
        if (playbackState == ExoPlayer.STATE_READY && playerManager != null) {
            setVisibility(View.VISIBLE);
            isValid = true;
        }

    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    /**
     * Gestion des permissions
     */
    private boolean maybeRequestPermission() {
        // Always false, so start always goes on to prepare the player.
        return false;
    }


    //</editor-fold>
}
