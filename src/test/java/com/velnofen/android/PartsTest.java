/*
 * Checks three app helpers directly: BasicTime's timeouts and intervals on the main looper,
 * Foreground's callbacks across activity lifecycles, and Spectrum's peak bin against
 * CaptureThread's frequency for each bin. Time is driven by idle(), which advances the paused main
 * looper by the given milliseconds, so scheduled tasks run at exact times.
 */
package com.velnofen.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velnofen.android.audio.CaptureThread;
import com.velnofen.android.audio.Spectrum;
import com.velnofen.android.util.BasicTime;
import com.velnofen.android.util.Foreground;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The rules of the app's own parts (BasicTime, Foreground, Spectrum), as the app uses them.
 */
@RunWith(AppTestRunner.class)
public class PartsTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aCancelledTimeoutNeverRunsAndAnIntervalRepeatsUntilInvalidated() {
        int[] runs = new int[4];
        BasicTime.setTimeout(() -> runs[0]++, 100L);
        BasicTime.setTimeout(() -> runs[1]++, 100).invalidate();
        BasicTime.TaskHandle interval = BasicTime.setInterval(() -> runs[2]++, 100.0);
        BasicTime.TaskHandle[] self = new BasicTime.TaskHandle[1];
        // The handle sits in an array so the lambda can reach its own interval and cancel it on
        // its second run, at 100 ms.
        self[0] = BasicTime.setInterval(() -> { if (++runs[3] == 2) self[0].invalidate(); }, 50);
        // At 99 ms nothing scheduled for 100 ms has run yet.
        idle(99);
        assertEquals(0, runs[0] + runs[2]);
        // 350 ms in all: the plain timeout fires once at 100 ms, the cancelled one never, and the
        // 100 ms interval at 100, 200 and 300 ms.
        idle(251);
        assertEquals(1, runs[0]);
        assertEquals(0, runs[1]);
        assertEquals(3, runs[2]);
        interval.invalidate();
        idle(1000);
        assertEquals(3, runs[2]);
        assertEquals(2, runs[3]);  // an interval stopped from its own run
    }

    @Test
    public void foregroundIsToldAfterAppKnowsTheScreenAndBackgroundWhenTheLastScreenStops() {
        new Host();
        App app = (App) RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        Foreground.get(app).addListener(new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                heard.add("fg " + app.actualActivity.getSimpleName());
            }

            @Override
            public void onBecameBackground() {
                heard.add("bg");
            }
        });
        // setup() carries the activity through create, start and resume.
        ActivityController<ParentsActivity> first = Robolectric.buildActivity(ParentsActivity.class).setup();
        // A second screen starts before the first stops, as the system orders it.
        first.pause();
        ActivityController<CreditsActivity> second = Robolectric.buildActivity(CreditsActivity.class).setup();
        // Stopping the first screen while the second is started reports no background, and
        // foreground was reported once, naming the screen App already knew.
        first.stop();
        assertEquals(Collections.singletonList("fg ParentsActivity"), heard);
        second.pause().stop();
        // Back from the background into another screen than the last one started.
        Robolectric.buildActivity(ParentsActivity.class).setup();
        // The last screen stopping gives one bg, and a fresh start gives foreground again.
        assertEquals(Arrays.asList("fg ParentsActivity", "bg", "fg ParentsActivity"), heard);
    }

    /** A sine of hz as 16-bit little-endian PCM, as AudioRecord hands CaptureThread's chord mode. */
    private static byte[] pcm(double hz, int rate, int bytes) {
        byte[] pcm = new byte[bytes];
        for (int i = 0; i < bytes / 2; i++) {
            // An amplitude of 12000 stays within the 16-bit range, and the 0.3 rad phase keeps the
            // first sample from being zero.
            short v = (short) (12000 * Math.sin(2 * Math.PI * hz * i / rate + 0.3));
            // Low byte first, then the high byte, for little-endian order.
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    @Test
    public void theSpectrumPeaksAtTheBinNearestTheSine() {
        CaptureThread capture = new CaptureThread(null);
        // Both the rate CaptureThread reports as valid and 44100 Hz are tried, each with sines
        // from low to high.
        for (int rate : new int[] {capture.getValidSampleRates(), 44100}) {
            for (double hz : new double[] {82.4, 196, 261.6, 440, 987.8}) {
                // 4096 bytes hold 2048 samples.
                Spectrum spectrum = new Spectrum(pcm(hz, rate, 1024 * 4), rate);
                List<Double> binHz = capture.converToVector(spectrum.spectrum, rate);
                int peak = 0, nearest = 0;
                for (int i = 0; i < spectrum.spectrum.length; i++) {
                    if (spectrum.spectrum[i] > spectrum.spectrum[peak]) peak = i;
                    // nearest tracks the bin whose frequency from converToVector is closest to the
                    // sine; the strict comparisons keep the lowest index on ties.
                    if (Math.abs(binHz.get(i) - hz) < Math.abs(binHz.get(nearest) - hz)) nearest = i;
                }
                assertEquals(rate + " Hz rate, " + hz + " Hz sine", nearest, peak);
                // getFrequency(1f) must return the peak bin's frequency to within 0.01 Hz.
                assertEquals(binHz.get(peak), spectrum.getFrequency(1f), 0.01);
            }
            // A buffer of zero samples must give a frequency of 0.
            assertEquals(0f, new Spectrum(new byte[1024 * 4], rate).getFrequency(1f), 0f);
        }
    }
}
