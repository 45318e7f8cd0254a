/*
 * Stand-in for the MIDI file library (com.leff.midi), which no registry here serves: the events
 * of one track in tick order.
 */
package com.leff.midi;

import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.NoteOff;
import com.leff.midi.event.NoteOn;
import com.leff.midi.event.meta.Tempo;
import com.leff.midi.event.meta.TrackName;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public class MidiTrack {
    private final ArrayList<MidiEvent> events = new ArrayList<>();
    private final long lengthInTicks;

    MidiTrack(Track track) {
        lengthInTicks = track.ticks();
        for (int i = 0; i < track.size(); i++) {
            events.add(toEvent(track.get(i).getTick(), track.get(i).getMessage()));
        }
    }

    private static MidiEvent toEvent(long tick, MidiMessage message) {
        if (message instanceof ShortMessage) {
            ShortMessage note = (ShortMessage) message;
            if (note.getCommand() == ShortMessage.NOTE_ON) {
                return new NoteOn(tick, note.getData1(), note.getData2());
            }
            if (note.getCommand() == ShortMessage.NOTE_OFF) {
                return new NoteOff(tick, note.getData1(), note.getData2());
            }
        } else if (message instanceof MetaMessage) {
            MetaMessage meta = (MetaMessage) message;
            byte[] data = meta.getData();
            if (meta.getType() == 0x51) {
                // Microseconds per quarter note in three bytes.
                int mpqn = (data[0] & 0xFF) << 16 | (data[1] & 0xFF) << 8 | (data[2] & 0xFF);
                return new Tempo(tick, 60000000f / mpqn);
            }
            if (meta.getType() == 0x03) {
                return new TrackName(tick, new String(data, StandardCharsets.ISO_8859_1));
            }
        }
        // Every other message, including program changes and end of track, becomes a plain
        // MidiEvent in this stub, unlike the real library, which gives such kinds their own event
        // classes.
        return new MidiEvent(tick);
    }

    public ArrayList<MidiEvent> getEvents() {
        return events;
    }

    /**
     * Tick of the track's last event (its end of track).
     */
    public long getLengthInTicks() {
        return lengthInTicks;
    }
}
