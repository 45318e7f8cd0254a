package com.velnofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Looper;

import com.leff.midi.MidiFile;
import com.leff.midi.MidiTrack;
import com.leff.midi.util.MidiEventListener;
import com.leff.midi.util.MidiProcessor;
import com.pitchRecognitionPack.Yin;
import com.velnofen.android.audio.CaptureThread;
import com.velnofen.android.audio.Spectrum;
import com.velnofen.android.util.BasicTime;
import com.velnofen.android.util.Foreground;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * The rules of the app's own parts (BasicTime, Foreground, Spectrum) and of the working
 * replacements in stubs/ (Yin, MidiProcessor), as the app uses them.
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
        self[0] = BasicTime.setInterval(() -> { if (++runs[3] == 2) self[0].invalidate(); }, 50);
        idle(99);
        assertEquals(0, runs[0] + runs[2]);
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
        ActivityController<ParentsActivity> first = Robolectric.buildActivity(ParentsActivity.class).setup();
        // A second screen starts before the first stops, as the system orders it.
        first.pause();
        ActivityController<CreditsActivity> second = Robolectric.buildActivity(CreditsActivity.class).setup();
        first.stop();
        assertEquals(Collections.singletonList("fg ParentsActivity"), heard);
        second.pause().stop();
        // Back from the background into another screen than the last one started.
        Robolectric.buildActivity(ParentsActivity.class).setup();
        assertEquals(Arrays.asList("fg ParentsActivity", "bg", "fg ParentsActivity"), heard);
    }

    /** A sine of hz as 16-bit little-endian PCM, as AudioRecord hands CaptureThread's chord mode. */
    private static byte[] pcm(double hz, int rate, int bytes) {
        byte[] pcm = new byte[bytes];
        for (int i = 0; i < bytes / 2; i++) {
            short v = (short) (12000 * Math.sin(2 * Math.PI * hz * i / rate + 0.3));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    @Test
    public void theSpectrumPeaksAtTheBinNearestTheSine() {
        CaptureThread capture = new CaptureThread(null);
        for (int rate : new int[] {capture.getValidSampleRates(), 44100}) {
            for (double hz : new double[] {82.4, 196, 261.6, 440, 987.8}) {
                Spectrum spectrum = new Spectrum(pcm(hz, rate, 1024 * 4), rate);
                List<Double> binHz = capture.converToVector(spectrum.spectrum, rate);
                int peak = 0, nearest = 0;
                for (int i = 0; i < spectrum.spectrum.length; i++) {
                    if (spectrum.spectrum[i] > spectrum.spectrum[peak]) peak = i;
                    if (Math.abs(binHz.get(i) - hz) < Math.abs(binHz.get(nearest) - hz)) nearest = i;
                }
                assertEquals(rate + " Hz rate, " + hz + " Hz sine", nearest, peak);
                assertEquals(binHz.get(peak), spectrum.getFrequency(1f), 0.01);
            }
            assertEquals(0f, new Spectrum(new byte[1024 * 4], rate).getFrequency(1f), 0f);
        }
    }

    @Test
    public void yinFindsASinesPitchWithinOneHertzAtTheTunersRateAndBuffer() {
        // The rate, block size and raw sample values that CaptureThread's tuner mode gives Yin.
        int rate = new CaptureThread(null).getValidSampleRates();
        int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT) / 4;
        for (double hz : new double[] {73.4, 82.41, 110, 146.83, 196, 246.94, 329.63, 440, 493.9}) {
            float[] samples = new float[size];
            for (int i = 0; i < size; i++) {
                samples[i] = (short) (12000 * Math.sin(2 * Math.PI * hz * i / rate + 1));
            }
            assertEquals(hz + " Hz", hz, new Yin(rate, size, 0.20).getPitch(samples).getPitch(), 1);
        }
        assertEquals(-1f, new Yin(rate, size, 0.20).getPitch(new float[size]).getPitch(), 0f);
    }

    /** Records what a processor tells its listener, as SongActivity registers for every MidiEvent. */
    private static class Heard implements MidiEventListener {
        final List<com.leff.midi.event.MidiEvent> events = Collections.synchronizedList(new ArrayList<>());
        final List<Long> ms = Collections.synchronizedList(new ArrayList<>());
        final List<Long> late = Collections.synchronizedList(new ArrayList<>());
        long started;
        volatile boolean finished;

        @Override
        public void onStart(boolean fromBeginning) {
        }

        @Override
        public void onEvent(com.leff.midi.event.MidiEvent event, MidiTrack track, long timeStamp, long ms) {
            events.add(event);
            this.ms.add(ms);
            late.add((System.nanoTime() - started) / 1000000 - ms);
        }

        @Override
        public void onStop(boolean finished) {
            this.finished = finished;
        }

        void play(MidiProcessor processor) {
            started = System.nanoTime();
            processor.start();
        }

        void await(java.util.function.BooleanSupplier done) throws InterruptedException {
            for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) Thread.sleep(5);
            assertTrue(done.getAsBoolean());
        }
    }

    /** Time in ms of a tick in the file below: 240 bpm up to tick 960, then 120 bpm. */
    private static long msOf(long tick) {
        return tick <= 960 ? tick * 250 / 480 : 500 + (tick - 960) * 500 / 480;
    }

    /** A type-1 file as the songs have: tempo in track 0, a GUITAR track and a NOTAS track. */
    private static MidiFile song() throws Exception {
        Sequence sequence = new Sequence(Sequence.PPQ, 480);
        Track tempo = sequence.createTrack(), guitar = sequence.createTrack(), notes = sequence.createTrack();
        tempo.add(new javax.sound.midi.MidiEvent(new MetaMessage(0x51, new byte[] {0x03, (byte) 0xD0, (byte) 0x90}, 3), 0));
        tempo.add(new javax.sound.midi.MidiEvent(new MetaMessage(0x51, new byte[] {0x07, (byte) 0xA1, 0x20}, 3), 960));
        guitar.add(new javax.sound.midi.MidiEvent(new MetaMessage(0x03, "GUITAR".getBytes(), 6), 0));
        notes.add(new javax.sound.midi.MidiEvent(new MetaMessage(0x03, "NOTAS".getBytes(), 5), 0));
        for (int tick = 0; tick <= 1440; tick += 480) {
            guitar.add(new javax.sound.midi.MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), tick));
            guitar.add(new javax.sound.midi.MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), tick + 240));
            notes.add(new javax.sound.midi.MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 48, 90), tick + 240));
            notes.add(new javax.sound.midi.MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 48, 0), tick + 480));
        }
        notes.add(new javax.sound.midi.MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 43, 90), 2400));
        File file = File.createTempFile("song", ".midi");
        file.deleteOnExit();
        MidiSystem.write(sequence, 1, file);
        return new MidiFile(file);
    }

    /** The file's events at or after ms. */
    private static Set<com.leff.midi.event.MidiEvent> from(MidiFile midi, long ms) {
        Set<com.leff.midi.event.MidiEvent> events = Collections.newSetFromMap(new IdentityHashMap<>());
        for (MidiTrack track : midi.getTracks()) {
            for (com.leff.midi.event.MidiEvent event : track.getEvents()) {
                if (msOf(event.getTick()) >= ms) events.add(event);
            }
        }
        return events;
    }

    private static void assertTickOrder(List<com.leff.midi.event.MidiEvent> events) {
        for (int i = 1; i < events.size(); i++) {
            assertTrue("tick order at " + i, events.get(i).getTick() >= events.get(i - 1).getTick());
        }
    }

    @Test
    public void theMidiProcessorPlaysEventsInTickOrderAtTheirTimeAndSeeks() throws Exception {
        MidiFile midi = song();
        Heard all = new Heard();
        MidiProcessor processor = new MidiProcessor(midi);
        processor.registerEventListener(all, com.leff.midi.event.MidiEvent.class);
        all.play(processor);
        all.await(() -> all.finished);
        assertEquals(from(midi, 0).size(), all.events.size());
        assertTrue(from(midi, 0).containsAll(all.events));
        assertTickOrder(all.events);
        for (int i = 0; i < all.events.size(); i++) {
            assertEquals(msOf(all.events.get(i).getTick()), (long) all.ms.get(i));
            assertTrue("event " + i + " early", all.late.get(i) >= 0);
        }

        // Before a start, a seek between events: the first heard is the first after that time.
        Heard seek = new Heard();
        processor = new MidiProcessor(midi);
        processor.registerEventListener(seek, com.leff.midi.event.MidiEvent.class);
        processor.setElapsed(400);
        seek.play(processor);
        seek.await(() -> seek.finished);
        assertEquals(500L, (long) seek.ms.get(0));
        assertEquals(from(midi, 400).size(), seek.events.size());
        assertTrue(from(midi, 400).containsAll(seek.events));
        assertTickOrder(seek.events);

        // While playing, a seek back onto an event's time: play goes on from that event.
        Heard back = new Heard();
        processor = new MidiProcessor(midi);
        processor.registerEventListener(back, com.leff.midi.event.MidiEvent.class);
        back.play(processor);
        back.await(() -> back.ms.contains(1000L));
        processor.setElapsed(750);
        back.await(() -> back.finished);
        int jump = back.events.size() - 1;
        while (back.events.get(jump).getTick() >= back.events.get(jump - 1).getTick()) jump--;
        List<com.leff.midi.event.MidiEvent> after = back.events.subList(jump, back.events.size());
        assertEquals(750L, (long) back.ms.get(jump));
        assertEquals(from(midi, 750).size(), after.size());
        assertTrue(from(midi, 750).containsAll(after));
    }
}
