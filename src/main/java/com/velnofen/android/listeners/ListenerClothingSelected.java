package com.velnofen.android.listeners;

/**
 * Called with the position of the tapped item in the clothing list shown.
 */
public interface ListenerClothingSelected {
    void clothingSelected(int index);
}
