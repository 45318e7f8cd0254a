/*
 * Stand-in for the pitch recognition package, which no registry here serves: the pitch found in
 * one buffer.
 */
package com.pitchRecognitionPack;

public class PitchDetectionResult {
    private final float pitch;

    public PitchDetectionResult(float pitch) {
        this.pitch = pitch;
    }

    /**
     * The pitch in Hz, or -1 when the buffer has none.
     */
    public float getPitch() {
        return pitch;
    }
}
