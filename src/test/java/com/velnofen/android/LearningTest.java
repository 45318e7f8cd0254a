/*
 * Drives the learning screens through Host, which launches activities, taps views by id, switches
 * the network and feeds the microphone, then checks what the screens show and store. Most tests
 * first call player() to save an active user and empty the achievements list. They then launch a
 * screen and poll with until() for results that arrive asynchronously, such as fetched lists or
 * detected chords. Shared state lives in the Util singleton and in Storage, which the tests read
 * directly for credited tasks, coins, achievements and the selected chord. The parser test points
 * Util.SERVICE_URL at a local HttpServer and restores it in finally, and any capture thread still
 * running is stopped after each test.
 */
package com.velnofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.velnofen.android.asyncs.GetHallOfFame;
import com.velnofen.android.asyncs.GetLessons;
import com.velnofen.android.audio.CaptureThread;
import com.velnofen.android.classes.Achievement;
import com.velnofen.android.classes.DailyTask;
import com.velnofen.android.classes.HallOfFame;
import com.velnofen.android.classes.Lesson;
import com.velnofen.android.classes.User;
import com.velnofen.android.listeners.UpdateTuner;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;
import com.velnofen.android.util.UtilTasks;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Learning (jobs 11-14): lessons listed from the stand-in server and one watched, the chord
 * library's cards and lesson button, a chord practised by microphone, the hall of fame; and the
 * rules they rest on: the server lists parsed with a missing field, a chord named from its tones.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearningTest {

    /**
     * Each test assigns this before calling until(), because until() reports the host's current
     * screen and its texts when it gives up.
     */
    private Host host;

    /** Saves a new active player dressed as the character's defaults (a 3-string guitar). */
    private static void player() {
        User user = Host.user("ana", "Ana");
        Storage.getInstance().saveUser(Util.context, user);
        // The achievements list sits on the Util singleton and outlives a test, so it is emptied
        // here; earned() then sees only what the running test triggered.
        Util.getInstance().listAchievementsToShow.clear();
    }

    /** Stops any capture thread a test leaves running. */
    @After
    public void stopCapture() {
        // Every live thread is scanned because the test holds no reference to the CaptureThreads a
        // practice screen starts; each one found has its running flag cleared.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof CaptureThread) ((CaptureThread) thread).setRunning(false);
        }
    }

    /**
     * Checks done, waiting 20 ms through host.waitFor between checks, and counts the time waited
     * in t. With ms of 10000 the assertion fails on the 501st check, after 500 waits, and its
     * message names the current screen and its texts.
     */
    private void until(BooleanSupplier done, long ms) {
        for (long t = 0; !done.getAsBoolean(); t += 20) {
            assertTrue("not reached within " + ms + " ms on " + host.current() + ": " + host.texts(), t < ms);
            host.waitFor(20);
        }
    }

    /** A click as the app's listener gets it (Host's tap does not reach buttons inside a ScrollView). */
    private void click(View view) {
        // performClick calls the view's click listener directly, and settle() follows so that any
        // screen change the click causes is in place before the next assertion.
        view.performClick();
        host.settle();
    }

    /**
     * Searches the achievements queued on the Util singleton for display; since player() empties
     * that queue, a match means this test's own actions earned the achievement.
     */
    private static boolean earned(String id) {
        for (Achievement achievement : Util.getInstance().listAchievementsToShow) {
            if (achievement.getId().equals(id)) return true;
        }
        return false;
    }

    /** Root, third (3 semitones minor, 4 major) and fifth of a chord, from the root's MIDI note. */
    private static double[] triad(int root, boolean minor) {
        // Semitone offsets from the root: 0, then 3 for a minor or 4 for a major third, then 7 for
        // the fifth.
        int[] steps = {0, minor ? 3 : 4, 7};
        double[] hz = new double[3];
        // Equal temperament with MIDI note 69 at 440 Hz: for root 58 major, the notes 58, 62 and
        // 65 give about 233.1, 293.7 and 349.2 Hz.
        for (int i = 0; i < 3; i++) hz[i] = 440 * Math.pow(2, (root + steps[i] - 69) / 12.0);
        return hz;
    }

    @Test
    public void lessonsComeFromTheServerAndALessonPlaysItsVideoAndCountsAsWatched() {
        player();
        host = new Host().launch();
        until(() -> host.current() instanceof MainActivity, 10000);
        // The network goes off before the lessons button is clicked, so the first fetch fails and
        // the screen shows its no-connection message with Retry.
        host.network("off");
        click(((MainActivity) host.current()).imgLessons);
        LessonsActivity lessons = (LessonsActivity) host.current();
        assertTrue(host.texts().containsAll(Arrays.asList("No internet connection.", "Retry")));
        // With mobile data back, tapping btnRight must fetch again, since the list then fills with
        // four cards and Retry disappears.
        host.network("mobile").tap("btnRight");
        until(() -> lessons.viewContentVideos.getChildCount() == 4, 10000);
        assertFalse(host.texts().contains("Retry"));
        assertTrue(host.texts().containsAll(Arrays.asList("Hold Your Guitar", "How to sit and hold the guitar",
                "Your First Chord", "Play the A chord", "Strumming", "Changing Chords")));
        // The second card is the one the lesson screen below shows as Your First Chord; its image
        // is awaited so the card is complete before its button is clicked.
        View card = lessons.viewContentVideos.getChildAt(1);
        until(() -> ((ImageView) card.findViewById(R.id.imgLesson)).getDrawable() != null, 10000);

        click(card.findViewById(R.id.btnLesson));
        assertEquals(LessonActivity.class, host.current().getClass());
        assertTrue(host.texts().containsAll(Arrays.asList("Your First Chord",
                "Press the strings just behind the frets with your fingertips and strum all the strings.")));
        ViewGroup player = (ViewGroup) host.find("andExoPlayerView");
        // The first child of the player view is the VideoView, whose URI must be LESSONS_URL
        // followed by the lesson's video file name.
        assertEquals(Util.LESSONS_URL + "first_chord.mp4", shadowOf((VideoView) player.getChildAt(0)).getVideoURIString());
        View content = host.find("contentLesson");
        // The width before fullscreen is kept so that a second tap on the same button can be
        // checked to restore it exactly.
        int width = content.getLayoutParams().width;
        host.tap("exo_enter_fullscreen");
        assertEquals(host.current().getResources().getDisplayMetrics().widthPixels, content.getLayoutParams().width);
        host.tap("exo_enter_fullscreen");
        assertEquals(width, content.getLayoutParams().width);

        // Watched for 2 s: counted, and the first lesson's achievement earned, not all four's.
        host.waitFor(2100);
        // The stored watched list holds the lesson's key, not its displayed title.
        assertEquals(Collections.singletonList("your_first_chord"),
                Storage.getInstance().getAchievementsStats(Util.context).getLessonsWatched());
        assertTrue(earned("watch_lesson_1"));
        assertFalse(earned("watch_lesson_all"));

        // Back on the list, fetched again, each lesson shows once.
        host.tap("btnBack").waitFor(2000);
        // The same LessonsActivity instance is current again, so returning did not recreate the
        // list screen.
        assertEquals(lessons, host.current());
        assertEquals(4, lessons.viewContentVideos.getChildCount());
    }

    @Test
    public void aChordPickedShowsItsCardAndTheLessonButtonOnlyWhereAVideoIs() {
        player();
        host = new Host().launch(ChordsActivity.class, new Intent());
        ChordsActivity chords = (ChordsActivity) host.current();
        host.waitFor(100);
        // The adapter holds card drawables by position and the manager reports the top position;
        // A's card is on top when the screen opens.
        assertEquals(R.mipmap.carda, (int) chords.adapter.list.get(chords.manager.getTopPosition()));
        // Each row is a button id, the card expected on top and whether the lesson button shows.
        // The picks build on each other: after Bb, the minor button gives Bbm, and D then stays
        // minor as Dm.
        Object[][] picks = {{"btnC", R.mipmap.cardc, true}, {"btnBb", R.mipmap.cardbb, false},
                {"btnMinor", R.mipmap.cardbbm, false}, {"btnD", R.mipmap.carddm, true}};
        for (Object[] pick : picks) {
            host.tap((String) pick[0]).waitFor(100);
            assertEquals((String) pick[0], pick[1], chords.adapter.list.get(chords.manager.getTopPosition()));
            assertEquals((String) pick[0], pick[2], chords.contentBtnGoToLesson.isShown());
        }
        // The last pick, D with minor still on, is the selection the lesson button passes on.
        assertEquals("Dm", Util.getInstance().lessonChordSelected);

        host.tap("btnGoToLesson");
        assertEquals(LessonChordActivity.class, host.current().getClass());
        ViewGroup player = (ViewGroup) host.find("andExoPlayerView");
        // The chord video name joins the string count of the player's guitar, three from player(),
        // with the chord name, here Dm.
        assertEquals(Util.LESSONS_URL + "3string_Dm_CHORD.mp4", shadowOf((VideoView) player.getChildAt(0)).getVideoURIString());
        host.tap("btnBack");
        assertEquals(chords, host.current());

        host.tap("btnTuner");
        assertEquals(TunnerActivity.class, host.current().getClass());
        // The tuner is finished directly instead of through a back button, and settle() brings the
        // chord library back to the front.
        host.current().finish();
        host.settle();

        // The camera screen's back sends its chord (here G minor) back to the chord library.
        host.tap("btnPracticeCamera");
        assertEquals(GuitarAugmentActivity.class, host.current().getClass());
        // The result carries the chord's button id, its name with the minor suffix and the variant
        // flag; the chord library must read these on returning and show the G minor card.
        host.current().setResult(320, new Intent().putExtra("CURRENT_CHORD", R.id.btnG)
                .putExtra("CURRENT_CHORD_LETTER", "Gm").putExtra("CURRENT_VARIANT", false));
        host.current().finish();
        host.settle();
        host.waitFor(100);
        assertEquals(chords, host.current());
        assertEquals(R.mipmap.cardgm, (int) chords.adapter.list.get(chords.manager.getTopPosition()));
        assertEquals("Gm", Util.getInstance().lessonChordSelected);
    }

    @Test
    public void aChordPractisedIsHeardFiveTimesThenTheTaskAndAchievementAreCredited() {
        player();
        // A task checked by PRACTICE_CHORD and dated today is saved, so getTodayDailyTasks later
        // returns it and shows whether the practice completed it.
        DailyTask task = new DailyTask("Practise a chord");
        task.setCheckType(UtilTasks.CheckDailyTask.PRACTICE_CHORD);
        task.setCheckTask("PRACTICE_CHORD");
        task.setDate(new Date());
        Storage.getInstance().saveDailyTasks(Util.context, new ArrayList<>(Collections.singletonList(task)));
        host = new Host().launch(ChordsActivity.class, new Intent());
        host.tap("btnBb").tap("btnPracticeMic");
        PracticeChordActivity practice = (PracticeChordActivity) host.current();
        assertEquals("Bb", Util.getInstance().lessonChordSelected);

        // B major, a semitone off, is never counted.
        host.microphone(triad(59, false));
        // Five seconds of the wrong chord must leave actualChord at its starting 0.
        host.waitFor(5000);
        assertEquals(0, practice.actualChord);
        host.microphone(triad(58, false));
        // The fifth indicator, at index 4, turning fully opaque while listening is off marks the
        // last of the five hearings; 20 s allows for five successive detections.
        until(() -> practice.chords.get(4).getAlpha() == 1f && !practice.listening, 20000);
        // A further 2 s lets the crediting of the task, the coins and the achievement take place
        // after the last detection.
        host.waitFor(2000);
        assertEquals(4, practice.actualChord);
        assertTrue(Storage.getInstance().getTodayDailyTasks(Util.context).get(0).getChecked());
        assertEquals(100, Storage.getInstance().getActiveUser(Util.context).getTotalCoins());
        assertEquals(1, Storage.getInstance().getAchievementsStats(Util.context).getPracticeChord());
        assertTrue(earned("practice_chords_1"));
    }

    @Test
    public void hallOfFameOpensFromTheMenuAndListsEveryServerVideoTwoPerColumnAndOfflineShowsThePopup() {
        player();
        // The hall of fame is reached from MainActivity's menu rather than launched directly.
        host = new Host().launch(MainActivity.class, new Intent()).tap("btnMenu").tap("btnHallOfFame");
        HallOfFameActivity hall = (HallOfFameActivity) host.current();
        // Five videos: two columns of two and the last in a column of its own.
        until(() -> hall.viewContentVideos.getChildCount() == 3, 10000);
        for (int i = 0; i < 5; i++) {
            // Video i sits in column i / 2 at position i % 2: videos 0 and 1 in column 0, 2 and 3
            // in column 1, and video 4 alone in column 2.
            ViewGroup column = (ViewGroup) hall.viewContentVideos.getChildAt(i / 2);
            WebView video = column.getChildAt(i % 2).findViewById(R.id.webView);
            // Each WebView loads the YouTube embed URL of its server video, numbered from 1, with
            // rel=0 appended.
            assertEquals("https://www.youtube.com/embed/hall-of-fame-" + (i + 1) + "?rel=0", shadowOf(video).getLastLoadedUrl());
        }
        // A second HallOfFameActivity is launched offline; dismissing its popup with btnLeft must
        // close it and bring back the first instance.
        host.network("off").launch(HallOfFameActivity.class, new Intent());
        assertTrue(host.texts().contains("No internet connection."));
        host.tap("btnLeft");
        assertEquals(hall, host.current());
    }

    @Test
    public void lessonsAndHallOfFameAreParsedFromTheResponseSkippingMissingFields() throws Exception {
        // reply is a one-element array so the handler lambda can read the body each request should
        // return, set just before each call; bodies records each request's form body in order.
        String[] reply = new String[1];
        List<String> bodies = new ArrayList<>();
        // Port 0 lets the system choose a free port, which is read back below to build the service
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String service = Util.SERVICE_URL;
        // The handler is bound to /, so requests under /api reach it whatever path the tasks
        // append.
        Util.SERVICE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        // Listeners set by screens in earlier tests are cleared before the tasks run here.
        Util.getInstance().listenerGetLessons = null;
        Util.getInstance().listenerGetHallOfFame = null;
        try {
            // The reply is an array of groups, each with a lessons array; only the first group's
            // two lessons are expected back, and fields absent or null come back as null.
            reply[0] = "[{\"lessons\": [{\"short_desc\": \"Strumming\", \"list_desc\": \"Down and up\", \"image_path\": null,"
                    + " \"video_id\": \"strumming.mp4\"}, {\"short_desc\": \"Chords\"}]}, {\"lessons\": [{\"short_desc\": \"Other\"}]}]";
            // execute followed by get blocks until the task's result is ready; the request body
            // must carry the type passed to execute and the app's token.
            List<Lesson> lessons = new GetLessons().execute("lessons_en").get();
            assertEquals("type=lessons_en&token=" + Util.getInstance().TOKEN, bodies.get(0));
            assertEquals(2, lessons.size());
            assertEquals("Down and up", lessons.get(0).getListDescription());
            assertEquals("strumming.mp4", lessons.get(0).getVideo());
            assertNull(lessons.get(0).getImage());
            assertNull(lessons.get(0).getDescription());
            assertEquals("Chords", lessons.get(1).getTitle());
            assertNull(lessons.get(1).getVideo());

            // An entry without its video ends the list there.
            reply[0] = "[{\"video_id\": \"first\"}, {\"title\": \"no video\"}, {\"video_id\": \"third\"}]";
            List<HallOfFame> fame = new GetHallOfFame().execute("halloffame").get();
            assertEquals("type=halloffame&token=" + Util.getInstance().TOKEN, bodies.get(1));
            // Of the three entries only the first is returned, although the third has a video.
            assertEquals(1, fame.size());
            assertEquals("first", fame.get(0).getVideo());
        } finally {
            // Restored in finally so that a failed assertion cannot leave later tests pointing at
            // a stopped server.
            Util.SERVICE_URL = service;
            server.stop(0);
        }
    }

    /** The chords CaptureThread reports while the microphone hears the tones for 1.5 s. */
    private Set<String> heard(double... hz) throws Exception {
        host.microphone(hz);
        // Synchronized because updateChord is called on the capture thread while this method waits
        // on the test thread; the LinkedHashSet keeps each distinct chord once, in the order
        // heard.
        Set<String> chords = Collections.synchronizedSet(new LinkedHashSet<>());
        CaptureThread capture = new CaptureThread(new UpdateTuner() {
            @Override
            public void updateTuner(Float freq) {
            }

            @Override
            public void updateChord(String chord) {
                chords.add(chord);
            }
        });
        // In CHORD mode the chord callback is the one under test, so updateTuner is left empty.
        capture.setType(CaptureThread.Type.CHORD);
        capture.setRunning(true);
        capture.start();
        Thread.sleep(1500);
        // Clearing the flag ends the thread's loop, and join waits for it so no chord is added
        // after the set is returned.
        capture.setRunning(false);
        capture.join();
        return chords;
    }

    @Test
    public void captureNamesTheChordOfThreeTonesMajorFromMinor() throws Exception {
        host = new Host();
        // Each row is a root MIDI note, a minor flag and the one name expected: 60 is C, 57 A, 52
        // E, 58 B-flat and 54 F-sharp.
        Object[][] chords = {{60, false, "C"}, {57, true, "Am"}, {52, true, "Em"}, {58, false, "Bb"},
                {58, true, "Bbm"}, {54, true, "F#m"}};
        for (Object[] chord : chords) {
            assertEquals(Collections.singleton(chord[2]), heard(triad((int) chord[0], (boolean) chord[1])));
        }
        // With no tones given, the capture must report no chord at all.
        assertEquals(Collections.emptySet(), heard());
    }

    @Test
    public void theChordAndTheTapSoundEachReleaseThePlayerBeforeThem() {
        player();
        host = new Host().launch(ChordsActivity.class, new Intent());
        // After 1.1 s on the practice screen, its chord sound's MediaPlayer is the one held in
        // Util.player.
        host.tap("btnBb").tap("btnPracticeMic").waitFor(1100);
        android.media.MediaPlayer chord = Util.getInstance().player;
        // Tapping the notes area plays a tap sound whose player replaces Util.player; the earlier
        // player must be released by then, which Robolectric shows as state END.
        host.tap("viewContentNotes");
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(chord).getState());
        android.media.MediaPlayer again = Util.getInstance().player;
        // Leaving the screen must release the tap sound's player as well.
        host.tap("btnBack");
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(again).getState());
    }

    @Test
    public void aLessonOrChordVideoTakesTwoQuickBacks() {
        player();
        // LessonActivity takes its lesson from Util.lessonSelected, while the chord video screen
        // gets its file through the intent extra.
        Lesson lesson = new Lesson();
        lesson.setTitle("Strumming");
        lesson.setVideo("strumming.mp4");
        Util.getInstance().lessonSelected = lesson;
        host = new Host().launch(MainActivity.class, new Intent());
        for (Intent intent : new Intent[] {new Intent(host.current(), LessonActivity.class),
                new Intent(host.current(), LessonChordActivity.class).putExtra("video", "strumming.mp4")}) {
            host.current().startActivity(intent);
            host.settle();
            View back = host.find("btnBack");
            // Both clicks come before the main looper settles, and MainActivity must be current
            // once it does.
            back.performClick();
            back.performClick();
            host.settle();
            assertEquals(MainActivity.class, host.current().getClass());
        }
    }

    @Test
    public void hallOfFameColumnsFitTheirVideosAndListsAnsweringAfterTheirScreenClosedAreDropped() {
        player();
        host = new Host().launch(HallOfFameActivity.class, new Intent());
        HallOfFameActivity hall = (HallOfFameActivity) host.current();
        until(() -> hall.viewContentVideos.getChildCount() == 3, 10000);
        for (int i = 0; i < 3; i++) {
            ViewGroup column = (ViewGroup) hall.viewContentVideos.getChildAt(i);
            // Each column must be exactly as wide as the web view container of its first video.
            assertEquals(column.getChildAt(0).findViewById(R.id.viewContentWebView).getWidth(), column.getWidth());
        }

        // The fetches answer only once their screens are closed.
        host = new Host().launch(MainActivity.class, new Intent());
        List<Runnable> fetches = new ArrayList<>();
        // Async tasks are collected instead of run, so each fetch is held until both screens have
        // closed.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        for (Class<?> screen : new Class<?>[] {LessonsActivity.class, HallOfFameActivity.class}) {
            host.current().startActivity(new Intent(host.current(), screen));
            host.settle();
            // back() closes each list screen while its fetch is still held.
            host.back();
        }
        assertEquals(2, fetches.size());
        // Running the held fetches after their screens are gone must leave MainActivity current.
        fetches.forEach(Runnable::run);
        host.waitFor(100);
        assertEquals(MainActivity.class, host.current().getClass());
    }

    @Test
    public void aPractiseCoveredStartsAgainWithOneCaptureAndLeftStopsCaptureAndBlink() {
        player();
        // Threads alive before the test starts, so Host.capturing counts only capture threads this
        // test started.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        host = new Host().launch(ChordsActivity.class, new Intent());
        host.tap("btnBb").tap("btnPracticeMic");
        PracticeChordActivity practice = (PracticeChordActivity) host.current();
        host.microphone(triad(58, false));
        // One Bb detection moves actualChord to 1, and silence follows so no further chord is
        // heard.
        until(() -> practice.actualChord == 1, 15000);
        host.microphone();
        // Covering the practice screen with another activity and finishing it resumes the
        // practice, which must start again at chord 0 with exactly one capture thread 2.6 s later.
        practice.startActivity(new Intent(practice, CreditsActivity.class));
        host.settle();
        host.current().finish();
        host.settle();
        assertEquals(0, practice.actualChord);
        host.waitFor(2600);
        assertEquals(1, Host.capturing(earlier));

        host.tap("btnBack").waitFor(600);
        assertEquals(0, Host.capturing(earlier));
        Set<Float> alphas = new LinkedHashSet<>();
        // The first indicator's alpha is sampled 13 times, 100 ms apart; a single distinct value
        // shows it has stopped blinking.
        for (int i = 0; i < 13; i++, host.waitFor(100)) alphas.add(practice.chords.get(0).getAlpha());
        assertEquals(1, alphas.size());
    }
}
