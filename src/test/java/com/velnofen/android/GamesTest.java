package com.velnofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnofen.android.audio.CaptureThread;
import com.velnofen.android.classes.AchievementsStats;
import com.velnofen.android.classes.ChordData;
import com.velnofen.android.classes.NoteMelody;
import com.velnofen.android.classes.User;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;
import com.velnofen.android.util.UtilTuner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The games (jobs 18-21) played through their screens: Dueling guitars by taps and by microphone,
 * Follow the melody through a melody with pauses, Complete the chord with right and wrong
 * chords, and the drummer's tempo.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesTest {

    /** A tone for each note name the tuner gives, off the nominal pitch so Yin reads steady whole hertz. */
    private static final Map<String, Double> HZ = new HashMap<>();
    static {
        String[] names = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "Bb", "B"};
        double[] hz = {261.4, 277.4, 293.4, 311.4, 329.4, 174.4, 185.4, 196.4, 207.4, 220.4, 233.4, 246.4};
        for (int i = 0; i < names.length; i++) HZ.put(names[i], hz[i]);
    }

    private Host host;

    /** Opens the game for a new active player dressed as the character's defaults. */
    private <T extends Activity> T open(Class<T> game) {
        User user = Host.user("player1", "Ana");
        Storage.getInstance().saveUser(Util.context, user);
        host = new Host().launch(game, new Intent());
        return game.cast(host.current());
    }

    /** Util is a singleton that outlives a test: its players belong to the previous one. */
    @Before
    public void freshProcess() {
        Util.getInstance().mpBackground = null;
        Util.getInstance().player = null;
    }

    @After
    public void stopCapture() throws Exception {
        if (host != null && host.current() instanceof GameDuelingGuitarsActivity) {
            Field f = GameDuelingGuitarsActivity.class.getDeclaredField("mCapture");
            f.setAccessible(true);
            if (f.get(host.current()) != null) ((CaptureThread) f.get(host.current())).setRunning(false);
        }
    }

    /**
     * Runs the screen until done holds, for at most ms of its clock: in real time where the
     * microphone's thread takes part, else on the main looper's clock alone.
     */
    private void until(BooleanSupplier done, long ms, boolean realTime) {
        for (long t = 0; !done.getAsBoolean(); t += 20) {
            assertTrue("not reached within " + ms + " ms on " + host.current() + ": " + host.texts(), t < ms);
            if (realTime) {
                host.waitFor(20);
            } else {
                idle(20);
            }
        }
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        host.settle();
    }

    private void until(BooleanSupplier done, long ms) {
        until(done, ms, false);
    }

    private boolean shown(String id) {
        View view = host.current().findViewById(
                host.current().getResources().getIdentifier(id, "id", host.current().getPackageName()));
        return view != null && view.isShown();
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private static String button(int number) {
        return String.format("btnNote%02d", number);
    }

    private static boolean nextChordShown(Activity game) {
        return ((ViewGroup) game.findViewById(R.id.contentNextChord)).getChildCount() > 0;
    }

    private static int coins() {
        return Storage.getInstance().getActiveUser(Util.context).getTotalCoins();
    }

    private static AchievementsStats stats() {
        return Storage.getInstance().getAchievementsStats(Util.context);
    }

    @Test
    public void duelingGuitarsByTapsReachesLevelsThenAWrongTapEndsTheGame() {
        final GameDuelingGuitarsActivity game = open(GameDuelingGuitarsActivity.class);
        Storage.getInstance().saveScoreFollowTheMelody(game, 99);
        assertTrue(host.texts().contains(game.getString(R.string.GAME_DUELING_GUITARS)));
        host.tap("btnStart");
        int before = 0;
        for (int round = 1; round <= 3; round++) {
            // The sequence plays, then all buttons show for the player's turn.
            until(() -> game.enableClick && shown("btnNote15"), 20000);
            assertEquals(round, game.notes.size());
            before = coins();
            for (int note : new ArrayList<>(game.notes)) {
                until(() -> game.enableClick, 1000);
                host.tap(button(note));
            }
        }
        // Three notes repeated: level 2 shows and credits its 50 coins besides one coin a note.
        until(() -> host.texts().contains(game.getString(R.string.LEVEL_) + " 02!"), 1000);
        assertTrue(host.texts().contains("+50"));
        assertEquals(before + 3 + 50, coins());

        until(() -> game.enableClick && shown("btnNote15") && game.notes.size() == 4, 20000);
        host.tap(button(game.notes.get(0) == 4 ? 5 : 4));
        assertTrue(host.texts().contains("Play again"));
        assertEquals(3, Storage.getInstance().getScoreDuelingGuitars(game));
        assertEquals(99, Storage.getInstance().getScoreFollowTheMelody(game));
        assertEquals(1, stats().getPlayDuelingGuitar());

        host.tap("btnStart");
        assertEquals(2, stats().getPlayDuelingGuitar());
        until(() -> game.enableClick && shown("btnNote15"), 20000);
        assertEquals(1, game.notes.size());
    }

    @Test
    public void duelingGuitarsByMicrophoneHearsEachNoteOfTheSequence() {
        final GameDuelingGuitarsActivity game = open(GameDuelingGuitarsActivity.class);
        // The start popup covers the mode switch: it is switched on during a first game by taps,
        // which a wrong tap ends; its retry then starts the game in microphone mode.
        host.tap("btnStart");
        until(() -> game.enableClick && shown("btnNote15"), 20000);
        host.tap("switchGameMode");
        assertTrue(game.switchGameMode.isChecked());
        host.tap(button(game.notes.get(0) == 4 ? 5 : 4));
        host.tap("btnStart");
        host.permission("android.permission.RECORD_AUDIO", true);
        for (int round = 1; round <= 2; round++) {
            final int size = round;
            until(() -> game.notes.size() == size, 10000, true);
            for (int i = 0; i < size; i++) {
                int note = game.notes.get(i);
                assertTrue("button " + note + " is not in this game", note >= 4 && note <= 15);
                final int expected = coins() + 2;
                host.microphone(HZ.get(game.getNoteByButtonNro(note)));
                // Each note heard pays two coins in microphone mode.
                until(() -> coins() == expected, 15000, true);
            }
        }
        assertEquals(2, game.score);
        until(() -> game.notes.size() == 3 && !shown("contentYourTurn"), 5000, true);
        assertTrue(game.notes.get(2) >= 4 && game.notes.get(2) <= 15);
        // The third round plays through to the player's turn.
        until(() -> shown("contentYourTurn"), 10000, true);
    }

    @Test
    public void followTheMelodyPlaysHappyBirthdayThroughItsPauses() {
        final GameFollowTheMelodyActivity game = open(GameFollowTheMelodyActivity.class);
        Storage.getInstance().saveScoreDuelingGuitars(game, 99);
        until(() -> host.texts().contains(game.getString(R.string.MELODY_Happy_Birthday)), 2000);
        ListView melodies = (ListView) host.find("listView");
        int i = 0;
        for (int title : new int[]{R.string.MELODY_Happy_Birthday, R.string.MELODY_Ode_to_Joy,
                R.string.MELODY_Oh_Susana, R.string.MELODY_Minuet_G_Bach, R.string.MELODY_Twinckle,
                R.string.MELODY_You_Are_My_Sunshine}) {
            assertEquals(game.getString(title), melodies.getItemAtPosition(i++));
        }
        assertEquals(6, melodies.getCount());
        host.tap(game.getString(R.string.MELODY_Happy_Birthday));
        assertEquals(1, stats().getPlayFollowTheMelody());
        assertEquals(0, stats().getPlayDuelingGuitar());

        String completed = game.getString(R.string.MELODY_COMPLETED);
        int rounds = 0;
        int before = 0;
        while (!host.texts().contains(completed)) {
            until(() -> host.texts().contains(completed)
                    || !game.gameNotes.isEmpty() && shown("btnNote01") && shown("btnNote27"), 60000);
            if (host.texts().contains(completed)) break;
            rounds++;
            before = coins();
            for (NoteMelody note : new ArrayList<>(game.gameNotes)) host.tap(button(note.getNoteButton()));
            until(() -> game.gameNotes.isEmpty() || host.texts().contains("Play again"), 1000);
            assertFalse(host.texts().contains("Play again"));
        }
        // 29 entries, 3 of them pauses: 29 rounds, each repeated note paying a coin and the
        // completed melody 200.
        assertEquals(29, rounds);
        assertEquals(29, game.score);
        assertTrue(host.texts().contains("+200"));
        int lastRound = 0;
        for (NoteMelody note : game.melodyToPlay) if (note.getNoteButton() != 0) lastRound++;
        assertEquals(before + lastRound + 200, coins());
        assertEquals(29, Storage.getInstance().getScoreFollowTheMelody(game));
        assertEquals(99, Storage.getInstance().getScoreDuelingGuitars(game));

        // Every button's note is one the tuner names, so each can be matched by microphone.
        Set<String> heard = new HashSet<>();
        for (float hz = 130; hz < 262; hz += 1) heard.add(UtilTuner.getInstance().getNote(hz));
        for (int n = 1; n <= 27; n++) assertTrue(button(n), heard.contains(game.getNoteByButtonNro(n)));
    }

    @Test
    public void completeTheChordScoresRightChordsToALevelAndEndsOnAWrongOne() {
        final GameCompleteTheChordActivity game = open(GameCompleteTheChordActivity.class);
        Storage.getInstance().saveScoreDuelingGuitars(game, 99);
        Storage.getInstance().saveScoreFollowTheMelody(game, 99);
        assertTrue(host.texts().contains(game.getString(R.string.GAME_COMPLETE_THE_CHORD)));
        host.tap("btnStart");
        assertEquals(1, stats().getPlayCompleteTheChord());
        assertEquals(0, stats().getPlayDuelingGuitar());

        int coins = coins();
        // Level 1 holds 8 chords and play starts at its second: 7 right chords finish it.
        for (int i = 1; i <= 7; i++) {
            until(() -> nextChordShown(game), 10000);
            ChordData chord = game.currentLevel.get(
                    Storage.getInstance().getCompleteTheChord(game).getCurrentChord());
            // note1 goes on string 3, note2 on string 2, note3 on string 1; frets 1-3 are the open
            // strings, picked already.
            for (int note : new int[]{chord.getNote1(), chord.getNote2(), chord.getNote3()}) {
                if (note > 3) host.tap(button(note));
            }
            host.tap("contentStrump");
            assertEquals(Util.getInstance().getScoreString(game, 7 * i), text("txtValueScoreGame"));
            // Three coins a right chord, then the next chord.
            until(() -> !nextChordShown(game), 2000);
        }
        assertTrue(host.texts().contains(game.getString(R.string.LEVEL_) + " 01!"));
        assertTrue(host.texts().contains("+200"));
        assertEquals(coins + 7 * 3 + 200, coins());
        assertEquals(2, Storage.getInstance().getCompleteTheChord(game).getCurrentLevelIndex());
        assertEquals(0, Storage.getInstance().getCompleteTheChord(game).getCurrentChord());
        assertEquals(49, Storage.getInstance().getScoreCompleteTheChord(game));
        assertEquals(99, Storage.getInstance().getScoreFollowTheMelody(game));

        // A white fret that is not the chord's note on its string makes the chord wrong.
        until(() -> nextChordShown(game), 10000);
        idle(40); // the white frets of the string left to complete show a moment after the chord
        ChordData chord = game.currentLevel.get(0);
        int wrong = 4;
        while (!shown(button(wrong)) || wrong == (wrong % 3 == 1 ? chord.getNote1()
                : wrong % 3 == 2 ? chord.getNote2() : chord.getNote3())) {
            assertTrue("no wrong fret shown", ++wrong <= 27);
        }
        host.tap(button(wrong));
        host.tap("contentStrump");
        assertTrue(host.texts().contains("Play again"));
        assertEquals(49, Storage.getInstance().getScoreCompleteTheChord(game));
        // The next start popup shows that high score.
        host.launch(GameCompleteTheChordActivity.class, new Intent());
        assertTrue(host.texts().contains(Util.getInstance().getHighScoreString(game, 49)));
    }

    @Test
    public void drummerKeepsItsTempoBetween80And180() {
        final DrummerActivity drummer = open(DrummerActivity.class);
        host.tap("btnPlay");
        assertTrue(drummer.player.isPlaying());
        for (int i = 0; i < 4; i++) host.tap("btnMinus");
        assertEquals("80", text("txtBps"));
        assertFalse(shown("btnMinus"));
        assertEquals(2, drummer.speedActual);
        assertTrue(drummer.player.isPlaying());
        for (int i = 0; i < 10; i++) host.tap("btnPlus");
        assertEquals("180", text("txtBps"));
        assertFalse(shown("btnPlus"));
        assertTrue(shown("btnMinus"));
        assertEquals(7, drummer.speedActual);
        host.tap("btnMid");
        assertEquals("120", text("txtBps"));
        assertEquals(4, drummer.speedActual);
        assertTrue(shown("btnMinus") && shown("btnPlus"));
        host.tap("btnSlow");
        assertEquals("80", text("txtBps"));
        host.tap("btnFast");
        assertEquals("180", text("txtBps"));
        assertTrue(drummer.player.isPlaying());
        host.tap("btnPlay");
        assertFalse(drummer.player.isPlaying());
        host.tap("btnPlay");
        host.tap("btnTuner");
        assertFalse(drummer.player.isPlaying());
        assertTrue(host.current() instanceof TunnerActivity);
    }

    /** Opens the games list and from it the game, so that leaving the game destroys it. */
    private <T extends Activity> T openFromList(Class<T> game, String title) {
        open(GamesActivity.class);
        host.tap(title);
        return game.cast(host.current());
    }

    /** The screen goes to the background and comes back, as after the home button. */
    private void pauseAndResume(Activity screen) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnResume(screen);
        host.settle();
    }

    private void pickFirstMelody() {
        ListView melodies = (ListView) host.find("listView");
        melodies.performItemClick(melodies.getChildAt(0), 0, 0);
        host.settle();
    }

    private static CaptureThread capture(Activity game) throws Exception {
        Field f = game.getClass().getDeclaredField("mCapture");
        f.setAccessible(true);
        return (CaptureThread) f.get(game);
    }

    private static void assertStops(Thread thread) throws InterruptedException {
        thread.join(5000);
        assertFalse("the microphone still records", thread.isAlive());
    }

    @Test
    public void drummerReleasesThePlayerItReplacesAndTheOneItLeaves() {
        open(CreditsActivity.class);
        DrummerActivity drummer = (DrummerActivity) host.launch(DrummerActivity.class, new Intent()).current();
        android.media.MediaPlayer first = drummer.player;
        host.tap("btnPlay");
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(first).getState());
        android.media.MediaPlayer last = drummer.player;
        host.tap("btnBack");
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    @Test
    public void completeTheChordJudgesAChordOnceAndStartsTheNextLevelAtItsFirstChord() {
        open(GameCompleteTheChordActivity.class);
        // The last chord of level 1 is next.
        com.velnofen.android.classes.CompleteTheChord saved = Storage.getInstance().getCompleteTheChord(Util.context);
        saved.setCurrentChord(7);
        Storage.getInstance().saveCompleteTheChord(Util.context, saved);
        final GameCompleteTheChordActivity game = (GameCompleteTheChordActivity) host
                .launch(GameCompleteTheChordActivity.class, new Intent()).current();
        host.tap("btnStart");
        int coins = coins();
        for (String name : new String[]{"F#m", "Gm"}) {
            until(() -> nextChordShown(game), 10000);
            ChordData chord = game.currentLevel.get(Storage.getInstance().getCompleteTheChord(game).getCurrentChord());
            assertEquals(name, chord.getChord());
            for (int note : new int[]{chord.getNote1(), chord.getNote2(), chord.getNote3()}) host.tap(button(note));
            // A second strum at once scores nothing more.
            host.tap("contentStrump");
            host.tap("contentStrump");
            until(() -> !nextChordShown(game), 2000);
        }
        // Level 1 scores 7 a chord, level 2 14.
        assertEquals(Util.getInstance().getScoreString(game, 21), text("txtValueScoreGame"));
        assertEquals(coins + 2 * 3 + 200, coins());
        assertEquals(21, stats().getCompleteTheChordPoints());
    }

    @Test
    public void followTheMelodyIgnoresTapsDuringPlaybackAndRestartsAMelodyPickedAgain() {
        final GameFollowTheMelodyActivity game = open(GameFollowTheMelodyActivity.class);
        until(() -> host.texts().contains(game.getString(R.string.MELODY_Happy_Birthday)), 2000);
        host.tap(game.getString(R.string.MELODY_Happy_Birthday));
        // Happy Birthday opens with buttons 5, 5 and 11.
        until(() -> game.enableClick && shown("btnNote27"), 10000);
        host.tap(button(5));
        // The next playback flashes button 5 first: a tap on it then is no answer.
        until(() -> game.gameNotes.size() == 1 && shown(button(5)), 5000);
        int coins = coins();
        host.tap(button(5));
        assertEquals(1, game.score);
        assertEquals(coins, coins());
        until(() -> game.enableClick && game.gameNotes.size() == 2 && shown("btnNote27"), 10000);
        host.tap(button(5));
        host.tap(button(5));
        assertEquals(2, game.score);
        assertEquals(2, stats().getFollowTheMelodyPoints());

        // Back on the screen mid-game, the list opens again: the melody picked starts over.
        until(() -> game.enableClick && game.gameNotes.size() == 3 && shown("btnNote27"), 10000);
        pauseAndResume(game);
        pickFirstMelody();
        until(() -> !game.enableClick, 2000);
        until(() -> game.enableClick && shown("btnNote27"), 10000);
        assertEquals(1, game.gameNotes.size());
        host.tap(button(5));
        until(() -> game.enableClick && game.gameNotes.size() > 1 && shown("btnNote27"), 10000);
        assertEquals(2, game.gameNotes.size());
    }

    @Test
    public void followTheMelodyStopsItsMicrophoneForANewGameAndOnLeaving() throws Exception {
        final GameFollowTheMelodyActivity game = openFromList(GameFollowTheMelodyActivity.class, "Follow the melody");
        until(() -> host.texts().contains(game.getString(R.string.MELODY_Happy_Birthday)), 2000);
        host.tap(game.getString(R.string.MELODY_Happy_Birthday));
        host.tap("switchGameMode");
        // The list that opens again on return starts the next game, by microphone.
        pauseAndResume(game);
        pickFirstMelody();
        host.permission("android.permission.RECORD_AUDIO", true);
        CaptureThread first = capture(game);
        assertTrue(first.isAlive());
        pauseAndResume(game);
        pickFirstMelody();
        assertStops(first);
        CaptureThread second = capture(game);
        host.tap("btnBack");
        assertTrue(host.current() instanceof GamesActivity);
        assertStops(second);
    }

    @Test
    public void duelingGuitarsByMicrophoneForgivesAWrongNoteMendedInTime() throws Exception {
        final GameDuelingGuitarsActivity game = openFromList(GameDuelingGuitarsActivity.class, "Dueling guitars");
        host.tap("btnStart");
        until(() -> game.enableClick && shown("btnNote15"), 20000);
        host.tap("switchGameMode");
        host.tap(button(game.notes.get(0) == 4 ? 5 : 4));
        host.tap("btnStart");
        host.permission("android.permission.RECORD_AUDIO", true);
        CaptureThread first = capture(game);
        until(() -> game.notes.size() == 1 && shown("contentYourTurn"), 10000, true);
        String right = game.getNoteByButtonNro(game.notes.get(0));
        String wrong = right.equals("E") ? "F" : "E";
        // A wrong note opens a second's grace; the right note heard within it goes on.
        host.microphone(HZ.get(wrong));
        until(() -> !game.notesToCheck.isEmpty(), 10000, true);
        final int expected = coins() + 2;
        host.microphone(HZ.get(right));
        // The looper's clock stands still meanwhile, so the grace cannot run out on a slow machine.
        for (long t = 0; !game.notesToCheck.isEmpty(); t += 20) {
            assertTrue("the right note was not heard during the grace", t < 10000);
            Thread.sleep(20);
            host.settle();
        }
        until(() -> coins() == expected, 3000, true);
        assertFalse(host.texts().contains("Play again"));

        // A wrong note held through the grace ends the game; its point is counted once.
        host.microphone(HZ.get(wrong));
        until(() -> host.texts().contains("Play again"), 15000, true);
        assertEquals(1, stats().getDuelingGuitarPoints());
        host.tap("btnStart");
        assertStops(first);
        CaptureThread second = capture(game);
        host.tap("btnBack");
        assertStops(second);
    }
}
