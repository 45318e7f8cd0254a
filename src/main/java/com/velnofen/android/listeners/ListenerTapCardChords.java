package com.velnofen.android.listeners;

/**
 * Called when a chord card of the card stack is tapped.
 */
public interface ListenerTapCardChords {
    void tap();
}
