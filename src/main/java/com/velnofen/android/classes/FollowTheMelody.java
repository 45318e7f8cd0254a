/*
 * Holds one integer high score, starting at zero, behind a plain getter and setter.
 */
package com.velnofen.android.classes;

public class FollowTheMelody {

    int currentHighScore = 0;

    public int getCurrentHighScore() {
        return currentHighScore;
    }

    public void setCurrentHighScore(int currentHighScore) {
        this.currentHighScore = currentHighScore;
    }
}
