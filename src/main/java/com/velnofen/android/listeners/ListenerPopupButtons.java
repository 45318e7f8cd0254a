package com.velnofen.android.listeners;

/**
 * The two buttons of a popup, left and right.
 */
public interface ListenerPopupButtons {
    void btnLeft();

    void btnRight();
}
