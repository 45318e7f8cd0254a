package com.velnofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jp.kshoji.javax.sound.midi.MidiMessage;
import com.jp.kshoji.javax.sound.midi.Receiver;
import com.leff.midi.MidiFile;
import com.leff.midi.MidiTrack;
import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.NoteOff;
import com.leff.midi.event.NoteOn;
import com.leff.midi.event.meta.TrackName;
import com.sun.net.httpserver.HttpServer;
import com.velnofen.android.asyncs.GetSongs;
import com.velnofen.android.classes.Achievement;
import com.velnofen.android.classes.Chord;
import com.velnofen.android.classes.Song;
import com.velnofen.android.classes.User;
import com.velnofen.android.components.CharacterFragment;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Songs (jobs 15-17): buying with coins, unlocking by playing the chords, playing a song through
 * the synth, and the soundfont download on Wi-Fi; and the rules they rest on: GetSongs' parsing
 * and the soundfont zip's size check.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongsTest {

    private static final String SOUNDFONT = "/usr/share/sounds/sf2/TimGM6mb.sf2";

    /** Util is a singleton that outlives a test; a new process starts it empty. */
    @Before
    public void freshProcess() {
        Util.getInstance().listSongs = null;
        Util.getInstance().songSelected = null;
        Util.getInstance().listItemsBought = new ArrayList<>();
        Util.getInstance().listAchievementsToShow.clear();
        Util.getInstance().progressDownloadSF2 = -1;
    }

    private static void player(int coins) {
        CharacterFragment c = new CharacterFragment();
        User user = new User();
        user.setId("ana");
        user.setName("Ana");
        user.setTotalCoins(coins);
        user.setLoogSelected(c.loogSelected); user.setDrumSelected(c.drumSelected);
        user.setHandsFrontsSelected(c.handsFrontsSelected); user.setHandsBackSelected(c.handsBackSelected);
        user.setSleeveSelectedRight(c.sleeveSelectedRight); user.setSleeveSelectedLeft(c.sleeveSelectedLeft);
        user.setShirtSelected(c.shirtSelected); user.setPantsSelected(c.pantsSelected);
        user.setShoesSelected(c.shoesSelected); user.setHatSelected(c.hatSelected);
        user.setFaceSelected(c.faceSelected); user.setBodySelected(c.bodySelected);
        Storage.getInstance().saveActiveUser(Util.context, -1);
        Storage.getInstance().saveUser(Util.context, user);
    }

    private static File midis() {
        return RuntimeEnvironment.getApplication().getDir("midis", Context.MODE_PRIVATE);
    }

    /** The device's active network: Wi-Fi, or else Robolectric's default mobile network. */
    private static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) Util.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void until(Host host, BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) host.waitFor(100);
        assertTrue(done.getAsBoolean());
    }

    /** The song list fetched from the stand-in server, with the soundfont already there. */
    private static Host songs(int coins) {
        player(coins);
        new File(midis(), "fluidr3gm2_2.SF2").mkdirs();
        Host host = new Host().launch(SongsActivity.class, new Intent());
        ListView list = host.current().findViewById(R.id.listView);
        until(host, () -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        return host;
    }

    private static Host tapSong(Host host, String title) {
        ListView list = host.current().findViewById(R.id.listView);
        list.setSelection(list.getCount() - 1);
        return host.waitFor(100).tap(title);
    }

    private static int coins() {
        return Storage.getInstance().getActiveUser(Util.context).getTotalCoins();
    }

    /**
     * The microphone hears the notes (MIDI numbers) together, in real time; unlike Host.microphone
     * it fills the byte reads too, which CaptureThread's chord mode takes.
     */
    private static void hear(int... notes) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long sample;

            short next() {
                double v = 0;
                for (int n : notes) v += Math.sin(2 * Math.PI * 440 * Math.pow(2, (n - 69) / 12.0) * sample / record.getSampleRate());
                sample++;
                return (short) (12000 * v / notes.length);
            }

            int last(int samples) {
                try { Thread.sleep(samples * 1000L / record.getSampleRate()); } catch (InterruptedException e) { return 0; }
                return 1;
            }

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) buffer[offset + i] = next();
                return size * last(size);
            }

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    short v = next();
                    buffer[offset + i] = (byte) v;
                    buffer[offset + i + 1] = (byte) (v >> 8);
                }
                return size * last(size / 2);
            }
        });
    }

    @Test
    public void aSongCostingMoreThanTheCoinsIsRefusedAndAnAffordableOneIsBoughtOnceConfirmed() {
        Host host = songs(160);
        assertTrue(host.texts().containsAll(Arrays.asList("Despacito", "150", "Shake It Off", "200")));

        host.tap("Shake It Off");
        assertTrue(host.texts().contains("Not enough coins!"));
        host.waitFor(2100);
        assertFalse(host.texts().contains("Not enough coins!"));

        host.tap("Despacito");
        host.tap("Buy");
        assertEquals(10, coins());
        assertEquals("Despacito", Storage.getInstance().getItemsBought(Util.context).get(0).getItem());
        assertTrue(host.current() instanceof UnlockSongActivity);
        host.tap("btnBack");
        assertTrue(host.current() instanceof SongsActivity);
        assertFalse(host.texts().contains("150"));
        assertEquals(10, coins());
    }

    @Test
    public void aSongIsUnlockedByItsChordsHeardInTurnThenItOpens() {
        Host host = tapSong(songs(0), "Hello Goodbye");
        UnlockSongActivity unlock = (UnlockSongActivity) host.current();
        host.permission("android.permission.RECORD_AUDIO", true);
        ImageView card = unlock.findViewById(R.id.imgCard);
        // F, Bb, C; C out of turn does not count.
        int[][] chords = {{48, 52, 55}, {53, 57, 60}, {58, 62, 65}};
        String[] cards = {"cardf", "cardf", "cardbb"};
        for (int i = 0; i < 3; i++) {
            hear(chords[i]);
            host.waitFor(2000);
            assertEquals(Math.max(i, 0), unlock.actualChord);
            assertEquals(Util.getImageId(unlock, cards[i]), shadowOf(card.getDrawable()).getCreatedFromResId());
        }
        assertEquals(0, Storage.getInstance().getSongsUnlocked(Util.context).size());
        hear(chords[0]);
        host.waitFor(SongActivity.class);
        assertEquals(Collections.singletonList("7"), Storage.getInstance().getSongsUnlocked(Util.context));
        boolean achieved = false;
        for (Achievement a : Util.getInstance().listAchievementsToShow) achieved |= a.getId().equals("unlock_hello_goodbye");
        assertTrue(achieved);
    }
}
