package com.velnofen.android;

import android.content.Intent;

import com.velnofen.android.classes.User;
import com.velnofen.android.components.CharacterFragment;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongsTest {

    private Host host;

    private static User player(String id, int coins) {
        CharacterFragment c = new CharacterFragment();
        User user = new User();
        user.setId(id);
        user.setName(id);
        user.setTotalCoins(coins);
        user.setLoogSelected(c.loogSelected); user.setDrumSelected(c.drumSelected);
        user.setHandsFrontsSelected(c.handsFrontsSelected); user.setHandsBackSelected(c.handsBackSelected);
        user.setSleeveSelectedRight(c.sleeveSelectedRight); user.setSleeveSelectedLeft(c.sleeveSelectedLeft);
        user.setShirtSelected(c.shirtSelected); user.setPantsSelected(c.pantsSelected);
        user.setShoesSelected(c.shoesSelected); user.setHatSelected(c.hatSelected);
        user.setFaceSelected(c.faceSelected); user.setBodySelected(c.bodySelected);
        Storage.getInstance().saveActiveUser(Util.context, -1);
        Storage.getInstance().saveUser(Util.context, user);
        return user;
    }

    private void print(String what) throws Exception {
        System.out.println("> " + what + " " + host.current().getClass().getSimpleName() + " " + host.texts());
    }

    /** The microphone hears the notes (MIDI numbers) together, in the short and the byte reads. */
    private static void hear(int... notes) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long sample;

            short next() {
                double v = 0;
                for (int n : notes) v += Math.sin(2 * Math.PI * 440 * Math.pow(2, (n - 69) / 12.0) * sample / record.getSampleRate());
                sample++;
                return (short) (notes.length == 0 ? 0 : 12000 * v / notes.length);
            }

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) buffer[offset + i] = next();
                return size;
            }

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    short v = next();
                    buffer[offset + i] = (byte) v;
                    buffer[offset + i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        });
    }

    @Test
    public void explore() throws Exception {
        host = new Host();
        player("ana", 160);
        new File(RuntimeEnvironment.getApplication().getDir("midis", 0), "fluidr3gm2_2.SF2").mkdirs();
        host.launch(SongsActivity.class, new Intent());
        host.waitFor(1000);
        print("songs");
        host.tap("Shake It Off");
        print("shake");
        host.screenshot("/tmp/s9/nocoins.png");
        host.waitFor(2500);
        host.tap("Despacito");
        print("despacito");
        host.screenshot("/tmp/s9/buy.png");
        host.tap("btnConfirm");
        print("bought");
        host.permission("android.permission.RECORD_AUDIO", true);
        host.waitFor(1000);
        print("unlock");
        host.screenshot("/tmp/s9/unlock.png");
        host.back();
        ((android.widget.ListView) host.current().findViewById(R.id.listView)).setSelection(6);
        host.waitFor(500);
        host.tap("Hello Goodbye");
        print("hello");
        host.permission("android.permission.RECORD_AUDIO", true);
        host.screenshot("/tmp/s9/unlock2.png");
        int[][] chords = {{53, 57, 60}, {58, 62, 65}, {48, 52, 55}};
        for (int[] c : chords) {
            hear(c);
            host.waitFor(1500);
            print("chord");
        }
        host.waitFor(3000);
        print("song");
        host.screenshot("/tmp/s9/song.png");
        host.tap("btnPlay");
        host.waitFor(3000);
        print("playing");
        host.screenshot("/tmp/s9/playing.png");
    }
}
