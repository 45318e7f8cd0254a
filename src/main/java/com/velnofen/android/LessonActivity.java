/*
 * Plays one lesson video and records that it was watched. onCreate picks the phone or tablet
 * layout and fills the title and description from Util.getInstance().lessonSelected, which the
 * lesson list sets before starting this screen. onResume sizes the video area and loads the
 * lesson's video into the AndExoPlayerView. It also wires the player's fullscreen button to switch
 * between a full-screen layout and the default one. Finally it logs analytics, checks the daily
 * task and schedules an update of the stored achievement stats. isFullScreen is the state shared
 * between toggle clicks.
 */
package com.velnofen.android;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.velnofen.android.classes.AchievementsStats;
import com.velnofen.android.util.BasicTime;
import com.velnofen.android.util.CustomActivity;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;
import com.velnofen.android.util.UtilTasks;
import com.potyvideo.library.AndExoPlayerView;

public class LessonActivity extends CustomActivity {
    private VideoView videoView;
    /**
     * Tells the fullscreen button which layout to apply next; it flips after every click.
     */
    private boolean isFullScreen = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutVideoId = R.layout.activity_lesson;
        if(Util.getInstance().device == Util.DeviceType.PHONE) {
            layoutVideoId = R.layout.activity_lesson;
        }else if(Util.getInstance().device == Util.DeviceType.TABLET) {
            layoutVideoId = R.layout.activity_lesson_tablet;
        }
        setContentView(layoutVideoId);

        findViewById(R.id.btnBack).setOnClickListener(listenerBtnBack);
        TextView txtTitleLesson = (TextView)findViewById(R.id.txtTitleLesson);
        EditText txtDescLesson = (EditText)findViewById(R.id.txtDescLesson);
        // With no key listener, the EditText shows the description but cannot be typed into.
        txtDescLesson.setKeyListener(null);

        Util.getInstance().stopBackgroundMusic();
        // lessonSelected must be set before this activity starts, or these getters are called on
        // null.
        txtTitleLesson.setText(Util.getInstance().lessonSelected.getTitle());
        txtDescLesson.setText(Util.getInstance().lessonSelected.getDescription());

        videoView = (VideoView)findViewById(R.id.videoView);
    }

    /*
    listeners
     */
    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
            // The videoView field is set to null after pausing, so a second back click before
            // finish completes finds it gone and skips the pause.
            if (videoView != null) videoView.pause();
            videoView = null;
            finish();
        }
    };

    protected void onResume() {
        super.onResume();

        // Default layout: a 60-pixel top margin on main, and a video area 200 dp high on phones or
        // 350 dp high on tablets. This is applied again on every resume.
        LinearLayout mContent = (LinearLayout)findViewById(R.id.main);
        FrameLayout.LayoutParams lp1 =
                (FrameLayout.LayoutParams) mContent.getLayoutParams();
        lp1.topMargin = 60;
        mContent.setLayoutParams(lp1);

        FrameLayout mContentVideo = (FrameLayout)findViewById(R.id.contentVideo);
        LinearLayout.LayoutParams lp =
                (LinearLayout.LayoutParams) mContentVideo.getLayoutParams();
        lp.height =  Util.convertDpToPixel(200,this);
        if(Util.getInstance().device == Util.DeviceType.TABLET){
            lp.height =  Util.convertDpToPixel(350,this);
        }
        mContentVideo.setLayoutParams(lp);

        AndExoPlayerView andExoPlayerView = (AndExoPlayerView)findViewById(R.id.andExoPlayerView);
        // The video address is LESSONS_URL followed by the lesson's video name.
        andExoPlayerView.setSource(Util.LESSONS_URL+
                Util.getInstance().lessonSelected.getVideo());
        // exo_enter_fullscreen is the player's own fullscreen control; its click is taken over
        // here by the layout switch below.
        View fullScreen = andExoPlayerView.findViewById(R.id.exo_enter_fullscreen);
        fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout mContent = (LinearLayout)findViewById(R.id.contentLesson);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) mContent.getLayoutParams();
                if(!isFullScreen) {
                    // full screen
                    lp.width = metrics.widthPixels;
                    LinearLayout mMain = (LinearLayout)findViewById(R.id.main);
                    FrameLayout.LayoutParams lp1 =
                            (FrameLayout.LayoutParams) mMain.getLayoutParams();
                    lp1.topMargin = 0;
                    mMain.setLayoutParams(lp1);

                    int heightScreen = metrics.heightPixels;
                    // The status bar height is looked up by its system resource name. If the name
                    // is not found the id is 0 and nothing is subtracted.
                    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    int statusBarHeight = 0;
                    if (resourceId > 0) {
                        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                    }
                    // For example, a display 1920 pixels high with a 63-pixel status bar leaves
                    // 1857 pixels for the video.
                    heightScreen = heightScreen - statusBarHeight;

                    FrameLayout mContentVideo = (FrameLayout)findViewById(R.id.contentVideo);
                    LinearLayout.LayoutParams lp2 =
                            (LinearLayout.LayoutParams) mContentVideo.getLayoutParams();
                    lp2.height = heightScreen;
                    mContentVideo.setLayoutParams(lp2);
                }else {
                    // default
                    lp.width = Util.convertDpToPixel(400,LessonActivity.this);

                    LinearLayout mMain = (LinearLayout)findViewById(R.id.main);
                    FrameLayout.LayoutParams lp1 =
                            (FrameLayout.LayoutParams) mMain.getLayoutParams();
                    lp1.topMargin = 60;
                    mMain.setLayoutParams(lp1);

                    FrameLayout mContentVideo = (FrameLayout)findViewById(R.id.contentVideo);
                    LinearLayout.LayoutParams lp2 =
                            (LinearLayout.LayoutParams) mContentVideo.getLayoutParams();
                    lp2.height =  Util.convertDpToPixel(Util.getInstance().device == Util.DeviceType.TABLET ? 350 : 200,LessonActivity.this);
                    mContentVideo.setLayoutParams(lp2);
                }
                mContent.setLayoutParams(lp);
                // The flag flips after the layout change, so the next click takes the other
                // branch.
                isFullScreen = !isFullScreen;
            }
        });

        /* ### ANALYTICS ### */
        Util.getInstance().saveAnalyticsScreen(this,Util.getInstance().lessonSelected.getTitle());

        // The event id is "id-" followed by the title, e.g. "id-Basic Chords".
        Util.getInstance().saveAnalyticsEvent("id-"+Util.getInstance().lessonSelected.getTitle(),Util.getInstance().lessonSelected.getTitle(),"Lesson","PlayLesson");

        // check daily task
        checkDailyTask(
                UtilTasks.CheckDailyTask.WATCH_LESSON,
                Util.context.getResources().getString(R.string.DAILY_TASK_PLAY_WATCH_LESSON_CHECK) +" "+Util.getInstance().lessonSelected.getTitle(),
                "",
                Util.AchievementType.DAILY_TASKS
        );

        // This block is scheduled on every resume, so each return to the screen counts one more
        // watch. It is passed to BasicTime.setTimeout with 2000.
        BasicTime.setTimeout(new Runnable() {
            @Override
            public void run() {
                // Key for the watched list: "Basic Chords" becomes "basic_chords".
                String currentItem = Util.getInstance().lessonSelected.getTitle().replace(" ","_").toLowerCase();

                AchievementsStats achievementsStats = Storage.getInstance().getAchievementsStats(Util.context);
                // The watch counter goes up on every run, while the list below holds each lesson
                // only once.
                achievementsStats.setWatchLessons(achievementsStats.getWatchLessons()+1);

                // A linear scan for the key; the key is added only when it is not found, which
                // keeps out duplicates.
                boolean exists = false;
                for(String value : achievementsStats.getLessonsWatched()){
                    if(value.equals(currentItem)){
                        exists = true;
                    }
                }

                if(!exists) {
                    achievementsStats.getLessonsWatched().add(currentItem);
                }

                // The stats are written back through Storage, and then WATCH_LESSON achievements
                // are checked.
                Storage.getInstance().saveAchievementsStats(Util.context,achievementsStats);

                Util.getInstance().checkAchievementsCompleted("",Util.AchievementType.WATCH_LESSON);
            }
        }, 2000);
    }

}
