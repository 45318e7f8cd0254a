/*
 * Plain holder for a catalog song: its id, title, artist, MIDI reference, price, duration and two
 * chord lists. Each is read and written through a getter or setter with no checks.
 */
package com.velnofen.android.classes;

import java.util.ArrayList;

/**
 * A song of the catalog from the server; Storage saves the list with Gson.
 */
public class Song {

    private String id;
    private String title;
    private String artist;
    private String midi;
    private int price;

    /** Length in milliseconds, set once the song's MIDI file has been read. */
    private int duration;

    private ArrayList<Chord> chords;
    /**
     * Per-chord timing as ChordTime spans. It has only a setter here, yet Gson reads and writes
     * fields directly, so it is still saved with the song.
     */
    private ArrayList<ChordTime> chordsTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getMidi() {
        return midi;
    }

    public void setMidi(String midi) {
        this.midi = midi;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's edits change the song and what
     * Storage later saves.
     */
    public ArrayList<Chord> getChords() {
        return chords;
    }

    public void setChords(ArrayList<Chord> chords) {
        this.chords = chords;
    }

    public void setChordsTime(ArrayList<ChordTime> chordsTime) {
        this.chordsTime = chordsTime;
    }
}
