package com.velnofen.android.classes;

import java.util.ArrayList;

/**
 * The Class AchievementsStats.
 */
public class AchievementsStats {

    /** The tune. */
    int tune = 0;

    /** The play songs. */
    int playSongs = 0;

    /** The play drummer. */
    int playDrummer = 0;

    /** The change avatar. */
    int changeAvatar = 0;

    /** The watch lessons. */
    int watchLessons = 0;

    /** The play dueling guitar. */
    int playDuelingGuitar = 0;

    /** The play follow the melody. */
    int playFollowTheMelody = 0;

    /** The play complete the chord. */
    int playCompleteTheChord = 0;

    /** The dueling guitar points. */
    int duelingGuitarPoints = 0;

    /** The follow the melody points. */
    int followTheMelodyPoints = 0;

    /** The complete the chord points. */
    int completeTheChordPoints = 0;

    /** The daily tasks. */
    int dailyTasks = 0;

    /** The practice chord. */
    int practiceChord = 0;

    /** The songs played. */
    ArrayList<String> songsPlayed = new ArrayList<>();
    
    /** The chords practiced. */
    ArrayList<String> chordsPracticed = new ArrayList<>();
    
    /** The guitar buyed. */
    ArrayList<String> guitarBuyed = new ArrayList<>();
    
    /** The lessons watched. */
    ArrayList<String> lessonsWatched = new ArrayList<>();
    
    /** The games played. */
    ArrayList<String> gamesPlayed = new ArrayList<>();




    /**
     * Gets the tune.
     *
     * @return the tune
     */
    public int getTune() {
        // Every counter starts at zero, so an instance that was never filled in reads as no
        // activity at all rather than failing.
        return tune;
    }

    /**
     * Sets the tune.
     *
     * @param tune the new tune
     */
    public void setTune(int tune) {
        // No range check is made here, so negative or decreasing values are stored exactly as
        // given.
        this.tune = tune;
    }

    /**
     * Gets the play songs.
     *
     * @return the play songs
     */
    public int getPlaySongs() {
        return playSongs;
    }

    /**
     * Sets the play songs.
     *
     * @param playSongs the new play songs
     */
    public void setPlaySongs(int playSongs) {
        // The value replaces the stored count outright; callers that want to count up must read,
        // add and set it themselves.
        this.playSongs = playSongs;
    }

    /**
     * Gets the play drummer.
     *
     * @return the play drummer
     */
    public int getPlayDrummer() {
        return playDrummer;
    }

    /**
     * Sets the play drummer.
     *
     * @param playDrummer the new play drummer
     */
    public void setPlayDrummer(int playDrummer) {
        this.playDrummer = playDrummer;
    }

    /**
     * Gets the change avatar.
     *
     * @return the change avatar
     */
    public int getChangeAvatar() {
        return changeAvatar;
    }

    /**
     * Sets the change avatar.
     *
     * @param changeAvatar the new change avatar
     */
    public void setChangeAvatar(int changeAvatar) {
        this.changeAvatar = changeAvatar;
    }

    /**
     * Gets the watch lessons.
     *
     * @return the watch lessons
     */
    public int getWatchLessons() {
        return watchLessons;
    }

    /**
     * Sets the watch lessons.
     *
     * @param watchLessons the new watch lessons
     */
    public void setWatchLessons(int watchLessons) {
        this.watchLessons = watchLessons;
    }

    /**
     * Gets the play dueling guitar.
     *
     * @return the play dueling guitar
     */
    public int getPlayDuelingGuitar() {
        // Play counts and point totals are separate fields, so a game's play count and its points
        // can change independently.
        return playDuelingGuitar;
    }

    /**
     * Sets the play dueling guitar.
     *
     * @param playDuelingGuitar the new play dueling guitar
     */
    public void setPlayDuelingGuitar(int playDuelingGuitar) {
        this.playDuelingGuitar = playDuelingGuitar;
    }

    /**
     * Gets the play follow the melody.
     *
     * @return the play follow the melody
     */
    public int getPlayFollowTheMelody() {
        return playFollowTheMelody;
    }

    /**
     * Sets the play follow the melody.
     *
     * @param playFollowTheMelody the new play follow the melody
     */
    public void setPlayFollowTheMelody(int playFollowTheMelody) {
        this.playFollowTheMelody = playFollowTheMelody;
    }

    /**
     * Gets the play complete the chord.
     *
     * @return the play complete the chord
     */
    public int getPlayCompleteTheChord() {
        return playCompleteTheChord;
    }

    /**
     * Sets the play complete the chord.
     *
     * @param playCompleteTheChord the new play complete the chord
     */
    public void setPlayCompleteTheChord(int playCompleteTheChord) {
        this.playCompleteTheChord = playCompleteTheChord;
    }

    /**
     * Gets the dueling guitar points.
     *
     * @return the dueling guitar points
     */
    public int getDuelingGuitarPoints() {
        return duelingGuitarPoints;
    }

    /**
     * Sets the dueling guitar points.
     *
     * @param duelingGuitarPoints the new dueling guitar points
     */
    public void setDuelingGuitarPoints(int duelingGuitarPoints) {
        // This overwrites the total with no comparison, so keeping only a higher score is left to
        // the caller.
        this.duelingGuitarPoints = duelingGuitarPoints;
    }

    /**
     * Gets the follow the melody points.
     *
     * @return the follow the melody points
     */
    public int getFollowTheMelodyPoints() {
        return followTheMelodyPoints;
    }

    /**
     * Sets the follow the melody points.
     *
     * @param followTheMelodyPoints the new follow the melody points
     */
    public void setFollowTheMelodyPoints(int followTheMelodyPoints) {
        this.followTheMelodyPoints = followTheMelodyPoints;
    }

    /**
     * Gets the complete the chord points.
     *
     * @return the complete the chord points
     */
    public int getCompleteTheChordPoints() {
        return completeTheChordPoints;
    }

    /**
     * Sets the complete the chord points.
     *
     * @param completeTheChordPoints the new complete the chord points
     */
    public void setCompleteTheChordPoints(int completeTheChordPoints) {
        this.completeTheChordPoints = completeTheChordPoints;
    }

    /**
     * Gets the daily tasks.
     *
     * @return the daily tasks
     */
    public int getDailyTasks() {
        // The counter is a plain int, so incrementing it by repeated read-add-set is not atomic if
        // done from several threads.
        return dailyTasks;
    }

    /**
     * Sets the daily tasks.
     *
     * @param dailyTasks the new daily tasks
     */
    public void setDailyTasks(int dailyTasks) {
        this.dailyTasks = dailyTasks;
    }

    /**
     * Gets the practice chord.
     *
     * @return the practice chord
     */
    public int getPracticeChord() {
        return practiceChord;
    }

    /**
     * Sets the practice chord.
     *
     * @param practiceChord the new practice chord
     */
    public void setPracticeChord(int practiceChord) {
        this.practiceChord = practiceChord;
    }

    /**
     * Gets the songs played.
     *
     * @return the songs played
     */
    public ArrayList<String> getSongsPlayed() {
        // The live list is returned, not a copy, so anything a caller adds or removes changes this
        // object's state directly.
        return songsPlayed;
    }

    /**
     * Gets the chords practiced.
     *
     * @return the chords practiced
     */
    public ArrayList<String> getChordsPracticed() {
        // The list is created empty at construction and has no setter, so it is never null and can
        // only change through this reference.
        return chordsPracticed;
    }

    /**
     * Gets the guitar buyed.
     *
     * @return the guitar buyed
     */
    public ArrayList<String> getGuitarBuyed() {
        // Duplicate entries are not filtered here; if the same name is added twice it appears
        // twice.
        return guitarBuyed;
    }

    /**
     * Gets the lessons watched.
     *
     * @return the lessons watched
     */
    public ArrayList<String> getLessonsWatched() {
        // The same list instance is shared with every caller of this getter, so changes by one
        // caller are visible to all the others.
        return lessonsWatched;
    }

    /**
     * Gets the games played.
     *
     * @return the games played
     */
    public ArrayList<String> getGamesPlayed() {
        // An empty list here means nothing has been recorded yet, not that the value is missing.
        return gamesPlayed;
    }



}
