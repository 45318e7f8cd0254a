/*
 * Stand-in for the MIDI file library (com.leff.midi), which no registry here serves: plays the
 * events of all tracks in tick order on its own thread, each at its time along the tempo map
 * (the BPM of each Tempo event is read when it is reached, so setBpm followed by setElapsed
 * changes the speed), and can pause, resume and seek.
 */
package com.leff.midi.util;

import com.leff.midi.MidiFile;
import com.leff.midi.MidiTrack;
import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.meta.Tempo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MidiProcessor {
    private final int resolution;
    private final ArrayList<MidiEvent> events = new ArrayList<>();
    private final ArrayList<MidiTrack> owners = new ArrayList<>();
    private final ArrayList<MidiEventListener> listeners = new ArrayList<>();
    private final ArrayList<Class<? extends MidiEvent>> types = new ArrayList<>();

    // Next event to play, and the last Tempo passed: its tick, its time and its BPM.
    private int index;
    private long tempoTick;
    private double tempoMs;
    private double bpm;
    // Position in ms at the moment markNanos, and the playing thread (null when stopped).
    private double positionMs;
    private long markNanos;
    private Thread thread;

    public MidiProcessor(MidiFile midi) {
        resolution = midi.getResolution();
        final ArrayList<MidiEvent> all = new ArrayList<>();
        ArrayList<MidiTrack> allOwners = new ArrayList<>();
        ArrayList<Integer> order = new ArrayList<>();
        for (MidiTrack track : midi.getTracks()) {
            for (MidiEvent event : track.getEvents()) {
                order.add(all.size());
                all.add(event);
                allOwners.add(track);
            }
        }
        // A stable sort keeps the track order for events at the same tick.
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Long.compare(all.get(a).getTick(), all.get(b).getTick());
            }
        });
        for (int i : order) {
            events.add(all.get(i));
            owners.add(allOwners.get(i));
        }
        seek(0);
    }

    public synchronized void registerEventListener(MidiEventListener listener, Class<? extends MidiEvent> type) {
        listeners.add(listener);
        types.add(type);
    }

    public synchronized void unregisterAllEventListeners() {
        listeners.clear();
        types.clear();
    }

    public synchronized boolean isRunning() {
        return thread != null;
    }

    /**
     * True once playback has moved from the beginning, until reset or the end of the song.
     */
    public synchronized boolean isStarted() {
        return index > 0 || position() > 0;
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        final boolean fromBeginning = !isStarted();
        markNanos = System.nanoTime();
        thread = new Thread() {
            @Override
            public void run() {
                for (MidiEventListener listener : listenersCopy()) {
                    listener.onStart(fromBeginning);
                }
                play(this);
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Pauses; start resumes from the same position.
     */
    public synchronized void stop() {
        positionMs = position();
        thread = null;
    }

    public synchronized void reset() {
        thread = null;
        seek(0);
    }

    /**
     * Moves to the given time; events before it are skipped, a playing processor goes on from there.
     */
    public synchronized void setElapsed(long ms) {
        seek(ms);
    }

    private synchronized ArrayList<MidiEventListener> listenersCopy() {
        return new ArrayList<>(listeners);
    }

    private void play(Thread self) {
        boolean finished = false;
        while (true) {
            synchronized (this) {
                if (thread != self) {
                    break;
                }
                double now = position();
                while (index < events.size() && msOf(index) <= now) {
                    double ms = msOf(index);
                    MidiEvent event = events.get(index);
                    MidiTrack track = owners.get(index);
                    step();
                    for (int i = 0; i < listeners.size(); i++) {
                        if (types.get(i).isInstance(event)) {
                            listeners.get(i).onEvent(event, track, (long) (ms * 1000), (long) ms);
                        }
                    }
                }
                if (index >= events.size()) {
                    thread = null;
                    seek(0);
                    finished = true;
                    break;
                }
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                break;
            }
        }
        for (MidiEventListener listener : listenersCopy()) {
            listener.onStop(finished);
        }
    }

    private double position() {
        return thread == null ? positionMs : positionMs + (System.nanoTime() - markNanos) / 1e6;
    }

    // Time in ms of event i, from the last Tempo passed.
    private double msOf(int i) {
        return tempoMs + (events.get(i).getTick() - tempoTick) * 60000.0 / (bpm * resolution);
    }

    // Passes the next event, taking the BPM of a Tempo.
    private void step() {
        MidiEvent event = events.get(index);
        if (event instanceof Tempo) {
            tempoMs = msOf(index);
            tempoTick = event.getTick();
            bpm = ((Tempo) event).getBpm();
        }
        index++;
    }

    private void seek(double ms) {
        index = 0;
        tempoTick = 0;
        tempoMs = 0;
        bpm = 120;
        while (index < events.size() && msOf(index) < ms) {
            step();
        }
        positionMs = ms;
        markNanos = System.nanoTime();
    }
}
