/*
 * Mutable holder for one tutorial step: explanation text, an optional image, an optional video
 * path, and the auto-play and visibility flags the pager adapter reads. The adapter shows the
 * image when it is non-null and the video otherwise, and starts playback only when both flags are
 * true.
 */
package com.telletor.tydom.app.settings;

import android.graphics.drawable.Drawable;

public class SettingsTutotialStep {

    private boolean _visible;

    private Drawable _image;

    private String _videoPath;

    private boolean _autoPlay;

    private String _explanation;

    /**
     * Arguments are stored as passed with no null checks; pass a null image for the video path to
     * be used.
     */
    public SettingsTutotialStep(String explanation, Drawable image, String videoPath, boolean autoPlay, boolean visible) {
        _visible = false;
        _image = null;
        _videoPath = null;
        _autoPlay = false;
        _explanation = null;
        _explanation = explanation;
        _image = image;
        _videoPath = videoPath;
        _autoPlay = autoPlay;
        _visible = visible;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(boolean visible) {
        _visible = visible;
    }

    public Drawable getImage() {
        return _image;
    }

    public void setImage(Drawable image) {
        _image = image;
    }

    public String getVideoPath() {
        return _videoPath;
    }

    public void setVideoPath(String videoPath) {
        _videoPath = videoPath;
    }

    public boolean isAutoPlay() {
        return _autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        _autoPlay = autoPlay;
    }

    public String getExplanation() {
        return _explanation;
    }

    public void setExplanation(String explanation) {
        _explanation = explanation;
    }
}
