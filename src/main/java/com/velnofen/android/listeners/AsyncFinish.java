package com.velnofen.android.listeners;

/**
 * Called when a background task ends.
 */
public interface AsyncFinish {
    void end(boolean result);
}
