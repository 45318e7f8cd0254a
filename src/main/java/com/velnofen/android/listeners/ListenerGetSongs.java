package com.velnofen.android.listeners;

import com.velnofen.android.classes.Song;

import java.util.ArrayList;

/**
 * Receives the song list fetched from the server.
 */
public interface ListenerGetSongs {
    void listResult(ArrayList<Song> list);
}
