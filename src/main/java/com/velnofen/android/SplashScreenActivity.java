package com.velnofen.android;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.velnofen.android.asyncs.GetLessons;
import com.velnofen.android.asyncs.GetSongs;
import com.velnofen.android.classes.Lesson;
import com.velnofen.android.classes.Song;
import com.velnofen.android.listeners.ListenerGetLessons;
import com.velnofen.android.listeners.ListenerGetSongs;
import com.velnofen.android.util.BasicTime;
import com.velnofen.android.util.Logger;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Entry screen. It sets up shared state, starts background fetches and downloads, then moves on
 * after the intro animation.
 */
public class SplashScreenActivity extends AppCompatActivity {

    FrameLayout contentAnimation;
    private Set<MediaPlayer> activePlayers = new HashSet<>();
    // releases a player when it finishes and stops tracking it
    MediaPlayer.OnCompletionListener releaseOnFinishListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            player.release();
            activePlayers.remove(player);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set device
        Util.getInstance().setDevice(this);
        // set content view
        setContentView(R.layout.activity_splash_screen);

        contentAnimation = (FrameLayout) findViewById(R.id.contentAnimation);

        // The dimensions are normalised so SCREEN_WIDTH is always the larger side. For example,
        // 1080x1920 becomes a width of 1920 and a height of 1080.
        Util.SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;
        Util.SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;

        // let's modify a bit the value of width & height depending on the orientation of the device
        if (Util.SCREEN_HEIGHT > Util.SCREEN_WIDTH) {
            int temp = Util.SCREEN_WIDTH;
            Util.SCREEN_WIDTH = Util.SCREEN_HEIGHT;
            Util.SCREEN_HEIGHT = temp;
        }

        // does the achievements have data on local variables?
        if (Storage.getInstance().getAchievements(this).size() == 0) {
            // let's save the achievements
            Storage.getInstance().saveAchievements(this, Util.getInstance().getAchievements());
        }

        // setup listener to retrieve songs from server
        Util.getInstance().listenerGetSongs = new ListenerGetSongs() {
            @Override
            public void listResult(ArrayList<Song> list) {
                Util.getInstance().listSongs = list;
                Storage.getInstance().saveSongs(Util.context, list);
                // download midi files
                for (Song song: list) {
                    Util.getInstance().saveMidiFile(song.getMidi(), Util.MIDIS_URL + song.getMidi());
                }
            }
        };

        // setup listener to retrieve lessons from server
        Util.getInstance().listenerGetLessons = new ListenerGetLessons() {
            @Override
            public void listResult(ArrayList<Lesson> list) {
                Storage.getInstance().saveLessons(Util.context, list);
            }
        };

        // When offline, nothing is fetched here. SongsActivity then finds the list empty and
        // fetches it itself.
        if (Util.getInstance().isOnline()) {
            // obtain lessons in ENGLISH
            new GetLessons().execute("lessons_en");
            // obtain songs
            new GetSongs().execute();
        }

        // start app logging
        Logger.getInstance().startApp();

        //UIL
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // RGB_565 uses 2 bytes per pixel instead of 4, at the cost of alpha. Images are cached in
        // memory and on disk.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPoolSize(5)
                .build();
        ImageLoader.getInstance().init(config);

        // select random music for background

        String bgMusic = Util.getInstance().getRandomBackgroundMusic();
        // The background player is only created and set to loop here. It is started elsewhere.
        Util.getInstance().mpBackground = MediaPlayer.create(this, Util.getRawId(this, bgMusic));
        Util.getInstance().mpBackground.setLooping(true);

        // start downloading the SF2 file in background
        Util.getInstance().startDownloadSF2();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Util.getInstance().saveAnalyticsScreen(this, "Splash Screen");

        Util.getInstance().playSound(Util.SOUND_INTRO);

        final LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.animation);
        animationView.playAnimation();
        // A repeat count of 0 makes the animation play once, so onAnimationEnd fires exactly once.
        animationView.setRepeatCount(0);
        // An earlier resume's listener is dropped, so the next screen is opened once.
        animationView.removeAllAnimatorListeners();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // go automatically to next screen
                BasicTime.setTimeout(new Runnable() {
                    @Override
                    public void run() {
                        // is there any user saved in preferences?
                        if (Storage.getInstance().getActiveUser(SplashScreenActivity.this) != null) {
                            // if there is an active user, then don't require to select user
                            Intent intent = new Intent().setClass(SplashScreenActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else { // GO THROUGH SELECT-USER SCREEN
                            Intent intent = new Intent().setClass(SplashScreenActivity.this, SelectUserActivity.class);
                            startActivity(intent);
                        }
                        // Finishing the activity keeps Back from returning to the splash screen.
                        finish();
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

}
