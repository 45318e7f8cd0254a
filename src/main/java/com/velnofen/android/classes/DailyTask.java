package com.velnofen.android.classes;

import com.velnofen.android.util.UtilTasks;

import java.util.Date;
import java.util.Random;

/**
 * The Class DailyTask.
 */
public class DailyTask {

    /** The name. */
    String name = "";
    
    /** The ga. */
    String ga = "";
    
    /** The option. */
    String option = "";
    
    /** The checked. */
    Boolean checked = false;
    
    /** The show progress. */
    Boolean showProgress = false;

    /** The progress start. */
    int progressStart = 0;
    
    /** The porgress end. */
    int porgressEnd = 0;
    
    /** The progress actual. */
    int progressActual = 0;
    
    /** The check task. */
    String checkTask = "";
    
    /** The date. */
    Date date;

    /** The type. */
    UtilTasks.DailyTaskType type = UtilTasks.DailyTaskType.RANDOM;
    
    /** The type secuencial. */
    UtilTasks.DailyTaskTypeSecuencial typeSecuencial = UtilTasks.DailyTaskTypeSecuencial.NONE;
    
    /** The type random. */
    UtilTasks.DailyTaskTypeRandom typeRandom = UtilTasks.DailyTaskTypeRandom.NONE;
    
    /** The check type. */
    UtilTasks.CheckDailyTask checkType = UtilTasks.CheckDailyTask.NONE;

    /** The points. */
    int points = 100;
    
    /** The completed. */
    Boolean completed = false;

    /**
     * Instantiates a new daily task.
     *
     * @param checked the checked
     * @param name the name
     * @param showProgress the show progress
     */
    public DailyTask(Boolean checked, String name, Boolean showProgress) {
        // Only the checked flag, name and progress flag are set; every other field keeps its
        // declared default, such as RANDOM type and 100 points.
        this.checked = checked;
        this.name = name;
        this.showProgress = showProgress;
    }

    /**
     * Instantiates a new daily task.
     *
     * @param name the name
     */
    public DailyTask(String name) {
        // All other fields keep their defaults, including a RANDOM type with no generation, so
        // typeRandom stays NONE.
        this.name = name;
    }

    /**
     * Instantiates a new daily task.
     *
     * @param type the type
     */
    public DailyTask(UtilTasks.DailyTaskType type) {
        // The stored type decides which branch fills the fields; any value other than RANDOM or
        // SECUENCIAL leaves only the defaults.
        this.type = type;
        if (type.equals(UtilTasks.DailyTaskType.RANDOM)) {
            // The random subtype is taken from the shared UtilTasks instance; a subtype with no
            // case below keeps its title but gets no ga text or check type.
            typeRandom = UtilTasks.getInstance().getDailyTaskTypeRandom();
            name = UtilTasks.getInstance().getTitleTaskTypeRandom(typeRandom);
            switch (typeRandom) {
                case PRACTICE_CHORD:
                    // One random index is drawn and reused for both the title and the option, so
                    // the two always name the same chord; an empty chords array makes nextInt
                    // throw.
                    Random rand = new Random();
                    int rnd = rand.nextInt(UtilTasks.getInstance().chords.length);
                    // The placeholder is replaced only if the title template contains it;
                    // otherwise the name is left unchanged.
                    name = name.replace("{chord}", UtilTasks.getInstance().chords[rnd]);
                    ga = "Practice Chord";
                    option = UtilTasks.getInstance().chords[rnd];
                    checkType = UtilTasks.CheckDailyTask.PRACTICE_CHORD;
                    break;
                case PLAY_COMPLETE_THE_CHORD:
                    ga = "Play Complete The Chord";
                    checkType = UtilTasks.CheckDailyTask.PLAY_COMPLETE_THE_CHORD;
                    break;
                case PLAY_DUELING_GUITAR:
                    ga = "Play Dueling Guitars";
                    checkType = UtilTasks.CheckDailyTask.PLAY_DUELING_GUITAR;
                    break;
                case PLAY_FOLLOW_THE_MELODY:
                    ga = "Play Follow The Melody";
                    checkType = UtilTasks.CheckDailyTask.PLAY_FOLLOW_THE_MELODY;
                    break;
            }
        } else if (type.equals(UtilTasks.DailyTaskType.SECUENCIAL)) {
            // Sequential tasks read a stored position and then advance it, so building a task
            // changes shared state and building two moves two steps.
            typeSecuencial = UtilTasks.getInstance().getDailyTaskTypeSecuencial();
            name = UtilTasks.getInstance().getTitleTaskTypeSecuencial(typeSecuencial);
            switch (typeSecuencial) {
                case WATCH_LESSON:
                    // The lesson is read before changeLastLessonWatched runs, so the name and ga
                    // text use the current lesson, not the next one.
                    name += " " + UtilTasks.getInstance().lessons.get(UtilTasks.getInstance().getLastLessonWatched()).getTitle();
                    // The title is looked up a second time with the same index, which still
                    // matches because nothing changes between the two reads.
                    ga = "Watch Lesson " + UtilTasks.getInstance().lessons.get(UtilTasks.getInstance().getLastLessonWatched()).getTitle();
                    UtilTasks.getInstance().changeLastLessonWatched();
                    checkType = UtilTasks.CheckDailyTask.WATCH_LESSON;
                    break;
                // Unlike the other sequential cases, nothing is appended to the name, yet the
                // unlock position still advances.
                case UNLOCK_SONG:
                    ga = "Unlock Song";
                    UtilTasks.getInstance().changeLastSongUnlocked();
                    checkType = UtilTasks.CheckDailyTask.UNLOCK_SONG;
                    break;
                case PLAY_SONG:
                    // The index must be valid for the songs list; otherwise get throws before the
                    // position advances.
                    name += " " + UtilTasks.getInstance().songs.get(UtilTasks.getInstance().getLastSongPlayed()).getTitle();
                    ga = "Play Song " + UtilTasks.getInstance().songs.get(UtilTasks.getInstance().getLastSongPlayed()).getTitle();
                    UtilTasks.getInstance().changeLastSongPlayed();
                    checkType = UtilTasks.CheckDailyTask.PLAY_SONG;
                    break;
                case PRACTICE_CHORD:
                    // The chord is read twice with the same index before changeLastChordPracticed
                    // runs, so the name and option always agree.
                    name = name.replace("{chord}", UtilTasks.getInstance().chords[UtilTasks.getInstance().getLastChordPracticed()]);
                    ga = "Practice Chord";
                    option = UtilTasks.getInstance().chords[UtilTasks.getInstance().getLastChordPracticed()];
                    UtilTasks.getInstance().changeLastChordPracticed();
                    checkType = UtilTasks.CheckDailyTask.PRACTICE_CHORD;
                    break;
                case NONE:
                    // A NONE subtype overwrites the title and leaves ga, option and the check type
                    // empty or NONE.
                    name = "None";
                    break;
            }

        }
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     *
     * @param name the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the ga.
     *
     * @return the ga
     */
    public String getGa() {
        return ga;
    }

    /**
     * Sets the ga.
     *
     * @param ga the new ga
     */
    public void setGa(String ga) {
        this.ga = ga;
    }

    /**
     * Gets the option.
     *
     * @return the option
     */
    public String getOption() {
        return option;
    }

    /**
     * Sets the option.
     *
     * @param option the new option
     */
    public void setOption(String option) {
        this.option = option;
    }

    /**
     * Gets the checked.
     *
     * @return the checked
     */
    public Boolean getChecked() {
        return checked;
    }

    /**
     * Sets the checked.
     *
     * @param checked the new checked
     */
    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    /**
     * Gets the show progress.
     *
     * @return the show progress
     */
    public Boolean getShowProgress() {
        return showProgress;
    }

    /**
     * Sets the show progress.
     *
     * @param showProgress the new show progress
     */
    public void setShowProgress(Boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Gets the progress start.
     *
     * @return the progress start
     */
    public int getProgressStart() {
        return progressStart;
    }

    /**
     * Sets the progress start.
     *
     * @param progressStart the new progress start
     */
    public void setProgressStart(int progressStart) {
        this.progressStart = progressStart;
    }

    /**
     * Gets the porgress end.
     *
     * @return the porgress end
     */
    public int getPorgressEnd() {
        // The misspelled name is part of the getter and setter, so renaming the field also means
        // renaming these methods.
        return porgressEnd;
    }

    /**
     * Sets the porgress end.
     *
     * @param porgressEnd the new porgress end
     */
    public void setPorgressEnd(int porgressEnd) {
        this.porgressEnd = porgressEnd;
    }

    /**
     * Gets the progress actual.
     *
     * @return the progress actual
     */
    public int getProgressActual() {
        return progressActual;
    }

    /**
     * Sets the progress actual.
     *
     * @param progressActual the new progress actual
     */
    public void setProgressActual(int progressActual) {
        // No check ties this value to the start and end values, so it can lie outside that range.
        this.progressActual = progressActual;
    }

    /**
     * Gets the date.
     *
     * @return the date
     */
    public Date getDate() {
        // The date starts as null and is never set by any constructor, only by this setter.
        return date;
    }

    /**
     * Sets the date.
     *
     * @param date the new date
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Gets the check task.
     *
     * @return the check task
     */
    public String getCheckTask() {
        return checkTask;
    }

    /**
     * Sets the check task.
     *
     * @param checkTask the new check task
     */
    public void setCheckTask(String checkTask) {
        this.checkTask = checkTask;
    }

    /**
     * Gets the type.
     *
     * @return the type
     */
    public UtilTasks.DailyTaskType getType() {
        return type;
    }

    /**
     * Sets the type.
     *
     * @param type the new type
     */
    public void setType(UtilTasks.DailyTaskType type) {
        this.type = type;
    }

    /**
     * Gets the type secuencial.
     *
     * @return the type secuencial
     */
    public UtilTasks.DailyTaskTypeSecuencial getTypeSecuencial() {
        return typeSecuencial;
    }

    /**
     * Sets the type secuencial.
     *
     * @param typeSecuencial the new type secuencial
     */
    public void setTypeSecuencial(UtilTasks.DailyTaskTypeSecuencial typeSecuencial) {
        this.typeSecuencial = typeSecuencial;
    }

    /**
     * Gets the type random.
     *
     * @return the type random
     */
    public UtilTasks.DailyTaskTypeRandom getTypeRandom() {
        return typeRandom;
    }

    /**
     * Sets the type random.
     *
     * @param typeRandom the new type random
     */
    public void setTypeRandom(UtilTasks.DailyTaskTypeRandom typeRandom) {
        this.typeRandom = typeRandom;
    }

    /**
     * Gets the check type.
     *
     * @return the check type
     */
    public UtilTasks.CheckDailyTask getCheckType() {
        return checkType;
    }

    /**
     * Sets the check type.
     *
     * @param checkType the new check type
     */
    public void setCheckType(UtilTasks.CheckDailyTask checkType) {
        this.checkType = checkType;
    }

    /**
     * Gets the points.
     *
     * @return the points
     */
    public int getPoints() {
        return points;
    }

    /**
     * Sets the points.
     *
     * @param points the new points
     */
    public void setPoints(int points) {
        // Points default to 100 for every constructor, and this setter accepts any value.
        this.points = points;
    }

    /**
     * Gets the completed.
     *
     * @return the completed
     */
    public Boolean getCompleted() {
        return completed;
    }

    /**
     * Sets the completed.
     *
     * @param completed the new completed
     */
    public void setCompleted(Boolean completed) {
        // The completed and checked flags are separate, and nothing here keeps them in step.
        this.completed = completed;
    }
}
