package com.velnofen.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.velnofen.android.classes.User;
import com.velnofen.android.components.CharacterFragment;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    @Test
    public void explore() throws Exception {
        CharacterFragment c = new CharacterFragment();
        User user = new User();
        user.setId("ana"); user.setName("ana");
        user.setLoogSelected(c.loogSelected);
        Storage.getInstance().saveActiveUser(Util.context, -1);
        Storage.getInstance().saveUser(Util.context, user);
        Host host = new Host().launch(ChordsActivity.class, new Intent());
        ChordsActivity chords = (ChordsActivity) host.current();
        host.tap("btnMinor").tap("btnC");
        System.out.println("> chords " + chords.actualNoteLetter + " " + Util.getInstance().lessonChordSelected);
        host.tap("btnPracticeCamera");
        System.out.println("> now " + host.current() + " " + host.texts());
        GuitarAugmentActivity ar = (GuitarAugmentActivity) host.current();
        System.out.println("> loader " + (ar.getLoadingFragment().getView() == null ? null : ar.getLoadingFragment().getView().getVisibility()) + " warning " + ar.findViewById(R.id.warning_dialog).isShown());
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.rgb(120, 80, 40));
        File f = File.createTempFile("frame", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        host.camera(f.getPath());
        host.waitFor(1000);
        host.camera(f.getPath());
        host.waitFor(500);
        System.out.println("> loader " + ar.getLoadingFragment().getView().getVisibility());
        host.screenshot("/tmp/c12/ar1.png");
        System.out.println("> loader after draw " + ar.getLoadingFragment().getView().getVisibility() + " " + host.texts());
        host.tap("btnE").tap("btnMinor");
        System.out.println("> ar " + Util.getInstance().lessonChordSelected);
        host.tap("btnFlipGuitar");
        host.screenshot("/tmp/c12/ar2.png");
        host.tap("btnBack");
        System.out.println("> back " + host.current() + " " + chords.actualNoteLetter + " " + Util.getInstance().lessonChordSelected);
        host.waitFor(300);
        System.out.println("> back " + host.current() + " " + chords.actualNoteLetter + " " + Util.getInstance().lessonChordSelected);
        host.screenshot("/tmp/c12/back.png");
    }
}
