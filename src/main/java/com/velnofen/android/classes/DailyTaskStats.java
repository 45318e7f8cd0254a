package com.velnofen.android.classes;

/**
 * The Class DailyTaskStats.
 */
public class DailyTaskStats {

    /** The last lesson watched. */
    int lastLessonWatched = 0;
    
    /** The last song unlocked. */
    int lastSongUnlocked = 0;
    
    /** The last song played. */
    int lastSongPlayed = 0;
    
    /** The last chord practiced. */
    int lastChordPracticed = 0;


    /**
     * Gets the last lesson watched.
     *
     * @return the last lesson watched
     */
    public int getLastLessonWatched() {
        // All positions start at zero, the first entry, and are used directly as list or array
        // indexes when sequential tasks are built.
        return lastLessonWatched;
    }

    /**
     * Sets the last lesson watched.
     *
     * @param lastLessonWatched the new last lesson watched
     */
    public void setLastLessonWatched(int lastLessonWatched) {
        // No bound is checked, so a value past the end of the related list will only fail when it
        // is used as an index.
        this.lastLessonWatched = lastLessonWatched;
    }

    /**
     * Gets the last song unlocked.
     *
     * @return the last song unlocked
     */
    public int getLastSongUnlocked() {
        return lastSongUnlocked;
    }

    /**
     * Sets the last song unlocked.
     *
     * @param lastSongUnlocked the new last song unlocked
     */
    public void setLastSongUnlocked(int lastSongUnlocked) {
        this.lastSongUnlocked = lastSongUnlocked;
    }

    /**
     * Gets the last song played.
     *
     * @return the last song played
     */
    public int getLastSongPlayed() {
        return lastSongPlayed;
    }

    /**
     * Sets the last song played.
     *
     * @param lastSongPlayed the new last song played
     */
    public void setLastSongPlayed(int lastSongPlayed) {
        // Setting this changes which song the next play-song task names.
        this.lastSongPlayed = lastSongPlayed;
    }

    /**
     * Gets the last chord practiced.
     *
     * @return the last chord practiced
     */
    public int getLastChordPracticed() {
        return lastChordPracticed;
    }

    /**
     * Sets the last chord practiced.
     *
     * @param lastChordPracticed the new last chord practiced
     */
    public void setLastChordPracticed(int lastChordPracticed) {
        // This position indexes the chords array, so it must stay below that array's length.
        this.lastChordPracticed = lastChordPracticed;
    }
}
