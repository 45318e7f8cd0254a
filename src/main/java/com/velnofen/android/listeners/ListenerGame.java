package com.velnofen.android.listeners;

/**
 * Called when a game step (showing or flashing notes) has finished.
 */
public interface ListenerGame {
    void finishMethod();
}
