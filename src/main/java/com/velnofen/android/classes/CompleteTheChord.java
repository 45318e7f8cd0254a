package com.velnofen.android.classes;

/**
 * The Class CompleteTheChord.
 */
public class CompleteTheChord {
    
    /** The current level index. */
    int currentLevelIndex = 1;

    /** The current chord. */
    int currentChord = 1;

    /** The current notes to show. */
    int currentNotesToShow = 2;

    /** The current high score. */
    int currentHighScore = 0;

    /**
     * Gets the current level index.
     *
     * @return the current level index
     */
    public int getCurrentLevelIndex() {
        // A new instance starts at level 1 and chord 1, not 0, so code that treats these as
        // zero-based indexes must subtract one.
        return currentLevelIndex;
    }

    /**
     * Sets the current level index.
     *
     * @param currentLevelIndex the new current level index
     */
    public void setCurrentLevelIndex(int currentLevelIndex) {
        // No upper or lower bound is enforced when the level is stored.
        this.currentLevelIndex = currentLevelIndex;
    }

    /**
     * Gets the current chord.
     *
     * @return the current chord
     */
    public int getCurrentChord() {
        return currentChord;
    }

    /**
     * Sets the current chord.
     *
     * @param currentChord the new current chord
     */
    public void setCurrentChord(int currentChord) {
        this.currentChord = currentChord;
    }

    /**
     * Gets the current notes to show.
     *
     * @return the current notes to show
     */
    public int getCurrentNotesToShow() {
        // This starts at 2, not 0, so a fresh instance already shows two notes.
        return currentNotesToShow;
    }

    /**
     * Sets the current notes to show.
     *
     * @param currentNotesToShow the new current notes to show
     */
    public void setCurrentNotesToShow(int currentNotesToShow) {
        this.currentNotesToShow = currentNotesToShow;
    }

    /**
     * Gets the current high score.
     *
     * @return the current high score
     */
    public int getCurrentHighScore() {
        // The score starts at zero and is only ever replaced, never compared, inside this class.
        return currentHighScore;
    }

    /**
     * Sets the current high score.
     *
     * @param currentHighScore the new current high score
     */
    public void setCurrentHighScore(int currentHighScore) {
        // A lower score overwrites a higher one here, so keeping the best score is up to the
        // caller.
        this.currentHighScore = currentHighScore;
    }
}
