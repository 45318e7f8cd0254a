/*
 * Picks and saves a player's daily practice tasks: a fixed tuning task plus two drawn tasks. The
 * first drawn task follows stored per-user progress through songs, lessons and chords where it
 * can, and the second comes from a weighted pool of chord practice and mini-games. One shared
 * instance holds the song and lesson lists, the progress stats and the enabled sequential types.
 * generateDailyTasks refreshes the lists, draws the two tasks and rerolls them against each other
 * and against the previous pair, then tags each with a check key and saves the day's three tasks.
 * checkDailyTasks later finds a stored task by that key, and the changeLast methods advance and
 * save one progress index each.
 */
package com.velnofen.android.util;

import com.velnofen.android.R;
import com.velnofen.android.classes.AchievementsStats;
import com.velnofen.android.classes.DailyTask;
import com.velnofen.android.classes.DailyTaskStats;
import com.velnofen.android.classes.Lesson;
import com.velnofen.android.classes.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

public class UtilTasks {

    /**
     * Created lazily by getInstance. The generators also reach it through getInstance, so they and
     * every caller share the same lists and lastTasks.
     */
    private static UtilTasks instance;

    public ArrayList<Song> songs;
    public ArrayList<Lesson> lessons;
    /**
     * Holds the pair task1, task2 from the latest generation in this process, in that order. It
     * lives in memory only, so it is empty until the first generation and the repeat checks are
     * skipped then.
     */
    public ArrayList<DailyTask> lastTasks;
    public DailyTaskStats dailyTaskStats;
    /**
     * A type may appear more than once here, and a uniform pick over the entries makes duplicated
     * types proportionally more likely; loadEnabledTasksSecuencial rebuilds it.
     */
    public ArrayList<DailyTaskTypeSecuencial> enabledTasksSecuencial;

    public enum DailyTaskType {
        TUNE,
        SECUENCIAL,
        RANDOM
    }

    public enum DailyTaskTypeSecuencial {
        TUNE,
        WATCH_LESSON,
        UNLOCK_SONG,
        PLAY_SONG,
        PRACTICE_CHORD,
        NONE
    }

    public enum DailyTaskTypeRandom {
        TUNE,
        PRACTICE_CHORD,
        PLAY_FOLLOW_THE_MELODY,
        PLAY_DUELING_GUITAR,
        PLAY_COMPLETE_THE_CHORD,
        NONE
    }

    /**
     * loadEnabledTasksSecuencial compares the chord index against this length, 24, so
     * PRACTICE_CHORD leaves the sequential pool after 24 advances from zero.
     */
    public String[] chords = {
            "Em", "E",  "G",  "C", "A", "Am", "Fm", "F#m", "Gm", "G#m",
            "D", "Dm", "F", "F#", "G#", "Bm", "Bbm", "Cm", "C#m", "D#m",
            "B", "Bb", "C#", "D#"
    };

    /**
     * getCheckDailyTask turns each value into the key string stored with a task to mark what
     * completes it.
     */
    public enum CheckDailyTask {
        TUNE_GUITAR,
        WATCH_LESSON,
        UNLOCK_SONG,
        PLAY_SONG,
        PRACTICE_CHORD,
        PLAY_FOLLOW_THE_MELODY,
        PLAY_DUELING_GUITAR,
        PLAY_COMPLETE_THE_CHORD,
        NONE
    }

    /**
     * Creates the instance and its lists on the first call. dailyTaskStats stays null until
     * loadEnabledTasksSecuencial runs, so the getLast and changeLast methods below need that call
     * first.
     */
    public static UtilTasks getInstance() {
        if (instance == null) {
            instance = new UtilTasks();
            instance.songs = new ArrayList<>();
            instance.lessons = new ArrayList<>();
            instance.lastTasks = new ArrayList<>();
            instance.enabledTasksSecuencial = new ArrayList<>();
        }
        return instance;
    }

    /**
     * Reads the stats loaded by loadEnabledTasksSecuencial: a zero-based index that
     * changeLastLessonWatched raises by one per call.
     */
    public int getLastLessonWatched() {
        return dailyTaskStats.getLastLessonWatched();
    }

    public int getLastSongUnlocked() {
        return dailyTaskStats.getLastSongUnlocked();
    }

    public int getLastSongPlayed() {
        return dailyTaskStats.getLastSongPlayed();
    }

    public int getLastChordPracticed() {
        return dailyTaskStats.getLastChordPracticed();
    }

    /**
     * Rebuilds enabledTasksSecuencial from the active user's stats. The NONE fallback is added
     * only when no type is enabled, so NONE appears only after every index has reached its list
     * size.
     */
    public void loadEnabledTasksSecuencial() {
        enabledTasksSecuencial.clear();
        // Re-reads the saved stats on every call, so indices saved by the changeLast methods take
        // effect at the next draw.
        dailyTaskStats = Storage.getInstance().getDailyTaskStats(Util.context);
        // With nothing saved yet, all four indices start at zero in memory only; they are written
        // when a changeLast method saves them.
        if (dailyTaskStats == null) {
            dailyTaskStats = new DailyTaskStats();
            dailyTaskStats.setLastChordPracticed(0);
            dailyTaskStats.setLastSongUnlocked(0);
            dailyTaskStats.setLastSongPlayed(0);
            dailyTaskStats.setLastLessonWatched(0);
        }

        // A type stays enabled while its index is below its list size; with 10 songs, a played
        // index of 10 leaves PLAY_SONG out. The songs and lessons lists must be loaded first, as
        // the generators do.
        if (dailyTaskStats.getLastSongPlayed() < songs.size())
            enabledTasksSecuencial.add(DailyTaskTypeSecuencial.PLAY_SONG);

        if (dailyTaskStats.getLastSongUnlocked() < songs.size())
            enabledTasksSecuencial.add(DailyTaskTypeSecuencial.UNLOCK_SONG);

        if (dailyTaskStats.getLastLessonWatched() < lessons.size())
            enabledTasksSecuencial.add(DailyTaskTypeSecuencial.WATCH_LESSON);

        // Three entries weight chord practice: with all four types enabled the pool has six
        // entries, so PRACTICE_CHORD is drawn with chance 3/6 and each other type 1/6. TUNE is
        // never added.
        if (dailyTaskStats.getLastChordPracticed() < chords.length) {
            enabledTasksSecuencial.add(DailyTaskTypeSecuencial.PRACTICE_CHORD);
            enabledTasksSecuencial.add(DailyTaskTypeSecuencial.PRACTICE_CHORD);
            enabledTasksSecuencial.add(DailyTaskTypeSecuencial.PRACTICE_CHORD);
        }

        // NONE keeps the pool non-empty, so getDailyTaskTypeSecuencial always passes a positive
        // bound to nextInt.
        if (enabledTasksSecuencial.size() == 0)
            enabledTasksSecuencial.add(DailyTaskTypeSecuencial.NONE);
    }

    /**
     * No upper bound is applied; once the index reaches the lesson count,
     * loadEnabledTasksSecuencial stops offering WATCH_LESSON. Each changeLast method saves at
     * once.
     */
    public void changeLastLessonWatched() {
        dailyTaskStats.setLastLessonWatched(dailyTaskStats.getLastLessonWatched() + 1);
        Storage.getInstance().saveDailyTaskStats(Util.context, dailyTaskStats);
    }

    public void changeLastSongUnlocked() {
        dailyTaskStats.setLastSongUnlocked(dailyTaskStats.getLastSongUnlocked() + 1);
        Storage.getInstance().saveDailyTaskStats(Util.context, dailyTaskStats);
    }

    public void changeLastSongPlayed() {
        dailyTaskStats.setLastSongPlayed(dailyTaskStats.getLastSongPlayed() + 1);
        // Playing a song also counts as unlocking it: with unlocked 2 and played 2, played becomes
        // 3 and unlocked is raised to 3. The unlocked index is never lowered here.
        if (dailyTaskStats.getLastSongUnlocked() < dailyTaskStats.getLastSongPlayed())
            dailyTaskStats.setLastSongUnlocked(dailyTaskStats.getLastSongPlayed());
        Storage.getInstance().saveDailyTaskStats(Util.context, dailyTaskStats);
    }

    public void changeLastChordPracticed() {
        dailyTaskStats.setLastChordPracticed(dailyTaskStats.getLastChordPracticed() + 1);
        Storage.getInstance().saveDailyTaskStats(Util.context, dailyTaskStats);
    }

    public DailyTaskType getDailyTaskType() {
        // Even odds between RANDOM and SECUENCIAL; TUNE never comes from this draw.
        return (new Random().nextInt(2) == 0) ? DailyTaskType.RANDOM : DailyTaskType.SECUENCIAL;
    }

    public DailyTaskTypeSecuencial getDailyTaskTypeSecuencial() {
        // Reloads the stats and the pool on every draw, then picks one entry uniformly, so a
        // type's chance equals its share of the entries.
        loadEnabledTasksSecuencial();
        int pos = new Random().nextInt(enabledTasksSecuencial.size());
        return enabledTasksSecuencial.get(pos);
    }

    /**
     * TUNE and NONE have no title here and give the empty string.
     */
    public String getTitleTaskTypeSecuencial(DailyTaskTypeSecuencial taskType) {
        switch (taskType) {
            case WATCH_LESSON:
                return Util.context.getResources().getString(R.string.DAILY_TASK_PLAY_WATCH_LESSON);
            case UNLOCK_SONG:
                return Util.context.getResources().getString(R.string.DAILY_TASK_PLAY_UNLOCK_SONG);
            case PLAY_SONG:
                return Util.context.getResources().getString(R.string.DAILY_TASK_PLAY_PLAY_SONG);
            case PRACTICE_CHORD:
                return Util.context.getResources().getString(R.string.DAILY_TASK_PRACTICE_CHORD);
            default:
                return "";
        }
    }

    /**
     * TUNE and NONE give the empty string.
     */
    public String getTitleTaskTypeRandom(DailyTaskTypeRandom taskType) {
        switch (taskType) {
            case PRACTICE_CHORD:
                return Util.context.getResources().getString(R.string.DAILY_TASK_PRACTICE_CHORD);
            case PLAY_FOLLOW_THE_MELODY:
                return Util.context.getResources().getString(R.string.DAILY_TASK_PLAY_FOLLOW_THE_MELODY);
            case PLAY_DUELING_GUITAR:
                return Util.context.getResources().getString(R.string.DAILY_TASK_PLAY_DUELING_GUITAR);
            case PLAY_COMPLETE_THE_CHORD:
                return Util.context.getResources().getString(R.string.DAILY_TASK_PLAY_COMPLETE_THE_CHORD);
            default:
                return "";
        }
    }

    public DailyTaskTypeRandom getDailyTaskTypeRandom() {
        // nextInt(6) returns 0 to 5. Three of the six values map to PRACTICE_CHORD, giving it
        // chance 1/2 and each game 1/6; TUNE and NONE never come out of this draw.
        switch (new Random().nextInt(6)) {
            case 0:
                return DailyTaskTypeRandom.PRACTICE_CHORD;
            case 1:
                return DailyTaskTypeRandom.PRACTICE_CHORD;
            case 2:
                return DailyTaskTypeRandom.PRACTICE_CHORD;
            case 3:
                return DailyTaskTypeRandom.PLAY_FOLLOW_THE_MELODY;
            case 4:
                return DailyTaskTypeRandom.PLAY_DUELING_GUITAR;
            case 5:
                return DailyTaskTypeRandom.PLAY_COMPLETE_THE_CHORD;
            default:
                return DailyTaskTypeRandom.PRACTICE_CHORD;
        }
    }

    /**
     * Only the lesson and song checks append the task name, so a lesson task named X gets the key
     * WATCH_LESSON_X and matches only that lesson. Every other type shares one fixed key, and NONE
     * gives the empty string.
     */
    public String getCheckDailyTask(DailyTask task) {

        switch (task.getCheckType()) {
            case TUNE_GUITAR:
                return ("TUNE_GUITAR");
            case WATCH_LESSON:
                return ("WATCH_LESSON_" + task.getName());
            case UNLOCK_SONG:
                return ("UNLOCK_SONG");
            case PLAY_SONG:
                return ("PLAY_SONG_" + task.getName());
            case PRACTICE_CHORD:
                return ("PRACTICE_CHORD");
            case PLAY_FOLLOW_THE_MELODY:
                return ("PLAY_FOLLOW_THE_MELODY");
            case PLAY_DUELING_GUITAR:
                return ("PLAY_DUELING_GUITAR");
            case PLAY_COMPLETE_THE_CHORD:
                return ("PLAY_COMPLETE_THE_CHORD");
            default:
                return ("");
        }
    }

    public Boolean checkAllDailyTaskCompleted() {
        ArrayList<DailyTask> tasks = Storage.getInstance().getTodayDailyTasks(Util.context);

        // Returns false at the first of today's tasks that is not checked.
        for (DailyTask t : tasks) {
            if (!t.getChecked())
                return false;
        }

        // Every call that finds all tasks checked adds one more day to the count. With no tasks
        // stored for today, the loop finds nothing unchecked, so that case counts and returns true
        // as well.
        AchievementsStats achievementsStats = Storage.getInstance().getAchievementsStats(Util.context);
        achievementsStats.setDailyTasks(achievementsStats.getDailyTasks() + 1);
        Storage.getInstance().saveAchievementsStats(Util.context, achievementsStats);

        return true;
    }

    /**
     * A probe task with the given check type yields a key in the same format used at generation.
     * The first of today's stored tasks with an equal key is returned, or null when none matches.
     */
    public DailyTask checkDailyTasks(CheckDailyTask checkDailyTask, String datum) {
        DailyTask task = new DailyTask(datum);
        task.setCheckType(checkDailyTask);

        ArrayList<DailyTask> dailyTasks = Storage.getInstance().getTodayDailyTasks(Util.context);
        for (DailyTask t : dailyTasks) {
            if (t.getCheckTask().equals(getCheckDailyTask(task))) {
                return t;
            }
        }

        return null;
    }

    /**
     * Same draw as generateDailyTasks, but it skips the check for tasks already stored today and
     * saves through saveDailyTasksTesting, so each call makes a new set.
     */
    public ArrayList<DailyTask> generateTestDailyTasks() {
        DailyTask task1;
        DailyTask task2;

        // Refreshes the lists that loadEnabledTasksSecuencial measures the progress indices
        // against.
        songs = Storage.getInstance().getSongs(Util.context);
        lessons = Storage.getInstance().getLessons(Util.context);

        task1 = new DailyTask(DailyTaskType.SECUENCIAL);
        task2 = new DailyTask(DailyTaskType.RANDOM);

        // NONE means no sequential step is left, so the first task falls back to a random one.
        if (task1.getTypeSecuencial().equals(DailyTaskTypeSecuencial.NONE)) {
            task1 = new DailyTask(DailyTaskType.RANDOM);
        } else {
            // Avoids two chord tasks at once: while task1 is PRACTICE_CHORD, task2 is redrawn
            // until it is not.
            while (task1.getTypeSecuencial().equals(DailyTaskTypeSecuencial.PRACTICE_CHORD) &&
                    task2.getTypeRandom().equals(DailyTaskTypeRandom.PRACTICE_CHORD)) {
                task2 = new DailyTask(DailyTaskType.RANDOM);
            }
        }

        // Two random tasks must differ, so task2 is redrawn until they do.
        if (task1.getType().equals(DailyTaskType.RANDOM) && task2.getType().equals(DailyTaskType.RANDOM)) {
            while (task1.getTypeRandom().equals(task2.getTypeRandom())) {
                task2 = new DailyTask(DailyTaskType.RANDOM);
            }
        }

        // The previous pair is compared slot by slot, task1 against the old task1 and task2
        // against the old task2. get(1) relies on every generation storing exactly two entries.
        if (getInstance().lastTasks.size() > 0) {
            DailyTask task1Last = getInstance().lastTasks.get(0);
            DailyTask task2Last = getInstance().lastTasks.get(1);
            if (task1Last.getType().equals(DailyTaskType.SECUENCIAL) && task1.getType().equals(DailyTaskType.SECUENCIAL)) {
                // Rerolls task1 until its sequential type differs from the previous one, while
                // another type is enabled; when none is, the next step of the same type stays.
                while (task1Last.getTypeSecuencial().equals(task1.getTypeSecuencial())
                        && Collections.frequency(enabledTasksSecuencial, task1.getTypeSecuencial()) < enabledTasksSecuencial.size()) {
                    task1 = new DailyTask(DailyTaskType.SECUENCIAL);
                }
                // A redrawn sequential task that comes back as NONE becomes a random one, as in
                // the first step.
                if (task1.getTypeSecuencial().equals(DailyTaskTypeSecuencial.NONE)) {
                    task1 = new DailyTask(DailyTaskType.RANDOM);
                }
            }
            // Two random tasks in the same slot on consecutive generations must differ.
            if (task1Last.getType().equals(DailyTaskType.RANDOM) && task1.getType().equals(DailyTaskType.RANDOM)) {
                while (task1Last.getTypeRandom().equals(task1.getTypeRandom())) {
                    task1 = new DailyTask(DailyTaskType.RANDOM);
                }
            }

            if (task2Last.getType().equals(DailyTaskType.RANDOM) && task2.getType().equals(DailyTaskType.RANDOM)) {
                while (task2Last.getTypeRandom().equals(task2.getTypeRandom())) {
                    task2 = new DailyTask(DailyTaskType.RANDOM);
                }
            }

            // Rerolls against the previous pair can recreate a clash between task1 and task2, so
            // they are checked for a match again last.
            if (task1.getType().equals(DailyTaskType.RANDOM) && task2.getType().equals(DailyTaskType.RANDOM)) {
                while (task1.getTypeRandom().equals(task2.getTypeRandom())) {
                    task2 = new DailyTask(DailyTaskType.RANDOM);
                }
            }
        }

        task1.setDate(new Date());
        task2.setDate(new Date());

        // Keys are built only now, after the types are final, so each key matches the task's final
        // type.
        task1.setCheckTask(getCheckDailyTask(task1));
        task2.setCheckTask(getCheckDailyTask(task2));

        // A new list replaces the old one, and the order task1, task2 is what get(0) and get(1)
        // read back next time. The tuning task is left out, so it never takes part in the repeat
        // checks.
        getInstance().lastTasks = new ArrayList<>();
        getInstance().lastTasks.add(task1);
        getInstance().lastTasks.add(task2);

        DailyTask task0 = new DailyTask(DailyTaskType.TUNE);
        task0.setName(Util.context.getResources().getString(R.string.TUNER_TUNE_YOUR_LOOG));
        task0.setDate(new Date());
        // The check type is set before setCheckTask because getCheckDailyTask reads it; the key
        // here is TUNE_GUITAR.
        task0.setCheckType(CheckDailyTask.TUNE_GUITAR);
        task0.setCheckTask(getCheckDailyTask(task0));

        // The tuning task comes first, then the sequential-slot task and the random-slot task.
        ArrayList<DailyTask> data = new ArrayList<>();
        data.add(task0);
        data.add(task1);
        data.add(task2);

        Storage.getInstance().saveDailyTasksTesting(Util.context, data);

        return data;
    }

    /**
     * When storage returns any tasks for today, they are returned unchanged and nothing is drawn
     * or saved.
     */
    public ArrayList<DailyTask> generateDailyTasks() {
        DailyTask task1;
        DailyTask task2;

        songs = Storage.getInstance().getSongs(Util.context);
        lessons = Storage.getInstance().getLessons(Util.context);

        ArrayList<DailyTask> task = Storage.getInstance().getTodayDailyTasks(Util.context);
        if (task.size() > 0) {
            return task;
        } else {
            task1 = new DailyTask(DailyTaskType.SECUENCIAL);
            task2 = new DailyTask(DailyTaskType.RANDOM);

            if (task1.getTypeSecuencial().equals(DailyTaskTypeSecuencial.NONE)) {
                task1 = new DailyTask(DailyTaskType.RANDOM);
            } else {
                while (task1.getTypeSecuencial().equals(DailyTaskTypeSecuencial.PRACTICE_CHORD) &&
                        task2.getTypeRandom().equals(DailyTaskTypeRandom.PRACTICE_CHORD)) {
                    task2 = new DailyTask(DailyTaskType.RANDOM);
                }
            }

            if (task1.getType().equals(DailyTaskType.RANDOM) && task2.getType().equals(DailyTaskType.RANDOM)) {
                while (task1.getTypeRandom().equals(task2.getTypeRandom())) {
                    task2 = new DailyTask(DailyTaskType.RANDOM);
                }
            }

            if (getInstance().lastTasks.size() > 0) {
                DailyTask task1Last = getInstance().lastTasks.get(0);
                DailyTask task2Last = getInstance().lastTasks.get(1);
                // Same rerolls as the test generator. With pool [PLAY_SONG, PRACTICE_CHORD ×3] and
                // PLAY_SONG last time, frequency 1 is below size 4, so a repeated PLAY_SONG is
                // redrawn. With pool [PRACTICE_CHORD ×3], frequency 3 equals 3 and the repeat is
                // kept.
                if (task1Last.getType().equals(DailyTaskType.SECUENCIAL) && task1.getType().equals(DailyTaskType.SECUENCIAL)) {
                    while (task1Last.getTypeSecuencial().equals(task1.getTypeSecuencial())
                            && Collections.frequency(enabledTasksSecuencial, task1.getTypeSecuencial()) < enabledTasksSecuencial.size()) {
                        task1 = new DailyTask(DailyTaskType.SECUENCIAL);
                    }
                    if (task1.getTypeSecuencial().equals(DailyTaskTypeSecuencial.NONE)) {
                        task1 = new DailyTask(DailyTaskType.RANDOM);
                    }
                }
                if (task1Last.getType().equals(DailyTaskType.RANDOM) && task1.getType().equals(DailyTaskType.RANDOM)) {
                    while (task1Last.getTypeRandom().equals(task1.getTypeRandom())) {
                        task1 = new DailyTask(DailyTaskType.RANDOM);
                    }
                }

                if (task2Last.getType().equals(DailyTaskType.RANDOM) && task2.getType().equals(DailyTaskType.RANDOM)) {
                    while (task2Last.getTypeRandom().equals(task2.getTypeRandom())) {
                        task2 = new DailyTask(DailyTaskType.RANDOM);
                    }
                }

                if (task1.getType().equals(DailyTaskType.RANDOM) && task2.getType().equals(DailyTaskType.RANDOM)) {
                    while (task1.getTypeRandom().equals(task2.getTypeRandom())) {
                        task2 = new DailyTask(DailyTaskType.RANDOM);
                    }
                }
            }

            task1.setDate(new Date());
            task2.setDate(new Date());

            task1.setCheckTask(getCheckDailyTask(task1));
            task2.setCheckTask(getCheckDailyTask(task2));

            getInstance().lastTasks = new ArrayList<>();
            getInstance().lastTasks.add(task1);
            getInstance().lastTasks.add(task2);

            DailyTask task0 = new DailyTask(DailyTaskType.TUNE);
            task0.setName(Util.context.getResources().getString(R.string.TUNER_TUNE_YOUR_LOOG));
            task0.setDate(new Date());
            task0.setCheckType(CheckDailyTask.TUNE_GUITAR);
            task0.setCheckTask(getCheckDailyTask(task0));

            ArrayList<DailyTask> data = new ArrayList<>();
            data.add(task0);
            data.add(task1);
            data.add(task2);

            // Saving happens only on this path, so later calls the same day find and return these
            // tasks.
            Storage.getInstance().saveDailyTasks(Util.context, data);

            return data;
        }
    }
}
