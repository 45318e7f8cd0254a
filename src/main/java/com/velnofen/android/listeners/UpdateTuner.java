package com.velnofen.android.listeners;

/**
 * Receives what the microphone analysis hears: a pitch in hertz, or a chord name.
 */
public interface UpdateTuner {
    void updateTuner(Float freq);

    void updateChord(String chord);
}
