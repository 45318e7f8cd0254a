package com.velnofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velnofen.android.classes.User;
import com.velnofen.android.components.CharacterFragment;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearningTest {

    private Host host;

    private Host start() {
        host = new Host();
        CharacterFragment c = new CharacterFragment();
        User user = new User();
        user.setId("player1");
        user.setName("Ana");
        user.setLoogSelected(c.loogSelected); user.setDrumSelected(c.drumSelected);
        user.setHandsFrontsSelected(c.handsFrontsSelected); user.setHandsBackSelected(c.handsBackSelected);
        user.setSleeveSelectedRight(c.sleeveSelectedRight); user.setSleeveSelectedLeft(c.sleeveSelectedLeft);
        user.setShirtSelected(c.shirtSelected); user.setPantsSelected(c.pantsSelected);
        user.setShoesSelected(c.shoesSelected); user.setHatSelected(c.hatSelected);
        user.setFaceSelected(c.faceSelected); user.setBodySelected(c.bodySelected);
        Storage.getInstance().saveUser(Util.context, user);
        return host.launch().waitFor(3000);
    }

    private void print(String what) throws Exception {
        System.out.println("> " + what + " " + host.current().getClass().getSimpleName() + " " + host.texts());
    }

    @Test
    public void explore() throws Exception {
        start();
        print("start");
        ((MainActivity) host.current()).imgLessons.performClick();
        host.settle();
        print("lessons");
        host.waitFor(2000);
        print("lessons 2s");
        host.screenshot("/tmp/l8/lessons.png");
        android.view.View b = host.find("btnLesson");
        System.out.println("btn " + b + " " + b.getWidth() + "x" + b.getHeight() + " clickable " + b.isClickable() + " enabled " + b.isEnabled() + " hasOnClick " + b.hasOnClickListeners());
        boolean h1 = b.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        boolean h2 = b.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        System.out.println("handled " + h1 + h2 + " next " + org.robolectric.Shadows.shadowOf(host.current()).peekNextStartedActivity());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("after idle next " + org.robolectric.Shadows.shadowOf(host.current()).peekNextStartedActivity());
        b.performClick();
        System.out.println("after click next " + org.robolectric.Shadows.shadowOf(host.current()).peekNextStartedActivity());
        host.settle();
        print("lesson");
        host.waitFor(2500);
        print("lesson 2.5s");
        host.screenshot("/tmp/l8/lesson.png");
        host.tap("exo_enter_fullscreen");
        host.screenshot("/tmp/l8/lesson_full.png");
        host.back();
        host.back();
        print("back");
        ((MainActivity) host.current()).imgChords.performClick();
        host.settle();
        host.waitFor(500);
        print("chords");
        host.screenshot("/tmp/l8/chords.png");
        host.tap("btnC");
        host.waitFor(500);
        print("chords C");
        host.screenshot("/tmp/l8/chordsC.png");
        host.tap("btnMinor");
        host.waitFor(500);
        host.screenshot("/tmp/l8/chordsCm.png");
        host.tap("btnPracticeMic");
        print("practice");
        host.screenshot("/tmp/l8/practice.png");
        host.back();
        host.back();
        host.launch(HallOfFameActivity.class, new Intent());
        host.waitFor(2000);
        print("hof");
        host.screenshot("/tmp/l8/hof.png");
    }
}
