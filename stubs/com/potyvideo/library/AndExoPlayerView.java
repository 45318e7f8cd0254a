/*
 * Stand-in for the video player view library (ExoPlayer based), which no registry here serves: a
 * platform VideoView that plays the given URL, with a fullscreen button (id exo_enter_fullscreen)
 * whose action the screens set themselves.
 */
package com.potyvideo.library;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.velnofen.android.R;

public class AndExoPlayerView extends FrameLayout {
    private final VideoView videoView;

    public AndExoPlayerView(Context context) {
        this(context, null);
    }

    public AndExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ImageButton fullScreen = new ImageButton(context);
        fullScreen.setId(R.id.exo_enter_fullscreen);
        fullScreen.setImageResource(android.R.drawable.ic_menu_zoom);
        addView(fullScreen, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void setSource(String url) {
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }
}
