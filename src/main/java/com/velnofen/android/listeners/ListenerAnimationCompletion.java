package com.velnofen.android.listeners;

/**
 * Called when a character animation has played to its end.
 */
public interface ListenerAnimationCompletion {
    void endAnimation();
}
