/*
 * Stand-in for the MIDI file library (com.leff.midi), which no registry here serves: a standard
 * MIDI file, parsed by the JDK's javax.sound.midi.
 */
package com.leff.midi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;

public class MidiFile {
    private final int resolution;
    private final ArrayList<MidiTrack> tracks = new ArrayList<>();

    public MidiFile(File file) throws IOException, InvalidMidiDataException {
        Sequence sequence = MidiSystem.getSequence(file);
        resolution = sequence.getResolution();
        for (Track track : sequence.getTracks()) {
            tracks.add(new MidiTrack(track));
        }
    }

    /**
     * Ticks per quarter note.
     */
    public int getResolution() {
        return resolution;
    }

    public ArrayList<MidiTrack> getTracks() {
        return tracks;
    }
}
