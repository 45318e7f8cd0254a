/*
 * Stand-in for the MIDI file library (com.leff.midi), which no registry here serves: what a
 * MidiProcessor tells while it plays.
 */
package com.leff.midi.util;

import com.leff.midi.MidiTrack;
import com.leff.midi.event.MidiEvent;

public interface MidiEventListener {
    void onStart(boolean fromBeginning);

    /**
     * An event of the given track at its time: timeStamp in microseconds and ms in milliseconds
     * from the start of the song, along the tempo map.
     */
    void onEvent(MidiEvent event, MidiTrack track, long timeStamp, long ms);

    void onStop(boolean finished);
}
