/*
 * Plays one chord lesson video whose name arrives in the intent extra "video". onCreate picks the
 * phone or tablet layout and stores that name. onResume sizes the video area, loads LESSONS_URL
 * plus the name into the AndExoPlayerView, and wires its fullscreen button to switch between a
 * full-screen size and the default size. isFullScreen records which mode is current.
 */
package com.velnofen.android;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.velnofen.android.util.Util;
import com.potyvideo.library.AndExoPlayerView;

public class LessonChordActivity extends AppCompatActivity {
    private VideoView videoView;
    private boolean isFullScreen = false;
    /**
     * Set from the extra in onCreate and read in onResume to build the video address.
     */
    private String videoSelected = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutVideoId = R.layout.activity_lesson_chord;
        if(Util.getInstance().device == Util.DeviceType.PHONE) {
            layoutVideoId = R.layout.activity_lesson_chord;
        }else if(Util.getInstance().device == Util.DeviceType.TABLET) {
            layoutVideoId = R.layout.activity_lesson_chord_tablet;
        }
        setContentView(layoutVideoId);

        // The starting intent must carry extras with a "video" string; with no extras, getExtras()
        // returns null and the next line throws.
        Bundle bundle = getIntent().getExtras();
        videoSelected = bundle.getString("video");

        findViewById(R.id.btnBack).setOnClickListener(listenerBtnBack);

        Util.getInstance().stopBackgroundMusic();

        videoView = (VideoView)findViewById(R.id.videoView);
    }

    /*
    listeners
     */
    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
            // videoView becomes null after this, so a repeated back click skips the pause.
            if (videoView != null) videoView.pause();
            videoView = null;
            finish();
        }
    };

    protected void onResume() {
        super.onResume();

        FrameLayout mContentVideo = (FrameLayout)findViewById(R.id.contentVideo);
        LinearLayout.LayoutParams lp =
                (LinearLayout.LayoutParams) mContentVideo.getLayoutParams();
        // 200 dp on phones and 350 dp on tablets, converted to pixels.
        lp.height =  Util.convertDpToPixel(200,this);
        if(Util.getInstance().device == Util.DeviceType.TABLET){
            lp.height =  Util.convertDpToPixel(350,this);
        }
        mContentVideo.setLayoutParams(lp);

        AndExoPlayerView andExoPlayerView = (AndExoPlayerView)findViewById(R.id.andExoPlayerView);
        andExoPlayerView.setSource(Util.LESSONS_URL+videoSelected);
        View fullScreen = andExoPlayerView.findViewById(R.id.exo_enter_fullscreen);
        fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout mContent = (LinearLayout)findViewById(R.id.contentLesson);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // This cast requires contentLesson's parent to be a FrameLayout in both chord
                // layouts.
                FrameLayout.LayoutParams lp =
                        (FrameLayout.LayoutParams) mContent.getLayoutParams();
                if(!isFullScreen) {
                    // full screen
                    lp.width = metrics.widthPixels;


                    int heightScreen = metrics.heightPixels;
                    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    int statusBarHeight = 0;
                    if (resourceId > 0) {
                        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                    }
                    // The full-screen height is the display height minus the status bar, e.g. 1920
                    // - 63 = 1857. The status bar counts as 0 when its system resource is not
                    // found.
                    heightScreen = heightScreen - statusBarHeight;

                    FrameLayout mContentVideo = (FrameLayout)findViewById(R.id.contentVideo);
                    LinearLayout.LayoutParams lp2 =
                            (LinearLayout.LayoutParams) mContentVideo.getLayoutParams();
                    lp2.height = heightScreen;
                    mContentVideo.setLayoutParams(lp2);
                }else {
                    // default
                    lp.width = Util.convertDpToPixel(400,LessonChordActivity.this);
                    FrameLayout mContentVideo = (FrameLayout)findViewById(R.id.contentVideo);
                    LinearLayout.LayoutParams lp2 =
                            (LinearLayout.LayoutParams) mContentVideo.getLayoutParams();
                    lp2.height =  Util.convertDpToPixel(Util.getInstance().device == Util.DeviceType.TABLET ? 350 : 200,LessonChordActivity.this);
                    mContentVideo.setLayoutParams(lp2);
                }
                mContent.setLayoutParams(lp);
                // Flipped after the layout is applied, so the next click picks the other branch.
                isFullScreen = !isFullScreen;
            }
        });
    }
}
