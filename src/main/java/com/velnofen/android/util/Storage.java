/*
 * Persists the app's user accounts, per-user progress and shared catalogs in Android
 * SharedPreferences, encoding lists and objects as JSON with Gson, and with org.json for one
 * private string-list helper. The active user is stored as an integer position in the stored user
 * list, and getActiveUser resolves it. Most per-user methods build their keys from that user's id,
 * an underscore and a fixed suffix, so several users share one preferences file without clashing.
 * Lessons, songs, users and the popup flags are stored without a user prefix. Most list and object
 * readers return an empty list or a default object when nothing is stored, while getDailyTaskStats
 * can return null. Writes use commit, so they finish before the method returns.
 */
package com.velnofen.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnofen.android.classes.Achievement;
import com.velnofen.android.classes.AchievementsStats;
import com.velnofen.android.classes.CompleteTheChord;
import com.velnofen.android.classes.DailyTask;
import com.velnofen.android.classes.DailyTaskStats;
import com.velnofen.android.classes.ItemBought;
import com.velnofen.android.classes.Lesson;
import com.velnofen.android.classes.Song;
import com.velnofen.android.classes.User;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The only field is the instance reference, and every call reads from or writes to
 * SharedPreferences directly, so no data is cached between calls.
 */
public class Storage {

    private static Storage instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Storage getInstance() {
        if (instance == null) {
            instance = new Storage();
        }
        return instance;
    }

    /**
     * Removes the user at the given position and rewrites the whole list. An index outside the
     * list makes ArrayList.remove throw. The stored active-user index is not changed here.
     */
    public void deleteUser(Context context, int indexUser) {
        ArrayList<User> users = getUsers(context);
        users.remove(indexUser);
        saveUsers(context, users);
    }

    /**
     * Writes nothing when there is no active user. Otherwise the list is stored as one JSON string
     * in the listItemsBought file under userId_listItemsBought, replacing that user's earlier
     * list. Serialization errors are printed and swallowed.
     */
    public void saveItemsBought(Context context, ArrayList<ItemBought> listItemsBought) {
        if (Storage.getInstance().getActiveUser(context) == null) {
            return;
        }
        // getActiveUser runs a second time here, which decodes the user list again and resets
        // Util.currentTotalCoins again.
        String userId = Storage.getInstance().getActiveUser(context).getId();
        SharedPreferences mPrefs = context.getSharedPreferences("listItemsBought", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(listItemsBought);
            editor.putString(userId + "_" + "listItemsBought", json);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the key that saveItemsBought writes, here spelled as a single literal rather than
     * userId + "_" + suffix, so both spellings must stay identical if the suffix changes.
     */
    public ArrayList<ItemBought> getItemsBought(Context context) {
        if (Storage.getInstance().getActiveUser(context) == null) {
            return new ArrayList<>();
        }
        String userId = Storage.getInstance().getActiveUser(context).getId();
        SharedPreferences prefs = context.getSharedPreferences("listItemsBought", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // With no stored value json is null, Gson returns null for a null string, and the check
        // below turns that into an empty list.
        String json = prefs.getString(userId + "_listItemsBought", null);
        // The anonymous TypeToken subclass captures the generic ArrayList<ItemBought> type, so
        // Gson builds ItemBought elements instead of generic maps.
        Type type = new TypeToken<ArrayList<ItemBought>>() {}.getType();
        ArrayList<ItemBought> items = gson.fromJson(json, type);
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * Follows the same pattern as saveItemsBought, keyed userId_songsUnlock in the songsUnlock
     * file, and the list holds plain strings.
     */
    public void saveSongsUnlocked(Context context, ArrayList<String> songsUnlocked) {
        if (Storage.getInstance().getActiveUser(context) == null) {
            return;
        }
        String userId = Storage.getInstance().getActiveUser(context).getId();
        SharedPreferences mPrefs = context.getSharedPreferences("songsUnlock", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(songsUnlocked);
            editor.putString(userId + "_" + "songsUnlock", json);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when there is no active user or when nothing is stored for that user.
     */
    public ArrayList<String> getSongsUnlocked(Context context) {
        if (Storage.getInstance().getActiveUser(context) == null) {
            return new ArrayList<>();
        }
        String userId = Storage.getInstance().getActiveUser(context).getId();
        SharedPreferences prefs = context.getSharedPreferences("songsUnlock", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(userId + "_songsUnlock", null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        ArrayList<String> items = gson.fromJson(json, type);
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * Overwrites the active user's stored daily-task list with exactly the given tasks, with no
     * merge and no filtering by date. It writes the same key as saveDailyTasks, so the two methods
     * replace each other's data.
     */
    public void saveDailyTasksTesting(Context context, ArrayList<DailyTask> dailyTasks){
        if (Storage.getInstance().getActiveUser(context) == null) {
            return;
        }
        String userId = Storage.getInstance().getActiveUser(context).getId();
        SharedPreferences mPrefs = context.getSharedPreferences("daily_tasks", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(dailyTasks);
            editor.putString(userId + "_" + "daily_tasks_today", json);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Merges the given tasks into the active user's stored tasks and writes the result back. The
     * starting list comes from getTodayDailyTasks, so saved tasks dated on other days are filtered
     * out and vanish from storage on this write.
     */
    public void saveDailyTasks(Context context, ArrayList<DailyTask> dailyTasks) {
        if (Storage.getInstance().getActiveUser(context) == null) {
            return;
        }
        String userId = Storage.getInstance().getActiveUser(context).getId();
        ArrayList<DailyTask> listDaliyTasks = Storage.getInstance().getTodayDailyTasks(context);
        // A new task replaces each saved task with the same name and the same formatted date, and
        // is appended otherwise. Example: saved [Practice today, Quiz today] and new [Quiz today
        // with progress, Song today] give [Practice, updated Quiz, Song].
        for (DailyTask newDailyTask : dailyTasks) {
            boolean findDailyTask = false;
            int position = 0;
            for (DailyTask savedDailyTask : listDaliyTasks) {
                if (newDailyTask.getName().equals(savedDailyTask.getName()) &&
                        Util.getInstance().dateToString(newDailyTask.getDate()).equals(Util.getInstance().dateToString(savedDailyTask.getDate()))) {
                    findDailyTask = true;
                    // set keeps the list size, so replacing during the enhanced for loop leaves
                    // iteration valid. The loop does not stop at the first match, so duplicate
                    // saved matches are all replaced.
                    listDaliyTasks.set(position, newDailyTask);
                }
                ++position;
            }
            if (!findDailyTask) {
                // A new task dated on another day is still appended and stored, but
                // getTodayDailyTasks filters it out on the next read.
                listDaliyTasks.add(newDailyTask);
            }
        }

        SharedPreferences mPrefs = context.getSharedPreferences("daily_tasks", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(listDaliyTasks);
            editor.putString(userId + "_" + "daily_tasks_today", json);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lessons form a shared catalog: one JSON list under the key lessons with no user prefix,
     * replaced as a whole on each save.
     */
    public void saveLessons(Context context, ArrayList<Lesson> lessonsList) {
        SharedPreferences mPrefs = context.getSharedPreferences("lessons", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(lessonsList);
            editor.putString("lessons", json);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Songs form a shared catalog stored like lessons: one JSON list under the key songs, not tied
     * to any user.
     */
    public void saveSongs(Context context, ArrayList<Song> songs) {
        SharedPreferences mPrefs = context.getSharedPreferences("songs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(songs);
            editor.putString("songs", json);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when nothing was saved. The list is decoded afresh on each call, so
     * edits to it persist only through saveSongs.
     */
    public ArrayList<Song> getSongs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("songs", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("songs", null);
        Type type = new TypeToken<ArrayList<Song>>() {}.getType();
        ArrayList<Song> songs = gson.fromJson(json, type);
        if (songs == null) {
            songs = new ArrayList<>();
        }
        return songs;
    }

    public ArrayList<Lesson> getLessons(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lessons", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("lessons", null);
        Type type = new TypeToken<ArrayList<Lesson>>() {}.getType();
        ArrayList<Lesson> lessons = gson.fromJson(json, type);
        if (lessons == null) {
            lessons = new ArrayList<>();
        }
        return lessons;
    }

    /**
     * Does nothing without an active user. The remove and the put target the same key in one
     * editor, and the later put replaces the pending remove, so the committed value is the new
     * JSON.
     */
    public void saveAchievementsStats(Context context, AchievementsStats achievementsStats) {
        if (Storage.getInstance().getActiveUser(context) == null) {
            return;
        }
        String userId = Storage.getInstance().getActiveUser(context).getId();
        SharedPreferences sharedPref = context.getSharedPreferences("achievements", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(userId + "_" + "achievements_tasks");
        Gson gson = new Gson();
        String json = gson.toJson(achievementsStats);
        editor.putString(userId + "_" + "achievements_tasks", json);
        editor.commit();
    }

    /**
     * Falls back to a new AchievementsStats from its no-argument constructor when there is no
     * active user or nothing is stored, so this method never returns null.
     */
    public AchievementsStats getAchievementsStats(Context context) {
        User activeUser = Storage.getInstance().getActiveUser(context);
        if (activeUser == null) {
            return new AchievementsStats();
        }
        String userId = activeUser.getId();
        SharedPreferences sharedPref = context.getSharedPreferences("achievements", Context.MODE_PRIVATE);
        AchievementsStats achievementsStats = null;
        Gson gson = new Gson();
        String json = sharedPref.getString(userId + "_" + "achievements_tasks", null);
        Type type = new TypeToken<AchievementsStats>() {}.getType();
        achievementsStats = gson.fromJson(json, type);
        if (achievementsStats == null) {
            achievementsStats = new AchievementsStats();
        }

        return achievementsStats;
    }

    /**
     * Returns only the active user's stored tasks whose date, formatted by Util.dateToString,
     * equals Util.getCurrentDate. It returns an empty list when there is no active user or nothing
     * is stored.
     */
    public ArrayList<DailyTask> getTodayDailyTasks(Context context) {
        if (Storage.getInstance().getActiveUser(context) == null) {
            return new ArrayList<>();
        }
        String userId = Storage.getInstance().getActiveUser(context).getId();
        SharedPreferences prefs = context.getSharedPreferences("daily_tasks", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(userId + "_" + "daily_tasks_today", null);
        Type type = new TypeToken<ArrayList<DailyTask>>() {}.getType();
        ArrayList<DailyTask> items = gson.fromJson(json, type);
        if (items == null) {
            items = new ArrayList<>();
            return items;
        }

        ArrayList<DailyTask> finalDailyTasks = new ArrayList<>();
        for (DailyTask dailyTask : items) {
            // Compares formatted strings, so two dates count as the same day exactly when their
            // formatted forms match.
            if (Util.getInstance().dateToString(dailyTask.getDate()).equals(Util.getInstance().getCurrentDate())) {
                finalDailyTasks.add(dailyTask);
            }
        }
        return finalDailyTasks;
    }

    /**
     * Stores the stats in the same daily_tasks file as the task list, under the separate key
     * userId_daily_tasks_stats. Does nothing without an active user.
     */
    public void saveDailyTaskStats(Context context, DailyTaskStats dailyTaskStats) {
        User activeUser = Storage.getInstance().getActiveUser(context);
        if (activeUser != null) {
            SharedPreferences sharedPref = context.getSharedPreferences("daily_tasks", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove(activeUser.getId() + "_" + "daily_tasks_stats");
            Gson gson = new Gson();
            String json = gson.toJson(dailyTaskStats);
            editor.putString(activeUser.getId() + "_" + "daily_tasks_stats", json);
            editor.commit();
        }
    }

    /**
     * Unlike most readers here, returns null both when there is no active user and when no stats
     * were ever saved, so callers must check for null.
     */
    public DailyTaskStats getDailyTaskStats(Context context) {
        User activeUser = Storage.getInstance().getActiveUser(context);
        DailyTaskStats dailyTaskStats = null;
        if (activeUser != null) {
            SharedPreferences sharedPref = context.getSharedPreferences("daily_tasks", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = sharedPref.getString(activeUser.getId() + "_" + "daily_tasks_stats", null);
            Type type = new TypeToken<DailyTaskStats>() {}.getType();
            dailyTaskStats = gson.fromJson(json, type);
        }
        return dailyTaskStats;
    }

    /**
     * Needs an active user, since activeUser.getId() runs without a null check. With no active
     * user that call throws inside the try, so the exception is printed and nothing is written.
     * The score is an int in score_files under userId_scoreDuelingGuitars.
     */
    public void saveScoreDuelingGuitars(Context context, int scoreDuelingGuitars) {
        User activeUser = Storage.getInstance().getActiveUser(context);
        SharedPreferences mPrefs = context.getSharedPreferences("score_files", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        try {
            editor.putInt(activeUser.getId() + "_" + "scoreDuelingGuitars", scoreDuelingGuitars);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when no score was saved for the user. With no active user, getId throws a
     * NullPointerException that is not caught here.
     */
    public int getScoreDuelingGuitars(Context context) {
        User activeUser = Storage.getInstance().getActiveUser(context);
        return context.getSharedPreferences("score_files", Context.MODE_PRIVATE).getInt(activeUser.getId() + "_" + "scoreDuelingGuitars", 0);
    }

    /**
     * Follows the same pattern as saveScoreDuelingGuitars under the suffix scoreFollowTheMelody,
     * including printing the exception when there is no active user.
     */
    public void saveScoreFollowTheMelody(Context context, int scoreFollowTheMelody) {
        User activeUser = Storage.getInstance().getActiveUser(context);
        SharedPreferences mPrefs = context.getSharedPreferences("score_files", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        try {
            editor.putInt(activeUser.getId() + "_" + "scoreFollowTheMelody", scoreFollowTheMelody);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when nothing was saved and throws when there is no active user.
     */
    public int getScoreFollowTheMelody(Context context) {
        User activeUser = Storage.getInstance().getActiveUser(context);
        return context.getSharedPreferences("score_files", Context.MODE_PRIVATE).getInt(activeUser.getId() + "_" + "scoreFollowTheMelody", 0);
    }

    /**
     * Stores the score as an int under userId_scoreCompleteTheChord in score_files. This is
     * separate from the CompleteTheChord object kept in complete_the_chords.
     */
    public void saveScoreCompleteTheChord(Context context, int score) {
        User activeUser = Storage.getInstance().getActiveUser(context);
        SharedPreferences mPrefs = context.getSharedPreferences("score_files", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        try {
            editor.putInt(activeUser.getId() + "_" + "scoreCompleteTheChord", score);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs an active user, since the id is read without a null check. When nothing is stored, it
     * builds a starting state of current chord 1, high score 0, level index 1 and 2 notes to show.
     */
    public CompleteTheChord getCompleteTheChord(Context context) {
        String userId = Storage.getInstance().getActiveUser(context).getId();
        SharedPreferences prefs = context.getSharedPreferences("complete_the_chords", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(userId + "_" + "complete_the_chords", null);
        Type type = new TypeToken<CompleteTheChord>() {}.getType();
        CompleteTheChord completeTheChord = gson.fromJson(json, type);
        if (completeTheChord == null) {
            completeTheChord = new CompleteTheChord();
            completeTheChord.setCurrentChord(1);
            completeTheChord.setCurrentHighScore(0);
            completeTheChord.setCurrentLevelIndex(1);
            completeTheChord.setCurrentNotesToShow(2);
        }
        return completeTheChord;
    }

    /**
     * Replaces the active user's stored CompleteTheChord state with the given object. The later
     * put overrides the remove on the same key.
     */
    public void saveCompleteTheChord(Context context, CompleteTheChord completeTheChord) {
        String userId = Storage.getInstance().getActiveUser(context).getId();
        SharedPreferences sharedPref = context.getSharedPreferences("complete_the_chords", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(userId + "_" + "complete_the_chords");
        Gson gson = new Gson();
        String json = gson.toJson(completeTheChord);
        editor.putString(userId + "_" + "complete_the_chords", json);
        editor.commit();
    }

    /**
     * Reads the int written by saveScoreCompleteTheChord, or 0 when none was saved. This value is
     * separate from the high score held inside the CompleteTheChord object.
     */
    public int getScoreCompleteTheChord(Context context) {
        User activeUser = Storage.getInstance().getActiveUser(context);
        return context.getSharedPreferences("score_files", Context.MODE_PRIVATE).getInt(activeUser.getId() + "_" + "scoreCompleteTheChord", 0);
    }

    /**
     * Stores a string list as an org.json array in the named file, using the file name with
     * "_file" removed as the key. For example, the file songs_file gets the key songs, and
     * getSharePreferences derives the same key to read it back.
     */
    private void saveSharePreferences(String fileName, ArrayList<String> songsList, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        JSONArray jsonArray = new JSONArray(songsList);
        editor.remove(fileName.replace("_file", ""));
        editor.putString(fileName.replace("_file", ""), jsonArray.toString());
        editor.commit();
    }

    /**
     * Stores the active user as a position in the list returned by getUsers, not as an id, so the
     * value must be kept in step whenever that list is reordered or shortened.
     */
    public void saveActiveUser(Context context, int activeUser) {
        SharedPreferences sharedPref = context.getSharedPreferences("active_user_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("active_user");
        editor.putInt("active_user", activeUser);
        editor.commit();
    }

    /**
     * Returns -1 when no active user was ever saved. getActiveUser and saveUser treat any value
     * above -1 as a position in the user list.
     */
    public int getActiveUserIndex(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("active_user_file", Context.MODE_PRIVATE);
        return prefs.getInt("active_user", -1);
    }


    /**
     * Sets a flag to 1 in active_user_file under the key spelled show_tooptips, which
     * getShowTooltips must match. The flag applies to the whole device rather than one user, and
     * nothing here resets it to 0.
     */
    public void saveShowTooltips(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("active_user_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("show_tooptips");
        editor.putInt("show_tooptips", 1);
        editor.commit();
    }

    /**
     * Returns 0 until saveShowTooltips has run and 1 afterwards.
     */
    public int getShowTooltips(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("active_user_file", Context.MODE_PRIVATE);
        return prefs.getInt("show_tooptips", 0);
    }

    /**
     * Sets a device-wide flag to 1 under show_ar_popup in active_user_file, and nothing here
     * clears it.
     */
    public void saveShowARPopup(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("active_user_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("show_ar_popup");
        editor.putInt("show_ar_popup", 1);
        editor.commit();
    }

    /**
     * Returns 0 until saveShowARPopup has run and 1 afterwards.
     */
    public int getShowARPopup(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("active_user_file", Context.MODE_PRIVATE);
        return prefs.getInt("show_ar_popup", 0);
    }

    /**
     * Replaces the entire stored user list. The list order defines the positions that the
     * active-user index refers to.
     */
    public void saveUsers(Context context, ArrayList<User> users) {
        SharedPreferences mPrefs = context.getSharedPreferences("users", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(users);
            editor.putString("users", json);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the user at the active position whatever its id, or appends the user and makes it
     * active when no user is active. Example: with two stored users and index -1, the user is
     * added at position 2 and the active index becomes 2. The index is committed before the list
     * itself.
     */
    public void saveUser(Context context, User user) {
        ArrayList<User> users = getUsers(context);
        int indexEditUser = getActiveUserIndex(context);
        if (indexEditUser > -1) {
            users.set(indexEditUser, user);
        } else {
            users.add(user);
            // the newly added user becomes the active one
            saveActiveUser(context, users.size() - 1);
        }
        // Keeps the in-memory coin total in Util matching the user just saved. getActiveUser
        // updates the same field on every read.
        Util.getInstance().currentTotalCoins = user.getTotalCoins();
        saveUsers(context, users);
    }

    /**
     * Returns an empty list when no users were ever saved. Each call decodes a new list from JSON.
     */
    public ArrayList<User> getUsers(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("users", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("users", null);
        Type type = new TypeToken<ArrayList<User>>() {}.getType();
        ArrayList<User> items = gson.fromJson(json, type);
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * Does nothing without an active user. Otherwise it replaces the user's whole achievement list
     * under userId_achievements in the achievements file, which also holds the
     * userId_achievements_tasks stats key.
     */
    public void saveAchievements(Context context, ArrayList<Achievement> achievements) {
        User activeUser = Storage.getInstance().getActiveUser(context);
        if (activeUser == null) {
            return;
        }
        String userId = activeUser.getId();
        SharedPreferences mPrefs = context.getSharedPreferences("achievements", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(achievements);
            editor.putString(userId + "_" + "achievements", json);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces each stored achievement whose id equals the given one, then saves the list. An
     * achievement whose id is not already stored is not added, so the list is written back
     * unchanged.
     */
    public void saveAchievement(Context context, Achievement achievement) {
        ArrayList<Achievement> achievements = getAchievements(context);
        for (int i = 0; i < achievements.size(); i++) {
            if (achievements.get(i).getId().equals(achievement.getId())) {
                achievements.set(i, achievement);
            }
        }
        saveAchievements(context, achievements);
    }

    /**
     * Returns an empty list when there is no active user or when that user has no saved
     * achievements.
     */
    public ArrayList<Achievement> getAchievements(Context context) {
        User activeUser = Storage.getInstance().getActiveUser(context);
        if (activeUser == null) {
            return new ArrayList<>();
        }
        String userId = activeUser.getId();
        SharedPreferences prefs = context.getSharedPreferences("achievements", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(userId + "_" + "achievements", null);
        Type type = new TypeToken<ArrayList<Achievement>>() {}.getType();
        ArrayList<Achievement> items = gson.fromJson(json, type);
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * Resolves the stored index against the user list and, as a side effect, copies that user's
     * total coins into Util.currentTotalCoins. Returns null when the index is -1 or no users are
     * stored.
     */
    public User getActiveUser(Context context) {
        int indexLastUserLogged = Storage.getInstance().getActiveUserIndex(context);
        if (indexLastUserLogged > -1) {
            ArrayList<User> users = Storage.getInstance().getUsers(context);
            if (users.size() > 0) {
                Util.getInstance().currentTotalCoins = users.get(indexLastUserLogged).getTotalCoins();
                return users.get(indexLastUserLogged);
            }
        }
        return null;
    }

    /**
     * Reads back a list written by saveSharePreferences, where the default NOPREFSAVED marks a
     * missing key. That marker has no regex characters, so matches works as an exact comparison. A
     * parse error is swallowed and returns the elements read so far, which is an empty list when
     * the JSONArray constructor itself fails.
     */
    private ArrayList<String> getSharePreferences(String fileName, Context context) {
        String savedList = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(fileName.replace("_file", ""), "NOPREFSAVED");
        ArrayList<String> songsFavorites = new ArrayList<String>();
        if (savedList.matches("NOPREFSAVED")) {
        } else {
            try {
                JSONArray jsonArray = null;
                jsonArray = new JSONArray(savedList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    songsFavorites.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
            }
        }
        return songsFavorites;
    }

}
