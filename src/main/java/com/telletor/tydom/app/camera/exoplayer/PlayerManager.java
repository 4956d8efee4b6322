/*
 * Drives one platform MediaPlayer and reports to listeners through an ExoPlayer-style interface.
 * prepare lets the RendererBuilder set the source and then prepares asynchronously. onPrepared
 * marks the player prepared, applies the stored play and background flags and reports STATE_READY;
 * before that, the flag setters only record their value. Setup failures and player errors both
 * reach every listener as exceptions.
 */
package com.telletor.tydom.app.camera.exoplayer;

import android.media.MediaPlayer;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one camera stream for Player with the platform MediaPlayer (ExoPlayer r1 is not served);
 * the RendererBuilder gives it the stream. Readiness is reported with ExoPlayer's state constant.
 */
public class PlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener {

    public interface RendererBuilder {
        void buildRenderers(MediaPlayer mediaPlayer) throws IOException;
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);
        void onError(Exception e);
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    private final RendererBuilder rendererBuilder;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * The copy-on-write list lets a listener add or remove listeners while a notification loop is
     * running.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set by onPrepared and cleared by release. start, pause and seek are issued only while it is
     * true, because MediaPlayer rejects them before preparation.
     */
    private boolean prepared;
    private boolean playWhenReady;
    private boolean backgrounded;

    public PlayerManager(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * A failure while setting the source or starting preparation goes to the listeners instead of
     * being thrown. This includes the IllegalStateException from calling prepare a second time.
     */
    public void prepare() {
        try {
            rendererBuilder.buildRenderers(mediaPlayer);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            onError(e);
        }
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void blockingClearSurface() {
        mediaPlayer.setSurface(null);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        updatePlayback();
    }

    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
        updatePlayback();
    }

    public void seekTo(long positionMs) {
        if (prepared) {
            // The cast keeps positions up to 2147483647 ms, about 24.8 days; larger values
            // overflow.
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public void release() {
        prepared = false;
        // Clearing prepared first turns later flag changes and seeks into no-ops on the released
        // player.
        mediaPlayer.release();
    }

    private void updatePlayback() {
        if (!prepared) {
            return;
        }
        // Playback runs only when it is requested and the player is not backgrounded. With
        // playWhenReady true and backgrounded true, a playing stream is paused.
        if (playWhenReady && !backgrounded) {
            mediaPlayer.start();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void onError(Exception e) {
        for (Listener listener : listeners) {
            listener.onError(e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        updatePlayback();
        for (Listener listener : listeners) {
            // This reports the requested flag, not whether playback actually started, so a
            // backgrounded player still reports true when play was requested.
            listener.onStateChanged(playWhenReady, ExoPlayer.STATE_READY);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onError(new IOException("MediaPlayer error " + what + "/" + extra));
        // Returning true marks the error as handled, so MediaPlayer does not go on to call a
        // completion listener. For example, what 1 and extra 0 produce the message MediaPlayer
        // error 1/0.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        for (Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height, 0, 1f);
        }
    }
}
