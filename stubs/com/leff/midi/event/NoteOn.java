/*
 * Stand-in for the MIDI file library (com.leff.midi), which no registry here serves: a note-on
 * event (velocity 0 included, as in the file).
 */
package com.leff.midi.event;

public class NoteOn extends MidiEvent {
    private final int noteValue;
    private final int velocity;

    public NoteOn(long tick, int noteValue, int velocity) {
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
