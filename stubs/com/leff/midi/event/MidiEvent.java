/*
 * Stand-in for the MIDI file library (com.leff.midi), which no registry here serves: one event of
 * a track at its tick; events of kinds the app does not read stay plain MidiEvents.
 */
package com.leff.midi.event;

public class MidiEvent {
    private final long tick;

    public MidiEvent(long tick) {
        this.tick = tick;
    }

    public long getTick() {
        return tick;
    }
}
