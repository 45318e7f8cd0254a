package com.velnofen.android.listeners;

import com.velnofen.android.classes.Lesson;

import java.util.ArrayList;

/**
 * Receives the lesson list fetched from the server.
 */
public interface ListenerGetLessons {
    void listResult(ArrayList<Lesson> list);
}
