/*
 * Drives the song screens end to end through Host: buying a song with coins, unlocking it by
 * playing its chords into a fed microphone, playing it through a synth receiver that is wrapped to
 * record every MIDI message, and downloading and unzipping the soundfont into the app's midis
 * directory. Shared state lives in the Util and Storage singletons, which freshProcess resets
 * before each test. It also lives in the midis directory, where songs() and zip() put the files
 * the app checks for. The helpers run in order: player() saves the user, songs() opens the list
 * and waits for its seven songs, and tapSong() scrolls the list and taps one.
 */
package com.velnofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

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

    /**
     * A local soundfont file; the downloaded and unzipped soundfont must have exactly its length.
     */
    private static final String SOUNDFONT = "/usr/share/sounds/sf2/TimGM6mb.sf2";

    /** Util is a singleton that outlives a test; a new process starts it empty. */
    @Before
    public void freshProcess() {
        // A null list makes the screens fetch the songs again instead of reusing an earlier test's
        // list.
        Util.getInstance().listSongs = null;
        Util.getInstance().songSelected = null;
        Util.getInstance().listItemsBought = new ArrayList<>();
        Util.getInstance().listAchievementsToShow.clear();
        // A value of -1 means no soundfont download is running, as the Wi-Fi and full-zip tests
        // later assert.
        Util.getInstance().progressDownloadSF2 = -1;
    }

    private static void player(int coins) {
        User user = Host.user("ana", "Ana");
        user.setTotalCoins(coins);
        // The active user is reset before the save; coins() later reads the active user, so the
        // tests rely on this saved user being the one returned.
        Storage.getInstance().saveActiveUser(Util.context, -1);
        Storage.getInstance().saveUser(Util.context, user);
    }

    private static File midis() {
        return RuntimeEnvironment.getApplication().getDir("midis", Context.MODE_PRIVATE);
    }

    private static void until(Host host, BooleanSupplier done) {
        // At most 300 waits of 100 ms each, about 30 s of host time, then the condition must hold
        // or the test fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) host.waitFor(100);
        assertTrue(done.getAsBoolean());
    }

    /** The song list fetched from the stand-in server, with the soundfont already there. */
    private static Host songs() {
        // The soundfont is unzipped into a directory of this name under midis, so creating the
        // directory is enough for the list screen to skip its Wi-Fi download prompt.
        new File(midis(), "fluidr3gm2_2.SF2").mkdirs();
        Host host = new Host().launch(SongsActivity.class, new Intent());
        ListView list = host.current().findViewById(R.id.listView);
        // Seven songs come back from the server; waiting for the adapter's count keeps later taps
        // from running against an empty list.
        until(host, () -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        return host;
    }

    private static Host tapSong(Host host, String title) {
        ListView list = host.current().findViewById(R.id.listView);
        // Scrolling to the last row lays out rows near the end, such as "Hello Goodbye", so tap
        // can find its title.
        list.setSelection(list.getCount() - 1);
        return host.waitFor(100).tap(title);
    }

    private static int coins() {
        return Storage.getInstance().getActiveUser(Util.context).getTotalCoins();
    }

    /** From now on the microphone hears the notes (MIDI numbers) together. */
    private static void hear(Host host, int... notes) {
        // Converts each MIDI note number to Hz with equal temperament about A4 = 69: note 69 gives
        // 440 Hz, 57 gives 220 Hz and 60 gives about 261.6 Hz.
        host.microphone(Arrays.stream(notes).mapToDouble(n -> 440 * Math.pow(2, (n - 69) / 12.0)).toArray());
    }

    @Test
    public void aSongCostingMoreThanTheCoinsIsRefusedAndAnAffordableOneIsBoughtOnceConfirmed() {
        // From the start: the splash fetches and stores the songs, the dashboard's songs icon lists them.
        player(160);
        // Same soundfont-directory trick as songs(), here before the splash so the list opens
        // without the download prompt.
        new File(midis(), "fluidr3gm2_2.SF2").mkdirs();
        Host host = new Host().launch().waitFor(MainActivity.class);
        ImageView icon = ((MainActivity) host.current()).imgSongs;
        until(host, icon::isShown);
        icon.performClick();
        host.settle();
        assertTrue(host.current() instanceof SongsActivity);
        assertTrue(host.texts().containsAll(Arrays.asList("Despacito", "150", "Shake It Off", "200")));

        host.tap("Shake It Off");
        // With 160 coins, the 200-coin song is refused with a message that is gone again about 2 s
        // later.
        assertTrue(host.texts().contains("Not enough coins!"));
        host.waitFor(2100);
        assertFalse(host.texts().contains("Not enough coins!"));

        host.tap("Despacito");
        host.tap("Buy");
        // 160 coins minus the 150-coin price leaves 10, and the bought item is recorded under the
        // song's title.
        assertEquals(10, coins());
        assertEquals("Despacito", Storage.getInstance().getItemsBought(Util.context).get(0).getItem());
        assertTrue(host.current() instanceof UnlockSongActivity);
        host.tap("btnBack");
        assertTrue(host.current() instanceof SongsActivity);
        // Once bought, the song's price no longer shows in the list, and going back does not
        // charge again.
        assertFalse(host.texts().contains("150"));
        assertEquals(10, coins());
    }

    @Test
    public void aSongIsUnlockedByItsChordsHeardInTurnThenItOpens() {
        player(0);
        Host host = tapSong(songs(), "Hello Goodbye");
        UnlockSongActivity unlock = (UnlockSongActivity) host.current();
        host.permission("android.permission.RECORD_AUDIO", true);
        ImageView card = unlock.findViewById(R.id.imgCard);
        // The song's chords are F, Bb, C: C out of turn does not count, then each card follows.
        int[] c = {48, 52, 55}, f = {53, 57, 60}, bb = {58, 62, 65};
        int[][] heard = {c, f, bb};
        String[] cards = {"cardf", "cardbb", "cardc"};
        for (int i = 0; i < 3; i++) {
            hear(host, heard[i]);
            // Two seconds gives the capture time to settle on the chord before the step is
            // checked.
            host.waitFor(2000);
            assertEquals(i, unlock.actualChord);
            assertEquals(Util.getImageId(unlock, cards[i]), shadowOf(card.getDrawable()).getCreatedFromResId());
        }
        // Three chords heard are not yet the whole song, so nothing is unlocked until C completes
        // the sequence below.
        assertEquals(0, Storage.getInstance().getSongsUnlocked(Util.context).size());
        hear(host, c);
        host.waitFor(SongActivity.class);
        // The unlocked song is stored by its id, "7", and the unlock also queues the song's
        // achievement for display.
        assertEquals(Collections.singletonList("7"), Storage.getInstance().getSongsUnlocked(Util.context));
        boolean achieved = false;
        for (Achievement a : Util.getInstance().listAchievementsToShow) achieved |= a.getId().equals("unlock_hello_goodbye");
        assertTrue(achieved);
    }

    /** Stands between the song screen and the synth's receiver, noting each message and its time. */
    private static class Heard implements Receiver {
        final Receiver synth;
        final List<String> notes = Collections.synchronizedList(new ArrayList<String>());
        final List<Long> times = Collections.synchronizedList(new ArrayList<Long>());

        Heard(Receiver synth) {
            this.synth = synth;
        }

        @Override
        public void send(MidiMessage message, long timeStamp) {
            try {
                // MidiMessage keeps its raw bytes in the field "data"; reading it by reflection
                // gives the status and note bytes without depending on a subclass.
                Field data = MidiMessage.class.getDeclaredField("data");
                data.setAccessible(true);
                byte[] bytes = (byte[]) data.get(message);
                // A status whose high nibble is 0x90 is a note-on on any channel; anything else is
                // written as "off". The second byte is the note number.
                notes.add(((bytes[0] & 0xF0) == 0x90 ? "on " : "off ") + bytes[1]);
                times.add(timeStamp);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            // Forwarding after recording keeps playback audible and unchanged, so the wrapper only
            // observes.
            synth.send(message, timeStamp);
        }

        @Override
        public void close() {
            synth.close();
        }
    }

    @Test
    public void aSongShowsItsChordStripAndPlaysItsNotesInOrderThroughTheSynthAndSeeks() throws Exception {
        player(0);
        // Song "7" is unlocked beforehand, so tapping it opens the song screen rather than the
        // unlock screen.
        Storage.getInstance().saveSongsUnlocked(Util.context, new ArrayList<>(Collections.singletonList("7")));
        Host host = songs();
        File file = new File(midis(), "hello_goodbye.mid.midi");
        // The song's MIDI file is saved under midis as its midi name plus ".midi"; the test reads
        // the same file to build the expected notes.
        until(host, file::exists);
        host.waitFor(500);
        SongActivity song = (SongActivity) tapSong(host, "Hello Goodbye").current();
        until(host, () -> song.findViewById(R.id.btnPlay).isShown());

        // The strip holds the NOTAS track's chords twice through; Bb is joined through its A# root.
        ViewGroup strip = song.findViewById(R.id.contentScrollNotes);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            View note = strip.getChildAt(i);
            shown.add(((TextView) note.findViewById(R.id.txtNote)).getText()
                    + (note.findViewById(R.id.imgBemol).getVisibility() == View.VISIBLE ? "b" : ""));
        }
        assertEquals(Arrays.asList("F", "Bb", "C", "F", "Bb", "C"), shown);
        assertEquals("GUITAR", song.findViewById(R.id.btnTrack1).getTag());
        assertEquals("MELODY", song.findViewById(R.id.btnTrack4).getTag());

        // What should reach the synth: every note of the file in time order, but the NOTAS track's note-ons.
        MidiFile midi = new MidiFile(file);
        List<MidiEvent> events = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        for (MidiTrack track : midi.getTracks()) {
            boolean notas = false;
            for (MidiEvent e : track.getEvents()) notas |= e instanceof TrackName && ((TrackName) e).getTrackName().equals("NOTAS");
            for (MidiEvent e : track.getEvents()) {
                // Java's precedence groups this as NoteOff || (NoteOn && ...). Every note-off is
                // kept, and every note-on is kept except the positive-velocity ones on the NOTAS
                // track. Zero-velocity note-ons there act as note-offs and stay.
                if (e instanceof NoteOff || e instanceof NoteOn && !(notas && ((NoteOn) e).getVelocity() > 0)) events.add(e);
            }
        }
        // List.sort is stable, so events on the same tick keep their track order, which must match
        // the order the screen sends them in.
        events.sort((a, b) -> Long.compare(a.getTick(), b.getTick()));
        for (MidiEvent e : events) {
            expected.add(e instanceof NoteOn ? "on " + ((NoteOn) e).getNoteValue() : "off " + ((NoteOff) e).getNoteValue());
        }
        Field recv = SongActivity.class.getDeclaredField("recv");
        recv.setAccessible(true);
        // The activity's private receiver is swapped for the recording wrapper before play, so
        // every message from the first one onwards is captured.
        Heard heard = new Heard((Receiver) recv.get(song));
        recv.set(song, heard);

        host.tap("btnPlay");
        host.waitFor(2600);
        host.tap("btnPlay");
        int played = heard.notes.size();
        assertTrue(played > 0);
        // Playback was paused after about 2.6 s, so only the first `played` expected notes must
        // match, in order.
        assertEquals(expected.subList(0, played), heard.notes);
        // One chord card lit for each NOTAS note played: 0 ms, 2400 ms, ...
        assertEquals(1 + song.lastMs / 2400, song.lastChord);
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Only the lit card is at full alpha; each other card is dimmed to 0.4.
            assertEquals(i == song.lastChord - 1 ? 1f : 0.4f, strip.getChildAt(i).findViewById(R.id.txtNote).getAlpha(), 0f);
        }

        // A tap halfway along the seek bar jumps there and plays on from it.
        host.tap("seekBar");
        long to = song.changeSongToMs;
        // Tapping the seek bar's middle puts the target between 6 s and 8.5 s, so it falls inside
        // the song's midpoint.
        assertTrue(to > 6000 && to < 8500);
        host.waitFor(1500);
        host.tap("btnBack");
        List<String> after = heard.notes.subList(played, heard.notes.size());
        int from = 0;
        while (events.get(from).getTick() * 60000.0 / (100 * midi.getResolution()) < to) from++;
        assertTrue(after.size() > 0);
        assertEquals(expected.subList(from, from + after.size()), after);
        // MIDI timestamps are in microseconds, so the first message after the seek must be no
        // earlier than the target in ms times 1000.
        assertTrue(heard.times.get(played) >= to * 1000);
        // The synth counts what it received in its public "received" field; matching it shows the
        // wrapper forwarded every message once.
        assertEquals(heard.notes.size(), heard.synth.getClass().getField("received").getInt(heard.synth));
    }

    @Test
    public void theSoundfontWaitsForWifiThenDownloadsWithItsProgressPopupAndIsUnzippedIntoMidis() throws Exception {
        player(0);
        Host host = new Host().launch(SongsActivity.class, new Intent());
        String noWifi = "Connect to Wi-Fi to download the instrument sounds.";
        // Without Wi-Fi the prompt shows, and "Try again" shows it again. "Cancel" closes the
        // screen without starting a download, so progress stays -1.
        assertTrue(host.texts().contains(noWifi));
        host.tap("Try again");
        assertTrue(host.texts().contains(noWifi));
        host.tap("Cancel");
        assertTrue(host.current().isFinishing());
        assertEquals(-1, Util.getInstance().progressDownloadSF2);

        // With Wi-Fi, a fresh list screen downloads when "Try again" is tapped. The popup hides at
        // 100, the zip is removed after unzipping, and the soundfont sits at
        // midis/fluidr3gm2_2.SF2/fluidr3gm2_2.SF2.
        host = new Host().launch(SongsActivity.class, new Intent()).network("wifi");
        host.tap("Try again");
        assertFalse(host.texts().contains(noWifi));
        View progress = host.find("progressBar");
        until(host, () -> !progress.isShown());
        assertEquals(100, Util.getInstance().progressDownloadSF2);
        File sf2 = new File(midis(), "fluidr3gm2_2.SF2/fluidr3gm2_2.SF2");
        assertEquals(new File(SOUNDFONT).length(), sf2.length());
        assertFalse(new File(midis(), "fluidr3gm2_2.SF2.zip").exists());
    }

    /** A zip in midis of one entry, the soundfont's name, holding text. */
    private static File zip(String text) throws Exception {
        File zip = new File(midis(), "fluidr3gm2_2.SF2.zip");
        // Closing the stream writes the zip's central directory; without it the app could not read
        // the entry.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("fluidr3gm2_2.SF2"));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }

    @Test
    public void aSoundfontZipOfFullSizeIsUnzippedAndASmallerOneIsDownloadedAgain() throws Exception {
        player(0);
        Host host = new Host().network("wifi");
        File sf2 = new File(midis(), "fluidr3gm2_2.SF2/fluidr3gm2_2.SF2");
        // 128731 KB or more: the zip on the device is complete, so it is unzipped as it is.
        try (RandomAccessFile padded = new RandomAccessFile(zip("kept"), "rw")) {
            // Padding sets the length to the size threshold, 128731 × 1024 = 131,820,544 bytes. A
            // zip of at least that size is unzipped as it is.
            padded.setLength(128731L * 1024);
        }
        Util.getInstance().startDownloadSF2();
        // No download ran, progress stays -1, and the unzipped file holds the 4 bytes of "kept".
        assertEquals(-1, Util.getInstance().progressDownloadSF2);
        assertEquals(4, sf2.length());

        assertTrue(sf2.delete() && sf2.getParentFile().delete());
        // A small zip, the bytes of "partial", counts as incomplete, so the soundfont is
        // downloaded again in full.
        zip("partial");
        Util.getInstance().startDownloadSF2();
        until(host, () -> Util.getInstance().progressDownloadSF2 == 100);
        assertEquals(new File(SOUNDFONT).length(), sf2.length());
    }

    @Test
    public void getSongsKeepsTheSongsBeforeABrokenOne() throws Exception {
        // Each song has the six fields that GetSongs reads; the price is filled in per song so
        // that one of them can break.
        String song = "{\"songs\": [{\"id\": \"%s\", \"title\": \"T%s\", \"artist\": \"A\", \"midi\": \"m.mid\", "
                + "\"price\": %s, \"chords_summary\": [{\"chord\": \"Bb\"}, {\"chord\": \"Am\"}]}]}";
        // The second song's price is the string "free", so parsing stops there. Only the first
        // song comes back, and the third, with price 0, is dropped as well.
        byte[] body = ("[" + String.format(song, "1", "1", "20") + ", " + String.format(song, "2", "2", "\"free\"")
                + ", " + String.format(song, "3", "3", "0") + "]").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back through getAddress() for the service
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String service = Util.SERVICE_URL;
        // Pointing the static service URL at the local server is undone in finally, so a failing
        // test cannot leak it to later tests.
        Util.SERVICE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        List<List<Song>> result = new ArrayList<>();
        try {
            Util.getInstance().listenerGetSongs = result::add;
            new GetSongs().execute();
            // A bare Host is used only to run the looper while GetSongs delivers its result to the
            // listener.
            until(new Host(), () -> !result.isEmpty());
        } finally {
            Util.SERVICE_URL = service;
            server.stop(0);
        }
        assertEquals(1, result.get(0).size());
        Song first = result.get(0).get(0);
        assertEquals(Arrays.asList("1", "T1", "A", "m.mid", 20), Arrays.asList(first.getId(), first.getTitle(), first.getArtist(), first.getMidi(), first.getPrice()));
        List<String> chords = new ArrayList<>();
        for (Chord chord : first.getChords()) chords.add(chord.getChord());
        assertEquals(Arrays.asList("Bb", "Am"), chords);
    }

    @Test
    public void aFailedSoundfontDownloadUnzipsNothingLeftFromAnEarlierOne() throws Exception {
        player(0);
        Host host = new Host().network("wifi");
        zip("partial");
        String url = Util.SF2_URL;
        // The changed URL makes the download fail; progress still reaches 100. The leftover
        // partial zip must then not be unzipped, so no soundfont exists afterwards.
        Util.SF2_URL = url + ".missing";
        try {
            Util.getInstance().startDownloadSF2();
            until(host, () -> Util.getInstance().progressDownloadSF2 == 100);
        } finally {
            Util.SF2_URL = url;
        }
        assertFalse(Util.getInstance().existsSF2());
    }

    /** Another screen covers the current one (a dialog, the home screen) until the returned call. */
    private static Runnable cover(Host host) {
        // Starting another screen pauses the current one; finishing that screen later resumes it,
        // like a dialog or the home screen.
        host.current().startActivity(new Intent(host.current(), CreditsActivity.class));
        host.settle();
        return () -> {
            host.current().finish();
            host.settle();
        };
    }

    @Test
    public void theUnlockScreenAsksAgainAfterADenialAndRunsOneCaptureOnlyWhileItShowsKeepingItsProgress() {
        player(0);
        Host host = tapSong(songs(), "Hello Goodbye");
        UnlockSongActivity unlock = (UnlockSongActivity) host.current();
        String mic = android.Manifest.permission.RECORD_AUDIO;
        host.permission(mic, false);
        // Once a denial has been made with a rationale to show, resuming must ask for the
        // microphone again; a new last-requested permission object proves the screen asked again.
        shadowOf(unlock.getPackageManager()).setShouldShowRequestPermissionRationale(mic, true);
        Object denied = shadowOf(unlock).getLastRequestedPermission();
        cover(host).run();
        assertTrue(denied != shadowOf(unlock).getLastRequestedPermission());

        // Allowed in the dialog, whose answer comes just before the screen resumes.
        java.util.Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        Runnable dialog = cover(host);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(mic);
        // The permission result is delivered while the dialog still covers the screen, before it
        // resumes, as on a device.
        unlock.onRequestPermissionsResult(987, new String[]{mic}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        dialog.run();
        // Exactly one capture runs after the grant, not one from the result and another from
        // resuming.
        assertEquals(1, Host.capturing(earlier));
        hear(host, 53, 57, 60);
        until(host, () -> unlock.actualChord == 1);
        // Silence from here on, so nothing heard moves the progress while the screen is covered.
        hear(host);

        Runnable home = cover(host);
        host.waitFor(600);
        assertEquals(0, Host.capturing(earlier));
        home.run();
        // After covering and resuming, the first chord card stays fully lit, so the unlock
        // progress survived the pause.
        assertEquals(1f, unlock.chords.get(0).getAlpha(), 0f);
        assertEquals(1, Host.capturing(earlier));
        host.back().waitFor(600);
        assertEquals(0, Host.capturing(earlier));
    }

    @Test
    public void aSongScreenLoadsOnceShowsPlayingAfterSpeedOrSeekFollowsItsChordsAndReleasesThePlayerOnBack() {
        player(0);
        Storage.getInstance().saveSongsUnlocked(Util.context, new ArrayList<>(Collections.singletonList("2")));
        Host host = songs();
        File file = new File(midis(), "here_comes_the_sun.mid.midi");
        until(host, file::exists);
        host.waitFor(500);
        SongActivity song = (SongActivity) host.tap("Here Comes The Sun").current();
        until(host, () -> song.findViewById(R.id.btnPlay).isShown());
        // Three instrument tracks: the fourth button is faded and does nothing.
        host.tap("btnTrack4");
        cover(host).run();
        host.waitFor(1000);
        // After pausing and resuming, the strip still holds six cards and three tracks are active,
        // so the song was loaded only once.
        assertEquals(6, ((ViewGroup) song.findViewById(R.id.contentScrollNotes)).getChildCount());
        assertEquals(3, song.activesTracks.size());

        // Paused, a speed or a seek plays on, and the play button shows it.
        host.tap("btnSlow").tap("btnNormal").tap("seekBar").waitFor(400);
        assertTrue(song.processorNotes.isRunning() && song.btnPlay.isSelected());
        host.waitFor(2500);
        // The card lit is the chord sounding now.
        int lit = song.lastChord - 1;
        // The lit card's time span contains the current position, so the card follows the chord
        // sounding now.
        assertTrue(song.notes.get(lit).getFrom() <= song.lastMs && song.lastMs < song.notes.get(lit).getTo());
        host.back();
        assertFalse(song.processorNotes.isRunning());
        // Leaving the screen stops the note processor and closes the synth.
        assertFalse(song.synth.isOpen());
    }

    @Test
    public void aSongLastsAsItsLongestTrackAndOneThatFailsToLoadIgnoresTheSpeedButtons() throws Exception {
        player(0);
        Chord f = new Chord();
        f.setChord("F");
        Song song = new Song();
        song.setTitle("Short");
        song.setArtist("A");
        // The file for "missing.mid" does not exist, so loading fails; tapping btnSlow afterwards
        // must not throw.
        song.setMidi("missing.mid");
        song.setChords(new ArrayList<>(Collections.singletonList(f)));
        Util.getInstance().songSelected = song;
        Host host = new Host().launch(SongActivity.class, new Intent()).waitFor(500);
        host.tap("btnSlow");

        // The chords' track lasts a bar, the guitar's after it a beat.
        javax.sound.midi.Sequence midi = new javax.sound.midi.Sequence(javax.sound.midi.Sequence.PPQ, 480);
        // A tempo meta event (type 0x51) at tick 0 sets the tempo for the whole sequence.
        midi.createTrack().add(new javax.sound.midi.MidiEvent(new javax.sound.midi.MetaMessage(0x51, new byte[]{7, (byte) 0xA1, 32}, 3), 0));
        for (String name : new String[]{"NOTAS", "GUITAR"}) {
            javax.sound.midi.Track track = midi.createTrack();
            track.add(new javax.sound.midi.MidiEvent(new javax.sound.midi.MetaMessage(3, name.getBytes(StandardCharsets.US_ASCII), name.length()), 0));
            track.add(new javax.sound.midi.MidiEvent(new javax.sound.midi.ShortMessage(0x90, 0, 53, 100), 0));
            // NOTAS ends at tick 1920, four beats at 480 ticks each, and GUITAR ends at 480. The
            // asserted 2000 ms follows the longer NOTAS track, not the first one to end.
            track.add(new javax.sound.midi.MidiEvent(new javax.sound.midi.ShortMessage(0x80, 0, 53, 0), name.equals("NOTAS") ? 1920 : 480));
        }
        // Type 1 keeps the three tracks separate; the name follows the app's "midi name + .midi"
        // pattern under midis.
        javax.sound.midi.MidiSystem.write(midi, 1, new File(midis(), "short.mid.midi"));
        song.setMidi("short.mid");
        host.launch(SongActivity.class, new Intent());
        until(host, () -> host.current().findViewById(R.id.btnPlay).isShown());
        assertEquals(2000, song.getDuration(), 1);
    }

    @Test
    public void theSongListArrivingAfterItsScreenClosedIsKept() {
        player(0);
        // With the network off, the list never arrives by itself. Going back closes the list
        // screen while its listener stays registered.
        Util.getInstance().setDevice(Util.context);
        // Offline, so the list comes only when this test hands it over.
        Host host = new Host().network("off").launch(CreditsActivity.class, new Intent())
                .launch(SongsActivity.class, new Intent()).back();
        ArrayList<Song> list = new ArrayList<>();
        Util.getInstance().listenerGetSongs.listResult(list);
        // A list handed over after the screen closed is still stored as the same object in Util.
        assertTrue(list == Util.getInstance().listSongs);
    }
}
