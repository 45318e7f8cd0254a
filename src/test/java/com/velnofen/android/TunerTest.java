package com.velnofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioRecord;
import android.widget.TextView;

import com.velnofen.android.audio.CaptureThread;
import com.velnofen.android.classes.DailyTask;
import com.velnofen.android.classes.User;
import com.velnofen.android.listeners.UpdateTuner;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;
import com.velnofen.android.util.UtilTasks;
import com.velnofen.android.util.UtilTuner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.function.IntToDoubleFunction;

/**
 * The tuner (job 22): a string tuned in manual mode and a note named in auto mode from a tone fed
 * through the microphone, the report of a tuned guitar, and the rules these rest on.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TunerTest {

    private Host host;

    /** Opens the tuner with the microphone allowed, so its capture thread runs. */
    private Host open() {
        host = new Host().launch(TunnerActivity.class, new Intent());
        return host.permission("android.permission.RECORD_AUDIO", true);
    }

    @After
    public void stopCapture() {
        if (host != null && ((TunnerActivity) host.current()).mCapture != null) {
            ((TunnerActivity) host.current()).mCapture.setRunning(false);
        }
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private String string(int id) {
        return host.current().getString(id);
    }

    /** Runs the host until the view shows the text, for at most 10 s, then compares. */
    private void assertShows(String id, String expected) {
        for (int i = 0; i < 200 && !expected.equals(text(id)); i++) {
            host.waitFor(50);
        }
        assertEquals(expected, text(id));
    }

    @Test
    public void manualModeTunesTheFirstStringThenMovesToTheSecond() {
        // The reference sound plays first; listening starts about 5 s after the screen opens.
        open().microphone(300);
        assertShows("txtTunnerHelp", string(R.string.TUNER_MANUAL_TOO_LOW));
        host.microphone(329.6);
        assertShows("txtTunnerHelp", string(R.string.TUNER_MANUAL_PERFECT_FIRST_STRING));
        host.microphone(0);
        assertShows("txtTunnerHelp", string(R.string.TUNER_MANUAL_PLUCK_SECOND_STRING_LISTEN));
        assertEquals("B", ((TunnerActivity) host.current()).noteActual);
    }

    @Test
    public void autoModeNamesTheNearestNoteAndTellsFlatFromSharp() {
        open().tap("switchTunner").microphone(436.5);
        assertShows("txtTunnerHelp", string(R.string.TUNER_MANUAL_LOW));
        assertShows("txtNoteActual", "A");
        host.microphone(444.5);
        assertShows("txtTunnerHelp", string(R.string.TUNER_MANUAL_HIGH));
        host.microphone(196.0);
        assertShows("txtTunnerHelp", string(R.string.TUNER_AUTO_PERFECT));
        assertShows("txtNoteActual", "G");
    }

    @Test
    public void tuningTheLastStringCompletesTheTuneTaskAndAchievement() {
        // Without the permission no capture runs, so the one reading below is the only one.
        host = new Host().launch(TunnerActivity.class, new Intent());
        TunnerActivity tuner = (TunnerActivity) host.current();
        User user = new User();
        user.setId("tuner");
        Storage.getInstance().saveUser(tuner, user);
        UtilTasks.getInstance().generateDailyTasks();
        tuner.noteActual = "G";
        tuner.listening = true;
        tuner.tunnerInModeManual(196.0f);
        host.settle();
        assertEquals(string(R.string.TUNER_MANUAL_PERFECT_LOOG), text("txtTunnerHelp"));
        assertEquals(1, Storage.getInstance().getAchievementsStats(tuner).getTune());
        DailyTask tune = UtilTasks.getInstance().checkDailyTasks(UtilTasks.CheckDailyTask.TUNE_GUITAR, "");
        assertTrue(tune.getChecked());
        assertEquals(tune.getPoints(), Storage.getInstance().getActiveUser(tuner).getTotalCoins());
        assertTrue(Util.getInstance().listAchievementsToShow.stream().anyMatch(a -> a.getId().equals("tune_1")));
    }

    @Test
    public void utilTunerNamesTheNearestNoteAndItsFrequency() {
        UtilTuner tuner = UtilTuner.getInstance();
        assertEquals("A", tuner.getNote(441f));
        assertEquals("Bb", tuner.getNote(234f));
        assertEquals("E", tuner.getNote(82f));
        assertEquals("A", tuner.getNote(14080f));  // folded down two octaves onto 3520
        assertEquals("", tuner.getNote(0f));
        assertEquals(110.0, tuner.getFrecuency(112f), 0);
        assertEquals(329.6, tuner.getFrecuency(327f), 0);
        assertEquals(0.0, tuner.getFrecuency(0f), 0);
    }

    @Test
    public void angleIsNinetyInTuneBelowWhenFlatAboveWhenSharp() {
        TunnerActivity tuner = new TunnerActivity();
        assertEquals(90f, tuner.getAnguleFromFreq(110, 110), 0.01f);
        assertEquals(73.64f, tuner.getAnguleFromFreq(100, 110), 0.01f);
        assertEquals(93.27f, tuner.getAnguleFromFreq(112, 110), 0.01f);
        assertEquals(94.09f, tuner.getAnguleFromFreq(225, 110), 0.01f);  // the octave folded
        assertEquals(0f, tuner.getAnguleFromFreq(20, 110), 0f);
    }

    /** Reads until the first report or maxReads; returns {reads, Hz}, Hz 0 when none came. */
    private static float[] capture(IntToDoubleFunction hzOfRead, int maxReads) {
        float[] heard = {0, 0};
        Thread caller = Thread.currentThread();
        CaptureThread[] thread = new CaptureThread[1];
        thread[0] = new CaptureThread(new UpdateTuner() {
            @Override
            public void updateTuner(Float freq) {
                heard[1] = freq;
                thread[0].setRunning(false);
            }

            @Override
            public void updateChord(String chord) {
            }
        });
        // Robolectric asks the provider for a source on every read, so each read is one block.
        ShadowAudioRecord.setSourceProvider((AudioRecord record) -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Capture threads of earlier screens still running hear silence.
                if (Thread.currentThread() != caller) return size;
                double hz = hzOfRead.applyAsDouble((int) ++heard[0]);
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = (short) (12000 * Math.sin(2 * Math.PI * hz * i / record.getSampleRate()));
                }
                if (heard[0] >= maxReads) thread[0].setRunning(false);
                return size;
            }
        });
        thread[0].setType(CaptureThread.Type.TUNER);
        thread[0].setRunning(true);
        thread[0].run();
        return heard;
    }

    @Test
    public void captureReportsAPitchOnlyAfterSixEqualReadings() {
        float[] steady = capture(read -> 220.5, 20);
        assertEquals(6, steady[0], 0);
        assertEquals(220.5f, steady[1], 0.4f);
        // Three changing readings, then six equal ones.
        assertEquals(9, capture(read -> read <= 3 ? 150 + 20 * read : 330.5, 20)[0], 0);
        // Readings that keep changing, or fall outside 70-500 Hz, never report.
        assertEquals(0, capture(read -> 150 + 10 * read, 20)[1], 0);
        assertEquals(0, capture(read -> 600, 20)[1], 0);
    }

    @Test
    public void theMicrophoneAllowedInItsDialogStartsOneCaptureAndACoveredTunerRunsNone() {
        java.util.Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        host = new Host().launch(TunnerActivity.class, new Intent());
        TunnerActivity tuner = (TunnerActivity) host.current();
        // The permission dialog covers the tuner; its answer comes just before the tuner resumes.
        tuner.startActivity(new Intent(tuner, CreditsActivity.class));
        host.settle();
        String mic = android.Manifest.permission.RECORD_AUDIO;
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(mic);
        tuner.onRequestPermissionsResult(987, new String[]{mic}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        host.current().finish();
        host.settle();
        assertEquals(1, Host.capturing(earlier));

        // Covered again: no capture runs and the pointer stands still.
        tuner.startActivity(new Intent(tuner, CreditsActivity.class));
        host.waitFor(600);
        assertEquals(0, Host.capturing(earlier));
        Object pointer = tuner.imgTunerPointer.getAnimation();
        host.waitFor(700);
        assertTrue(pointer == tuner.imgTunerPointer.getAnimation());
        host.current().finish();
        host.settle();
    }
}
