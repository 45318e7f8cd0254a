package com.velnofen.android.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Tells listeners when the app as a whole comes to the screen and when its last screen stops.
 * The foreground call is made from onActivityResumed, so every onActivityStarted callback of the
 * application (App's own sets actualActivity) has already run when listeners hear of it.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;

    private Application application;
    private final ArrayList<Listener> listeners = new ArrayList<>();
    private int started = 0;
    private boolean foreground = false;

    /**
     * One instance per application object, registered for its activity callbacks on first use.
     */
    public static Foreground get(Application application) {
        if (instance == null || instance.application != application) {
            instance = new Foreground();
            instance.application = application;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (started > 0 && !foreground) {
            foreground = true;
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        // While one screen replaces another the new one starts before the old one stops, so the
        // count only reaches 0 when no screen of the app is left.
        if (started == 0 && foreground) {
            foreground = false;
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
