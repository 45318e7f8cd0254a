package com.velnofen.android.classes;

/**
 * A chord of a song and the span it sounds, in milliseconds from the start.
 */
public class ChordTime {

    private String chord;
    private int from;
    private int to;

    public String getChord() {
        return chord;
    }

    public void setChord(String chord) {
        this.chord = chord;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }
}
