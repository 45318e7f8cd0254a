/*
 * Stand-in for the MIDI file library (com.leff.midi), which no registry here serves: a note-off
 * event.
 */
package com.leff.midi.event;

public class NoteOff extends MidiEvent {
    private final int noteValue;
    private final int velocity;

    public NoteOff(long tick, int noteValue, int velocity) {
        super(tick);
        this.noteValue = noteValue;
        this.velocity = velocity;
    }

    public int getNoteValue() {
        return noteValue;
    }

    public int getVelocity() {
        return velocity;
    }
}
