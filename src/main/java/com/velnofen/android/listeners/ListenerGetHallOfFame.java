package com.velnofen.android.listeners;

import com.velnofen.android.classes.HallOfFame;

import java.util.ArrayList;

/**
 * Receives the hall of fame list fetched from the server.
 */
public interface ListenerGetHallOfFame {
    void listResult(ArrayList<HallOfFame> list);
}
