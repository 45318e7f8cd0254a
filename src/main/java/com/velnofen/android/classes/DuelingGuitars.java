package com.velnofen.android.classes;

/**
 * The Class DuelingGuitars.
 */
public class DuelingGuitars {
    
    /** The current high score. */
    int currentHighScore = 0;

    /**
     * Gets the current high score.
     *
     * @return the current high score
     */
    public int getCurrentHighScore() {
        // Starts at zero, so a fresh instance reads as no score yet.
        return currentHighScore;
    }

    /**
     * Sets the current high score.
     *
     * @param currentHighScore the new current high score
     */
    public void setCurrentHighScore(int currentHighScore) {
        // The new value replaces the old one even if it is lower.
        this.currentHighScore = currentHighScore;
    }

}
