package com.velnofen.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.velnofen.android.classes.Chord;
import com.velnofen.android.classes.Lesson;
import com.velnofen.android.classes.Song;
import com.velnofen.android.classes.User;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Every activity of the manifest, on a phone and on a tablet, inflates its layouts and reaches
 * onResume with an active player and the selections its caller would have made.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    @Test
    public void everyScreenReachesOnResume() throws Exception {
        new Host();
        Context app = RuntimeEnvironment.getApplication();
        User user = Host.user(Util.getInstance().getId(), "Ana");
        Storage.getInstance().saveUser(app, user);
        int active = Storage.getInstance().getUsers(app).size() - 1;
        // What the lists and the dashboard set before opening a lesson, a song or a chord.
        Lesson lesson = new Lesson();
        lesson.setTitle("Lesson 1");
        lesson.setDescription("How to hold the guitar.");
        lesson.setVideo("lesson1.mp4");
        Util.getInstance().lessonSelected = lesson;
        Song song = new Song();
        song.setId("1");
        song.setTitle("Count On Me");
        song.setArtist("Stand-in Band");
        song.setMidi("count_on_me.mid");
        song.setChords(new ArrayList<Chord>());
        for (String name : new String[] {"C", "Em", "Am", "G"}) {
            Chord chord = new Chord();
            chord.setChord(name);
            song.getChords().add(chord);
        }
        Util.getInstance().songSelected = song;
        Util.getInstance().lessonChordSelected = "Am";

        // The lists' fetches finish before their screen closes, as they would for a person who waits.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        List<String> failed = new ArrayList<>();
        for (Util.DeviceType device : Util.DeviceType.values()) {
            for (ActivityInfo screen : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                Util.getInstance().device = device;
                // SelectUserActivity clears the active player until one is chosen.
                Storage.getInstance().saveActiveUser(app, active);
                Intent intent = new Intent().setClassName(app, screen.name);
                if (screen.name.endsWith(".LessonChordActivity")) {
                    intent.putExtra("video", Util.getInstance().getChordLessonVideo("Am", user.getLoogSelected()));
                }
                try {
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                            Class.forName(screen.name).asSubclass(Activity.class), intent).setup();
                    shadowOf(Looper.getMainLooper()).idle();
                    controller.pause().stop().destroy();
                } catch (Throwable e) {
                    e.printStackTrace();
                    failed.add(device + " " + screen.name + ": " + e);
                }
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
