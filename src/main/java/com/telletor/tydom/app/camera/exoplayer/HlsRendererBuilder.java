package com.telletor.tydom.app.camera.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Collections;

/**
 * Gives PlayerManager's MediaPlayer the stream (HLS playlist or RTSP) at url, asked for with the
 * user agent.
 */
public class HlsRendererBuilder implements PlayerManager.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(MediaPlayer mediaPlayer) throws IOException {
        mediaPlayer.setDataSource(context, Uri.parse(url), Collections.singletonMap("User-Agent", userAgent));
    }
}
