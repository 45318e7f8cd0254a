/*
 * Sets up the application: it starts OneSignal push, stores the application context in
 * Util.context and registers two sets of callbacks. A foreground listener drives the shared
 * background music player in the Util singleton, starting it when the app comes forward and
 * pausing it when the app goes back, but only while the music setting is on. The activity
 * lifecycle callbacks record the class of the last started activity in actualActivity. The
 * foreground listener reads that field so the music starts 3000 ms late when the splash screen is
 * showing.
 */
package com.velnofen.android;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.velnofen.android.util.BasicTime;
import com.velnofen.android.util.Foreground;
import com.velnofen.android.util.Util;
import com.onesignal.OneSignal;

public class App extends Application {

    /**
     * Class of the activity most recently started, written in onActivityStarted and compared
     * against SplashScreenActivity in the foreground listener.
     */
    Class actualActivity;

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();

        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // OneSignal Initialization
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        // Set before the listeners are registered because their callbacks read Util.context to
        // check the music setting and to create the player.
        Util.context = this.getApplicationContext();

        // Resumes or starts the background music when the app comes to the foreground
        // and pauses it when the app goes to the background.
        Foreground.get(this).addListener(new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                // An existing player is restarted; on the splash screen the start is put off by
                // 3000 ms through BasicTime.setTimeout, otherwise it happens at once.
                if(Util.getInstance().mpBackground!=null && Util.getInstance().getMusicOnOff(Util.context)){
                    if(actualActivity.equals(SplashScreenActivity.class)){
                        BasicTime.setTimeout(new Runnable() {
                            @Override
                            public void run() {
                                Util.getInstance().startBackgroundMusic();
                            }
                        }, 3000);
                    }else {
                        Util.getInstance().startBackgroundMusic();
                    }
                }
                // Reached when no player exists yet: a random track name is resolved to a raw
                // resource id, a looping player is created and stored in the singleton, and it is
                // started with the same splash-screen delay rule as above.
                if(Util.getInstance().mpBackground==null && Util.getInstance().getMusicOnOff(Util.context)) {
                    String randomBgMusic = Util.getInstance().getRandomBackgroundMusic();
                    Util.getInstance().mpBackground = MediaPlayer.create(Util.context, Util.getRawId(Util.context, randomBgMusic));
                    Util.getInstance().mpBackground.setLooping(true);

                    if(actualActivity.equals(SplashScreenActivity.class)){
                        BasicTime.setTimeout(new Runnable() {
                            @Override
                            public void run() {
                                Util.getInstance().startBackgroundMusic();
                            }
                        }, 3000);
                    }else {
                        Util.getInstance().startBackgroundMusic();
                    }
                }
            }

            @Override
            public void onBecameBackground() {
                // The player is only paused, not released or cleared, so the next foreground event
                // takes the restart branch above instead of creating a new player.
                if(Util.getInstance().mpBackground!=null && Util.getInstance().getMusicOnOff(Util.context)) {
                    Util.getInstance().mpBackground.pause();
                }
            }
        });

        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if(Util.getInstance().device!= Util.DeviceType.PHONE){
                    if(Util.getInstance().device== Util.DeviceType.TABLET) {
                    }
                }
            }
            @Override public void onActivityStarted(Activity activity) {
                // Recorded on every start so the foreground listener can tell whether the splash
                // screen is the current screen.
                actualActivity = activity.getClass();
            }
            @Override public void onActivityResumed(Activity activity) {

            }
            @Override public void onActivityPaused(Activity activity) {

            }
            @Override public void onActivityStopped(Activity activity) {

            }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle saveInstState) {

            }
            @Override public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
