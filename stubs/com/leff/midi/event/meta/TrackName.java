/*
 * Stand-in for the MIDI file library (com.leff.midi), which no registry here serves: a track name
 * event.
 */
package com.leff.midi.event.meta;

import com.leff.midi.event.MidiEvent;

public class TrackName extends MidiEvent {
    private final String trackName;

    public TrackName(long tick, String trackName) {
        super(tick);
        this.trackName = trackName;
    }

    public String getTrackName() {
        return trackName;
    }
}
