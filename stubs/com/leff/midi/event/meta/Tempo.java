/*
 * Stand-in for the MIDI file library (com.leff.midi), which no registry here serves: a tempo
 * event; the processor reads its current BPM when it meets it or seeks past it.
 */
package com.leff.midi.event.meta;

import com.leff.midi.event.MidiEvent;

public class Tempo extends MidiEvent {
    private float bpm;

    public Tempo(long tick, float bpm) {
        super(tick);
        this.bpm = bpm;
    }

    public float getBpm() {
        return bpm;
    }

    public void setBpm(float bpm) {
        this.bpm = bpm;
    }
}
