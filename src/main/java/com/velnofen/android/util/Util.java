/*
 * Holds the process-wide state and helper routines used across the app. A lazily built singleton,
 * reached through getInstance, keeps session selections, the chord templates and chord table built
 * by initChords, bought items, and the queue of newly earned achievements; the static context must
 * be set before the singleton is first used. Achievements are handled in two steps:
 * getAchievements rebuilds the default list and copies stored dates onto it, then
 * checkAchievementsCompleted marks newly met entries from the stored stats and saves the list. The
 * SF2 sound bank goes from startDownloadSF2 to downloadSF2 and then unzip, all inside the
 * app-private midis directory. Sound effects and chords share one MediaPlayer, while static
 * helpers convert units, dates, hashes and resource names.
 */
package com.velnofen.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnofen.android.R;
import com.velnofen.android.asyncs.DownloadFileFromURL;
import com.velnofen.android.asyncs.DownloadSF2;
import com.velnofen.android.classes.Achievement;
import com.velnofen.android.classes.AchievementsStats;
import com.velnofen.android.classes.ChordData;
import com.velnofen.android.classes.ItemBought;
import com.velnofen.android.classes.Lesson;
import com.velnofen.android.classes.Song;
import com.velnofen.android.listeners.AsyncFinish;
import com.velnofen.android.listeners.ListenerGetHallOfFame;
import com.velnofen.android.listeners.ListenerGetLessons;
import com.velnofen.android.listeners.ListenerGetSongs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Util {

    /**
     * Request codes for the runtime permission dialogs; the result callback compares them with the
     * code it gets back, so the two values only need to differ from each other and from any other
     * request code in use.
     */
    public static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 987;
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 988;

    /**
     * Application context used by every helper here. It must be assigned before the first
     * getInstance call, because getInstance hands it to FirebaseAnalytics, and before any method
     * that reaches files, resources, preferences or connectivity through it.
     */
    public static Context context;
    /**
     * Each URL field passes through server() once, when the class is initialized, so the
     * game.server property must be set before Util is first touched; setting it later changes none
     * of these fields.
     */
    public static String SERVICE_URL = server("https://app.vendor.example/api/mobile_app_service_v6.php");
    public static String SERVICE_URL_COUNTRY = server("https://app.vendor.example/api/country.php");
    public static String MIDIS_URL = server("https://app.vendor.example/api/midi/");
    public static String LESSONS_URL = server("https://app.vendor.example/lessons/");

    public static String SF2_URL = server("https://downloads.vendor.example/fluidr3gm2_2.SF2.zip");

    public static String TOKEN = "YOUR_API_TOKEN";

    /**
     * The system property game.server (scheme://host:port), when set, takes the place of the
     * scheme and host of a server URL; the path stays.
     */
    public static String server(String url) {
        String server = System.getProperty("game.server");
        return server == null ? url : server + url.substring(url.indexOf('/', "https://".length()));
    }

    /**
     * Sound names are raw resource names handed to getRawId, except SOUND_TOUCH_MONSTER and
     * SOUND_WAKE_UP_MONSTER, which name no resource and only tell playSound to pick one of the
     * numbered variants at random.
     */
    public static String SOUND_INTRO = "sound_1_intro";
    public static String SOUND_STICKERS = "sound_2_stickers";
    public static String SOUND_SELECT_STICKER = "sound_3_select_sticker";
    public static String SOUND_INTERFACE_1 = "sound_4_interface_1";
    public static String SOUND_INTERFACE_2 = "sound_5_interface_2";
    public static String SOUND_TUNER = "sound_6_tuner";
    public static String SOUND_TOUCH_MONSTER = "TOUCH_MONSTER";
    public static String SOUND_TOUCH_MONSTER_1 = "sound_7_touch_monster_1";
    public static String SOUND_TOUCH_MONSTER_2 = "sound_8_touch_monster_2";
    public static String SOUND_TOUCH_MONSTER_3 = "sound_9_touch_monster_3";
    public static String SOUND_WAKE_UP_MONSTER = "WAKE_UP_MONSTER";
    public static String SOUND_WAKE_UP_MONSTER_1 = "sound_10_wake_up_monster";
    public static String SOUND_WAKE_UP_MONSTER_2 = "sound_11_wake_up_monster_2";
    public static String SOUND_WIN_1 = "sound_12_you_win_1";
    public static String SOUND_WIN_2 = "sound_13_you_win_2";
    public static String SOUND_PHOTO = "sound_14_photo";
    public static String SOUND_CHANGE_OUTFIT = "sound_15_change_outfit";
    public static String SOUND_SWOOSH_OPEN = "sound_16_swoosh_open";
    public static String SOUND_SWOOSH_CLOSE = "sound_17_swoosh_close";
    public static String SOUND_LEVEL_COMPLETED = "sound_18_level_completed";
    public static String SOUND_LOOSE = "sound_19_you_loose";
    public static String SOUND_ACHIEVEMENT = "sound_20_achievement";
    public static String SOUND_SWOOSH_OPEN_FAST = "sound_21_swoosh_open_fast";


    /**
     * Short answer clips, also raw resource names played through playSound.
     */
    public static String SOUND_YES_1 = "yes1";
    public static String SOUND_YES_2 = "yes2";
    public static String SOUND_YES_3 = "yes3";
    public static String SOUND_NO_1 = "no1";
    public static String SOUND_NO_2 = "no2";

    /**
     * Screen size in pixels, left at 0 until other code stores it; getDevice and
     * getPositionScreenPorc read these, so calling them before then works on a 0 by 0 screen.
     */
    public static int SCREEN_HEIGHT = 0;
    public static int SCREEN_WIDTH = 0;
    /**
     * Selections kept on the singleton for other code to read and write; no method in this class
     * reads them.
     */
    public String countryActive = "";
    public String lessonChordSelected = "";
    public Lesson lessonSelected;

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static Util instance = null;
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set by setDevice; getDevice takes the tablet branch only for TABLET, so a null value is
     * treated like PHONE.
     */
    public DeviceType device;
    /**
     * One player shared by playChord and playSound; each of them stops and releases the previous
     * player first, so at most one effect or chord plays at a time.
     */
    public MediaPlayer player;
    /**
     * Background track player, assigned by other code; stopBackgroundMusic and
     * startBackgroundMusic only change its volume or start it, and both do nothing while it is
     * null.
     */
    public MediaPlayer mpBackground;

    /**
     * Filled by initChords with 25 twelve-bin templates and 24 chord entries; calling initChords
     * again replaces both lists.
     */
    public ArrayList<float[]> chordTemplates;
    public ArrayList<ChordData> chords;
    /**
     * Achievements newly marked by checkAchievementsCompleted; this class only appends to it, so
     * entries stay until other code removes them.
     */
    public ArrayList<Achievement> listAchievementsToShow;
    public ArrayList<ItemBought> listItemsBought;
    public ArrayList<Song> listSongs;
    public Song songSelected;
    public String userCurrentName = "";
    public int currentTotalCoins = 0;

    public ListenerGetSongs listenerGetSongs;
    public ListenerGetLessons listenerGetLessons;
    public ListenerGetHallOfFame listenerGetHallOfFame;


    // DOWNLOAD
    public int progressDownloadSF2 = -1;


    public static Util getInstance() {

        // Only the first call builds the instance; later calls return the same object with
        // whatever callers have stored in it.
        if (instance == null) {

            instance = new Util();
            instance.listAchievementsToShow = new ArrayList<>();
            instance.listItemsBought = new ArrayList<>();

            // The chord tables are built here once per process, before the instance is handed to
            // any caller.
            instance.initChords();
            // The analytics handle is static and assigned only here, so saveAnalyticsScreen and
            // saveAnalyticsEvent depend on getInstance having run at least once.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return instance;
    }

    public void stopBackgroundMusic() {
        // Muting instead of pausing keeps the track advancing silently, so startBackgroundMusic
        // brings it back simply by raising the volume.
        if (getInstance().mpBackground != null) {
            getInstance().mpBackground.setVolume(0, 0);
        }
    }

    public void startBackgroundMusic() {
        if (getInstance().mpBackground != null) {
            // start() resumes a paused or prepared player and leaves a running one playing; the
            // volume is then set back to full on both channels, undoing the mute from
            // stopBackgroundMusic.
            getInstance().mpBackground.start();
            getInstance().mpBackground.setVolume(1, 1);
        }
    }

    /**
     * Size classes returned by getDevice; the TABLET values come only from its tablet branch, the
     * others only from its phone branch.
     */
    public enum Devices {
        SMALL, MEDIUM, PLUS, PLUS_L, TABLET, TABLET_SMALL, TABLET_MEDIUM, TABLET_L
    }

    public enum TunnerMode {
        MANUAL, AUTO
    }

    public enum ChordVariant {
        MAYOR, MINOR
    }

    public enum Purchasable {
        CLOTHES, SONG, LESSON
    }

    public enum ClothesType {
        BODY, SHIRTS, SHOES, PANTS, HATS, FACES, LOOG
    }

    public enum GameMode {
        VIRTUAL, DUELING
    }

    public enum DeviceType {
        TABLET, PHONE
    }

    /**
     * Categories that checkAchievementsCompleted switches on; NONE has no case there, so passing
     * it marks nothing but the list is still saved.
     */
    public enum AchievementType {
        TUNE_GUITAR, WATCH_LESSON, UNLOCK_SONG, PLAY_SONG, PRACTICE_CHORD, PLAY_GAMES, PLAY_FOLLOW_THE_MELODY, PLAY_DUELING_GUITAR, PLAY_COMPLETE_THE_CHORD, CHANGE_AVATAR, CHANGE_AVATAR_LOOG, SCORE_GAME, DAILY_TASKS, DRUMMER, NONE
    }

    public boolean existsSF2() {
        // getDir returns the app-private midis directory and creates it when missing;
        // startDownloadSF2 and saveMidiFile use the same directory.
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("midis", Context.MODE_PRIVATE);

        // The check is on the path alone, so it also turns true once unzip has created this path
        // as a directory holding the zip's entries.
        File mypath = new File(directory, "fluidr3gm2_2.SF2");
        return mypath.exists();
    }

    public void startDownloadSF2() {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("midis", Context.MODE_PRIVATE);

        File mypath = new File(directory, "fluidr3gm2_2.SF2");
        File mypathFile = new File(directory, "fluidr3gm2_2.SF2.zip");
        // Nothing happens at all when the SF2 path already exists.
        if (!mypath.exists()) {
            if (mypathFile.exists()) {
                // Size in whole KiB, from integer division by 1024. A 50,000 KiB zip with
                // progressDownloadSF2 at -1 starts the download over; any other case, including a
                // smaller zip while progressDownloadSF2 is not -1, goes to unzip.
                int file_size = Integer.parseInt(String.valueOf(mypathFile.length() / 1024));
                // An incomplete zip is downloaded again unless a download is already running
                if (file_size < 128731 && getInstance().progressDownloadSF2 == -1) {
                    downloadSF2(mypathFile, mypath);
                } else {
                    try {
                        // A failure is printed and dropped; the zip stays on disk because unzip
                        // deletes it only after every entry is written, so the next call tries
                        // again.
                        unzip(mypathFile, mypath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The -1 check keeps a second download task from starting; this class reads
                // progressDownloadSF2 but never assigns it.
                if (getInstance().progressDownloadSF2 == -1) {
                    downloadSF2(mypathFile, mypath);
                }
            }
        }
    }

    public boolean isWifiConnected() {
        // Only the active network is examined: no active network, or an active network of another
        // type such as mobile data, gives false.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();

        if (mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Downloads only over Wi-Fi and silently does nothing otherwise. Once the download task
     * reports success, its result is unzipped; after a failure nothing is unzipped.
     */
    public void downloadSF2(final File fileTemp, final File file) {
        if (isWifiConnected()) {
            DownloadSF2 downloadSF2 = new DownloadSF2();
            // The listener is attached before execute so the callback is in place when the task
            // ends; the hasInternet flag decides whether unzip runs.
            downloadSF2.setListener(new AsyncFinish() {
                @Override
                public void end(boolean hasInternet) {
                    if (!hasInternet) return;
                    try {
                        unzip(fileTemp, file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The task receives only SF2_URL, not fileTemp, while unzip later reads fileTemp, so
            // the task's output location must match that path.
            downloadSF2.execute(new String[]{SF2_URL});
        }
    }

    /**
     * Extracts every entry of zipFilePath beneath finalFile, which serves as a directory: an entry
     * named x lands at finalFile/x, and the folders a file entry needs, finalFile included, are
     * created on demand. The zip is deleted only after the last entry is written; any exception
     * leaves the zip and files already written in place.
     */
    public void unzip(File zipFilePath, File finalFile) throws IOException {
        InputStream is = null;
        ZipInputStream zis = null;
        is = new BufferedInputStream(new FileInputStream(zipFilePath));
        zis = new ZipInputStream(is);
        try {
            byte[] buffer = new byte[8 * 1024];
            // Canonical paths resolve "..", "." and symbolic links, so the test below compares
            // real locations instead of raw entry names.
            String basePath = finalFile.getCanonicalPath();
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(finalFile, ze.getName());
                String filePath = file.getCanonicalPath();
                // An entry may be finalFile itself or lie under basePath plus a separator;
                // requiring the separator stops a sibling path such as finalFile's name with extra
                // characters from passing the prefix test. An entry such as "../a" resolves
                // outside and aborts the whole extraction with an IOException.
                if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator))
                    throw new IOException("Zip entry outside of target directory: " + ze.getName());
                // A directory entry must itself exist as a directory, a file entry needs its
                // parent to; testing isDirectory first lets an existing folder skip mkdirs, whose
                // false result would otherwise be taken as failure.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                // Directory entries carry no data, so once their folder exists the loop moves to
                // the next entry.
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    int count;
                    // zis.read returns only the current entry's bytes and -1 at its end, so each
                    // output file gets exactly its own content, copied in 8 KiB chunks.
                    while ((count = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } finally {
                    fout.close();
                }
            }
            // Reached only when every entry was extracted; the boolean result of delete is not
            // checked.
            zipFilePath.delete();
        } finally {
            zis.close();
        }
    }

    public void playChord(String name) {

        // Chord names become raw resource names, which allow no '#' or capitals: "F#m" becomes
        // "f_hash_m" and "Am" becomes "am".
        name = name.replace("#", "_hash_").toLowerCase();
        // Stopping and then releasing frees the old player before the field is overwritten; a
        // player that already finished skips the stop and is only released.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        if (player != null) {
            player.release();
        }
        // getRawId returns 0 for a name with no raw resource, and MediaPlayer.create returns null
        // when it cannot build a player, in which case the setVolume call on the next line throws
        // a NullPointerException.
        player = MediaPlayer.create(context, getRawId(context, name));
        // Effects and chords play at 0.7 on both channels, below the 1.0 that startBackgroundMusic
        // gives the background player.
        player.setVolume(0.7f, 0.7f);
        player.start();
    }

    public void playSound(String soundName) {

        if (player != null && player.isPlaying()) {
            player.stop();
        }
        if (player != null) {
            player.release();
        }
        // The comparison is by reference, so the random pick happens when the caller passes the
        // SOUND_TOUCH_MONSTER field itself or an equal literal, which Java interns to the same
        // object; nextInt(3) then picks index 0, 1 or 2 with equal chance.
        if (soundName == SOUND_TOUCH_MONSTER) {
            String[] sounds = {SOUND_TOUCH_MONSTER_1, SOUND_TOUCH_MONSTER_2, SOUND_TOUCH_MONSTER_3};
            soundName = sounds[new Random().nextInt(sounds.length)];
        }
        // Same scheme for the two wake-up sounds; a name picked in the step above never equals
        // SOUND_WAKE_UP_MONSTER, so at most one substitution applies.
        if (soundName == SOUND_WAKE_UP_MONSTER) {
            String[] sounds = {SOUND_WAKE_UP_MONSTER_1, SOUND_WAKE_UP_MONSTER_2};
            soundName = sounds[new Random().nextInt(sounds.length)];
        }

        player = MediaPlayer.create(context, getRawId(context, soundName));
        player.setVolume(0.7f, 0.7f);
        player.start();
    }

    /**
     * Returns the MD5 of the input's bytes as 32 lowercase hex digits, or the empty string if MD5
     * is unavailable. getBytes uses the platform default charset, so non-ASCII input hashes the
     * same only where that charset is the same.
     */
    public static String md5(String input) {
        try {
            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            //Update input string in message digest
            digest.update(input.getBytes());

            //Converts message digest value in base 16 (hex)
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff turns the signed byte into 0 to 255: byte -1 gives 255, shown
                // as "ff". Byte 10 gives "a", which the padding turns into "0a", keeping every
                // byte at two digits.
                String hex = Integer.toHexString(0xff & b);
                while (hex.length() < 2) hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Formats today's date in UTC rather than the device zone, so near midnight it can differ from
     * the local calendar date; checkAchievementsCompleted stores this string as each completion
     * date.
     */
    public static String getCurrentDate() {
        String DATE_FORMAT = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = Calendar.getInstance().getTime();
        return sdf.format(date);
    }

    /**
     * Uses the same UTC yyyy-MM-dd format as getCurrentDate, so strings from both methods agree
     * for the same instant.
     */
    public static String dateToString(Date date) {
        String DATE_FORMAT = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * Hashes the local time to the second in dd-MM-yyyy-hh-mm-ss form, so calls within the same
     * second return the same id; hh is the 12-hour clock, so times twelve hours apart on the same
     * day give the same id as well.
     */
    public String getId() {
        return md5(new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss").format(new Date()));
    }

    /**
     * Both lists are recreated, discarding anything stored in them before.
     */
    public void initChords() {

        this.chords = new ArrayList<>();
        this.chordTemplates = new ArrayList<>();

        // 12-bin pitch templates, in CaptureThread's chord order
        this.chordTemplates.add(new float[]{1f, 0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 0f, 0f});
        this.chordTemplates.add(new float[]{1f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f});
        this.chordTemplates.add(new float[]{0f, 1f, 0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 0f});
        this.chordTemplates.add(new float[]{0f, 1f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f});
        this.chordTemplates.add(new float[]{0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f});
        this.chordTemplates.add(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f, 0f});
        this.chordTemplates.add(new float[]{0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f});
        this.chordTemplates.add(new float[]{0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f});
        this.chordTemplates.add(new float[]{0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f, 0f, 1f});
        this.chordTemplates.add(new float[]{0f, 0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 0f, 1f});
        this.chordTemplates.add(new float[]{1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f, 0f});
        this.chordTemplates.add(new float[]{1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 0f});
        this.chordTemplates.add(new float[]{0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f});
        this.chordTemplates.add(new float[]{0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f});
        this.chordTemplates.add(new float[]{0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f});
        this.chordTemplates.add(new float[]{0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f});
        this.chordTemplates.add(new float[]{1f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f});
        this.chordTemplates.add(new float[]{0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 1f});
        this.chordTemplates.add(new float[]{0f, 1f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f});
        this.chordTemplates.add(new float[]{1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f});
        this.chordTemplates.add(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f});
        this.chordTemplates.add(new float[]{0f, 1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f});
        this.chordTemplates.add(new float[]{0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f});
        this.chordTemplates.add(new float[]{0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f});
        // Every template above sets exactly three of the twelve bins, while this last one sets all
        // twelve; other code indexes this list by position, so inserting or reordering entries
        // shifts every later index.
        this.chordTemplates.add(new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f});

        // The three note numbers in these entries are Complete the chord's note buttons, 1 to 27,
        // from string 3 to string 1; they are not template numbers.
        this.chords.add(new ChordData("Em", 1, 2, 3, 0, 0, 0));
        // The 24 button triples in this table are all distinct, so a set of three pressed buttons
        // identifies at most one entry.
        this.chords.add(new ChordData("E", 4, 2, 3, 1, 0, 0));
        this.chords.add(new ChordData("G", 1, 2, 12, 0, 0, 4));
        this.chords.add(new ChordData("C", 1, 5, 3, 0, 1, 0));
        this.chords.add(new ChordData("A", 7, 8, 3, 2, 3, 0));
        this.chords.add(new ChordData("Am", 7, 5, 3, 3, 1, 0));
        this.chords.add(new ChordData("Fm", 4, 5, 6, 1, 1, 1));
        this.chords.add(new ChordData("F#m", 7, 8, 9, 1, 1, 1));
        this.chords.add(new ChordData("Gm", 10, 11, 12, 1, 1, 1));
        this.chords.add(new ChordData("G#m", 13, 14, 15, 1, 1, 1));
        this.chords.add(new ChordData("D", 7, 11, 9, 1, 3, 2));
        this.chords.add(new ChordData("Dm", 7, 11, 6, 2, 3, 1));
        this.chords.add(new ChordData("F", 7, 5, 6, 2, 1, 1));
        this.chords.add(new ChordData("F#", 10, 8, 9, 2, 1, 1));
        this.chords.add(new ChordData("G#", 16, 14, 15, 2, 1, 1));
        this.chords.add(new ChordData("Bm", 13, 11, 9, 4, 2, 1));
        this.chords.add(new ChordData("Bbm", 10, 8, 6, 4, 2, 1));
        this.chords.add(new ChordData("Cm", 16, 14, 12, 4, 2, 1));
        this.chords.add(new ChordData("C#m", 19, 17, 15, 4, 2, 1));
        this.chords.add(new ChordData("D#m", 25, 23, 21, 4, 2, 1));
        this.chords.add(new ChordData("B", 13, 14, 9, 3, 4, 1));
        this.chords.add(new ChordData("Bb", 10, 11, 6, 3, 4, 1));
        this.chords.add(new ChordData("C#", 19, 20, 15, 3, 4, 1));
        this.chords.add(new ChordData("D#", 25, 26, 21, 3, 4, 1));
    }

    /**
     * Marks achievements of achievementType whose condition now holds, working on a freshly merged
     * list from getAchievements and on stored stats. Each newly met one gets today's UTC date and
     * is appended to listAchievementsToShow; entries already dated are skipped, so none is awarded
     * twice. The whole list is saved at the end even when nothing changed. songId is read
     * differently by type: the song part of "unlock_" ids, the text after "buy_", or the prefix of
     * score ids.
     */
    public void checkAchievementsCompleted(String songId, AchievementType achievementType) {
        ArrayList<Achievement> achievements = getAchievements();
        AchievementsStats achievementsStats = Storage.getInstance().getAchievementsStats(context);
        // Totals for the _all checks come from the stored song and lesson lists, read once per
        // call.
        int totalSongs = Storage.getInstance().getSongs(context).size();
        int totalLessons = Storage.getInstance().getLessons(context).size();

        for (int i = 0; i < achievements.size(); i++) {
            Achievement achievement = achievements.get(i);

            // A non-null date means the achievement was already earned; getAchievements copied
            // that date from storage.
            if (achievement.getDate() == null) {
                if (achievement.getType().equals(achievementType)) {
                    switch (achievement.getType()) {
                        case TUNE_GUITAR:
                            // Ids are matched against "tune_" + j for j up to the count. With
                            // getTune() equal to 3, "tune_1" and "tune_3" match. The same numbering
                            // applies to the other counted loops below.
                            for (int j = 0; j <= achievementsStats.getTune(); j++) {
                                if (achievement.getId().equals("tune_" + j)) {
                                    achievement.setDate(getCurrentDate());
                                    listAchievementsToShow.add(achievement);
                                }
                            }
                            break;
                        case WATCH_LESSON:
                            for (int j = 0; j <= achievementsStats.getLessonsWatched().size(); j++) {
                                if (achievement.getId().equals("watch_lesson_" + j)) {
                                    achievement.setDate(getCurrentDate());
                                    listAchievementsToShow.add(achievement);
                                }
                            }
                            if (achievement.getId().equals("watch_lesson_all")) {
                                // Equality, not at-least: with 6 stored lessons the watched list
                                // must hold exactly 6, so a watched list longer than the stored
                                // total never matches.
                                if (achievementsStats.getLessonsWatched().size() == totalLessons) {
                                    achievement.setDate(getCurrentDate());
                                    listAchievementsToShow.add(achievement);
                                }
                            }
                            break;
                        case UNLOCK_SONG:
                            // Only the entry whose id is "unlock_" plus songId is marked, so
                            // songId "x" marks "unlock_x" and no other achievement.
                            if (achievement.getId().equals("unlock_" + songId)) {
                                achievement.setDate(getCurrentDate());
                                listAchievementsToShow.add(achievement);
                            }
                            break;
                        case PLAY_SONG:
                            for (int j = 0; j <= achievementsStats.getSongsPlayed().size(); j++) {
                                if (achievement.getId().equals("play_song_" + j)) {
                                    achievement.setDate(getCurrentDate());
                                    listAchievementsToShow.add(achievement);
                                }
                            }
                            if (achievement.getId().equals("play_song_all")) {
                                // Same exact-equality rule as watch_lesson_all, against the stored
                                // song total.
                                if (achievementsStats.getSongsPlayed().size() == totalSongs) {
                                    achievement.setDate(getCurrentDate());
                                    listAchievementsToShow.add(achievement);
                                }
                            }
                            break;
                        case PRACTICE_CHORD:
                            for (int j = 0; j <= achievementsStats.getPracticeChord(); j++) {
                                if (achievement.getId().equals("practice_chords_" + j)) {
                                    achievement.setDate(getCurrentDate());
                                    listAchievementsToShow.add(achievement);
                                }
                            }
                            break;
                        case PLAY_GAMES:
                            // The sum of the three game counters drives the "play_games_" + j ids,
                            // for example 4 + 3 + 3 = 10 covers j up to 10.
                            int totalPlayedGames = achievementsStats.getPlayDuelingGuitar() + achievementsStats.getPlayFollowTheMelody() + achievementsStats.getPlayCompleteTheChord();
                            for (int j = 0; j <= totalPlayedGames; j++) {
                                if (achievement.getId().equals("play_games_" + j)) {
                                    achievement.setDate(getCurrentDate());
                                    listAchievementsToShow.add(achievement);
                                }
                            }
                            if (achievement.getId().equals("play_games_all")) {
                                // play_games_all uses a different source: at least three entries
                                // in getGamesPlayed, regardless of the summed counters above.
                                if (achievementsStats.getGamesPlayed().size() >= 3) {
                                    achievement.setDate(getCurrentDate());
                                    listAchievementsToShow.add(achievement);
                                }
                            }
                            break;
                        case PLAY_FOLLOW_THE_MELODY:
                            // The single-game achievements need only one recorded play; each of
                            // these types has one default entry, so the type alone selects it.
                            if (achievementsStats.getPlayFollowTheMelody() >= 1) {
                                achievement.setDate(getCurrentDate());
                                listAchievementsToShow.add(achievement);
                            }
                            break;
                        case PLAY_DUELING_GUITAR:
                            if (achievementsStats.getPlayDuelingGuitar() >= 1) {
                                achievement.setDate(getCurrentDate());
                                listAchievementsToShow.add(achievement);
                            }
                            break;
                        case PLAY_COMPLETE_THE_CHORD:
                            if (achievementsStats.getPlayCompleteTheChord() >= 1) {
                                achievement.setDate(getCurrentDate());
                                listAchievementsToShow.add(achievement);
                            }
                            break;
                        case CHANGE_AVATAR:
                            // looking_good needs one avatar change; a buy_ entry is marked from
                            // songId alone, for example "shirts" marks buy_shirts, with no stat
                            // check.
                            if (achievement.getId().equals("looking_good")) {
                                if (achievementsStats.getChangeAvatar() >= 1) {
                                    achievement.setDate(getCurrentDate());
                                    listAchievementsToShow.add(achievement);
                                }
                            }
                            if (achievement.getId().equals("buy_" + songId)) {
                                achievement.setDate(getCurrentDate());
                                listAchievementsToShow.add(achievement);
                            }
                            break;
                        case CHANGE_AVATAR_LOOG:
                            // guitar_collector, the only CHANGE_AVATAR_LOOG default, needs five or
                            // more bought guitars recorded in the stats.
                            if (achievementsStats.getGuitarBuyed().size() >= 5) {
                                achievement.setDate(getCurrentDate());
                                listAchievementsToShow.add(achievement);
                            }
                            break;
                        case SCORE_GAME:
                            // Ids take the form songId + "_" + j. For example, songId
                            // "dueling_guitars" and 100 points reach "dueling_guitars_100". Every
                            // game's points are checked against the same songId.
                            for (int j = 0; j <= achievementsStats.getDuelingGuitarPoints(); j++) {
                                if (achievement.getId().equals(songId + "_" + j)) {
                                    achievement.setDate(getCurrentDate());
                                    listAchievementsToShow.add(achievement);
                                }
                            }
                            for (int j = 0; j <= achievementsStats.getCompleteTheChordPoints(); j++) {
                                if (achievement.getId().equals(songId + "_" + j)) {
                                    achievement.setDate(getCurrentDate());
                                    listAchievementsToShow.add(achievement);
                                }
                            }
                            for (int j = 0; j <= achievementsStats.getFollowTheMelodyPoints(); j++) {
                                if (achievement.getId().equals(songId + "_" + j)) {
                                    achievement.setDate(getCurrentDate());
                                    listAchievementsToShow.add(achievement);
                                }
                            }
                            break;
                        case DAILY_TASKS:
                            for (int j = 0; j <= achievementsStats.getDailyTasks(); j++) {
                                if (achievement.getId().equals("daily_tasks_" + j)) {
                                    achievement.setDate(getCurrentDate());
                                    listAchievementsToShow.add(achievement);
                                }
                            }
                            break;
                        case DRUMMER:
                            // beat_it, the only DRUMMER default, needs one recorded drummer play.
                            if (achievementsStats.getPlayDrummer() >= 1) {
                                achievement.setDate(getCurrentDate());
                                listAchievementsToShow.add(achievement);
                            }
                            break;
                    }
                }
            }
        }

        // Saving the full merged list also stores every default not yet earned, with its date
        // still null.
        Storage.getInstance().saveAchievements(context, achievements);
    }

    /**
     * Maps fractions to the top-left corner of a width by height item, so 0 puts it flush with the
     * left or top edge and 1 flush with the right or bottom. With SCREEN_WIDTH 1080, width 200 and
     * porcX 0.5, x is (1080 - 200) * 0.5 = 440, which centers the item; the int cast truncates
     * toward zero.
     */
    public Point getPositionScreenPorc(float porcX, float porcY, float width, float height) {
        Point point = new Point();
        point.x = (int) ((SCREEN_WIDTH - width) * porcX);
        point.y = (int) ((SCREEN_HEIGHT - height) * porcY);
        return point;
    }

    /**
     * Picks a size class from the stored pixel size. Tablets: width over 1920 gives TABLET_L, 1280
     * to 1920 gives TABLET_MEDIUM, otherwise height up to 752 gives TABLET_SMALL, else TABLET.
     * Phones: height up to 480 gives SMALL; height 1080 or more gives PLUS when width is at most
     * 1776, else PLUS_L; anything between gives MEDIUM. A 1920 by 1080 phone gives PLUS_L, a 1280
     * by 720 phone MEDIUM.
     */
    public Devices getDevice() {
        if (getInstance().device == DeviceType.TABLET) {

            if (SCREEN_WIDTH > 1920) {
                return Devices.TABLET_L;
            } else if (SCREEN_WIDTH >= 1280) {
                return Devices.TABLET_MEDIUM;
            } else if (SCREEN_HEIGHT <= 752) {
                return Devices.TABLET_SMALL;
            }
            return Devices.TABLET;

        } else {
            if (SCREEN_HEIGHT <= 480) {
                return Devices.SMALL;
            } else if (SCREEN_HEIGHT >= 1080) {
                if (SCREEN_WIDTH <= 1776) {
                    return Devices.PLUS;
                }
                return Devices.PLUS_L;
            } else if (SCREEN_HEIGHT >= 1080) {
                return Devices.PLUS;
            } else {
                return Devices.MEDIUM;
            }
        }
    }

    public boolean isOnline() {
        // Unlike isWifiConnected, any network type counts, as long as the active network reports
        // itself both available and connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    public void saveAnalyticsScreen(Activity activity, String screenName) {
        // Needs mFirebaseAnalytics, which only getInstance assigns.
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    public void saveAnalyticsEvent(String id, String name, String type, String event) {
        // The three values go under the library's standard item id, item name and content type
        // keys, and the bundle is logged under the given event name.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    public void saveMusicOnOff(Context context, boolean activeMusic) {
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("music", activeMusic);
        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is not checked here.
        prefsEditor.commit();
    }

    public boolean getMusicOnOff(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Music counts as on until a choice has been saved.
        return prefs.getBoolean("music", true);
    }

    public String getLevelString(Context context, int level) {
        return context.getResources().getString(R.string.LEVEL_) + " " + level;
    }

    /**
     * Pads the score to three digits: 7 gives "007", 42 gives "042", and 100 or more is left as it
     * is, so 1234 stays four digits.
     */
    public String getScoreString(Context context, int score) {

        String strScore = String.valueOf(score);
        if (score < 10) {
            strScore = "00" + strScore;
        } else if (score < 100) {
            strScore = "0" + strScore;
        }
        return context.getResources().getString(R.string.SCORE) + " " + strScore;
    }

    /**
     * Same padding as getScoreString, under the high score label instead.
     */
    public String getHighScoreString(Context context, int score) {

        String strScore = String.valueOf(score);
        if (score < 10) {
            strScore = "00" + strScore;
        } else if (score < 100) {
            strScore = "0" + strScore;
        }
        return context.getResources().getString(R.string.HIGH_SCORE) + " " + strScore;
    }

    /**
     * Takes time in seconds and drops whole hours: 3725 becomes 125 after % 3600, giving "02:05",
     * so an hour or more wraps back to zero minutes.
     */
    public String intToTime(int time) {
        int remaining_secs = time % 3600;
        int minutes = remaining_secs / 60;
        int seconds = remaining_secs % 60;

        String minStr = minutes < 10 ? "0" + minutes : Integer.toString(minutes);
        String secStr = seconds < 10 ? "0" + seconds : Integer.toString(seconds);
        return minStr + ":" + secStr;
    }

    public void setDevice(Context context) {

        // The masked size is compared as a number, so both the large and the xlarge layout sizes
        // count as tablet.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            System.out.println("APPDEV: TABLET");
            this.device = DeviceType.TABLET;
        } else {
            System.out.println("APPDEV: PHONE");
            this.device = DeviceType.PHONE;
        }
    }

    /**
     * Picks one of nine riff names with equal chance, using a new Random each call; only the name
     * is returned.
     */
    public String getRandomRiff() {

        ArrayList<String> riffs = new ArrayList<>();
        riffs.add("riff_beatles");
        riffs.add("riff_deeppurple");
        riffs.add("riff_flamenco1");
        riffs.add("riff_flamenco2");
        riffs.add("riff_lenny");
        riffs.add("riff_reggae1");
        riffs.add("riff_reggae2");
        riffs.add("riff_rolling");
        riffs.add("riff_thecure");

        return riffs.get(new Random().nextInt(riffs.size()));
    }

    /**
     * Picks one of three background track names with equal chance.
     */
    public String getRandomBackgroundMusic() {

        ArrayList<String> backgrounds = new ArrayList<>();
        backgrounds.add("banda_loog_mini");
        backgrounds.add("banda_loog_pro_acoustic");
        backgrounds.add("banda_loog_pro_electric");

        return backgrounds.get(new Random().nextInt(backgrounds.size()));
    }

    /**
     * Every 'm' is dropped and '#' becomes the sharp sign, so minor and major chords display
     * alike: "F#m" gives "F♯". Eb and Bb are then shown as their sharp equivalents, and because
     * the 'm' goes first, "Bbm" ends up as "A♯" too.
     */
    public String convertChords(String text) {
        text = text.replace("m", "");
        text = text.replace("#", "\u266f");

        switch (text) {
            case "Eb":
                return "D\u266f";
            case "Bb":
                return "A\u266f";
        }
        return text;
    }

    /**
     * Both "F#m" and "F♯m" give "F_hash_"; every 'm' in the text is removed, not only a trailing
     * minor mark.
     */
    public String convertChordsToCard(String text) {
        text = text.replace("m", "");
        text = text.replace("#", "_hash_");
        text = text.replace("\u266f", "_hash_");

        return text;
    }

    /**
     * Returns a video file name for 13 chord names. When setup contains '6' the 6string list is
     * tried first; a name it lacks, or any setup without '6', falls to the 3string list, and a
     * name in neither gives the empty string. Both lists hold the same names, so "F#" gives "" for
     * every setup.
     */
    public String getChordLessonVideo(String text, String setup) {

        if (setup.contains("6")) {
            switch (text) {
                case "A":
                    return "6string_A_CHORD.mp4";
                case "Am":
                    return "6string_Am_CHORD.mp4";
                case "B":
                    return "6string_B_CHORD.mp4";
                case "Bm":
                    return "6string_Bm_CHORD.mp4";
                case "C":
                    return "6string_C_CHORD.mp4";
                case "D":
                    return "6string_D_CHORD.mp4";
                case "Dm":
                    return "6string_Dm_CHORD.mp4";
                case "E":
                    return "6string_E_CHORD.mp4";
                case "Em":
                    return "6string_Em_CHORD.mp4";
                case "F":
                    return "6string_F_CHORD.mp4";
                case "Fm":
                    return "6string_Fm_CHORD.mp4";
                case "G":
                    return "6string_G_CHORD.mp4";
                case "Gm":
                    return "6string_Gm_CHORD.mp4";
            }
        }
        switch (text) {
            case "A":
                return "3string_A_CHORD.mp4";
            case "Am":
                return "3string_Am_CHORD.mp4";
            case "B":
                return "3string_B_CHORD.mp4";
            case "Bm":
                return "3string_Bm_CHORD.mp4";
            case "C":
                return "3string_C_CHORD.mp4";
            case "D":
                return "3string_D_CHORD.mp4";
            case "Dm":
                return "3string_Dm_CHORD.mp4";
            case "E":
                return "3string_E_CHORD.mp4";
            case "Em":
                return "3string_Em_CHORD.mp4";
            case "F":
                return "3string_F_CHORD.mp4";
            case "Fm":
                return "3string_Fm_CHORD.mp4";
            case "G":
                return "3string_G_CHORD.mp4";
            case "Gm":
                return "3string_Gm_CHORD.mp4";
        }
        return "";
    }

    public static String convertStreamToString(InputStream is) {
        // The \A delimiter matches only at the start of input, so the first token is the whole
        // stream; an empty stream has no token and yields "". The stream is read to its end but
        // not closed here.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    public static int getImageId(Context context, String imageName) {
        // The "mipmap/" prefix in the name supplies the resource type, which is why the type
        // argument is null; a missing image gives 0.
        return context.getResources().getIdentifier("mipmap/" + imageName, null, context.getPackageName());
    }

    public static String getImagePath(Context context, String imageName) {

        int id = getImageId(context, imageName);
        return "drawable://" + id;
    }

    public static int getRawId(Context context, String rawName) {
        // Returns 0 when no raw resource has that name; playChord and playSound pass the result
        // straight to MediaPlayer.create.
        return context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
    }

    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the scale from dp to pixels: at 480 dpi the factor is 3, so 10 dp
        // gives 30 px, rounded to the nearest int.
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }

    public static int convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 480 dpi, 30 px gives 10 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return Math.round(dp);
    }

    public static String getStringResourceByName(String aString, Context context) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        // An unknown name gives id 0, and getString(0) then throws Resources.NotFoundException.
        return context.getString(resId);
    }


    /**
     * Appends one line to log.txt in the Documents folder of external storage, creating that
     * folder when absent; mkdir creates only that last level. Any failure, missing storage
     * permission included, is caught, and getStackTrace only returns the trace without printing
     * it, so the caller sees nothing.
     */
    public static void appendLog(String text) {
        try {
            File docsFolder = new File(Environment.getExternalStorageDirectory() + "/Documents");
            boolean success = true;
            if (!docsFolder.exists()) {
                success = docsFolder.mkdir();
            }
            if (success) {
                File logFile = new File(docsFolder.getAbsolutePath(), "log.txt");
                // Opening with append set keeps the earlier lines; each call opens and closes the
                // file.
                FileOutputStream fOut = new FileOutputStream(logFile, true);
                fOut.write((text + "\n").getBytes());
                fOut.close();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    public void saveMidiFile(String name, String url) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("midis", Context.MODE_PRIVATE);


        // Download only when the midi is not stored yet
        File mypath = new File(directory, name + ".midi");
        if (!mypath.exists()) {
            // The task gets the URL and the name, while this check looks for name plus ".midi" in
            // the private midis directory, so the task must store the file under that name for
            // later calls to skip the download.
            new DownloadFileFromURL().execute(url, name);
        }
    }

    /**
     * Builds the 48 default achievements from string resources on every call, then copies each
     * stored date onto the default with the same id. Stored entries whose id has no default are
     * left out of the result, and defaults with no stored match keep a null date, which
     * checkAchievementsCompleted reads as not yet earned.
     */
    public ArrayList<Achievement> getAchievements() {

        ArrayList<Achievement> defaultAchievements = new ArrayList<>();

        //ACHIEVEMENTS
        defaultAchievements.add(new Achievement("tune_1", "Tune 1 time", context.getString(R.string.ACHIEVEMENT_tune_1_title), context.getString(R.string.ACHIEVEMENT_tune_1_desc), 100, AchievementType.TUNE_GUITAR, 1));
        // Only the tune entries carry a trailing count, equal to the number in their id; the other
        // groups are built without one.
        defaultAchievements.add(new Achievement("tune_3", "Tune 3 times", context.getString(R.string.ACHIEVEMENT_tune_3_title), context.getString(R.string.ACHIEVEMENT_tune_3_desc), 200, AchievementType.TUNE_GUITAR, 3));
        defaultAchievements.add(new Achievement("tune_10", "Tune 10 times", context.getString(R.string.ACHIEVEMENT_tune_10_title), context.getString(R.string.ACHIEVEMENT_tune_10_desc), 300, AchievementType.TUNE_GUITAR, 10));
        defaultAchievements.add(new Achievement("tune_20", "Tune 20 times", context.getString(R.string.ACHIEVEMENT_tune_20_title), context.getString(R.string.ACHIEVEMENT_tune_20_desc), 300, AchievementType.TUNE_GUITAR, 20));
        defaultAchievements.add(new Achievement("tune_100", "Tune 100 times", context.getString(R.string.ACHIEVEMENT_tune_100_title), context.getString(R.string.ACHIEVEMENT_tune_100_desc), 500, AchievementType.TUNE_GUITAR, 100));

        //UNLOCK_SONG ITEMS
        defaultAchievements.add(new Achievement("unlock_count_on_me", "Unlock Count On Me", context.getString(R.string.ACHIEVEMENT_unlock_count_on_me_title), context.getString(R.string.ACHIEVEMENT_unlock_count_on_me_desc), 150, AchievementType.UNLOCK_SONG));
        defaultAchievements.add(new Achievement("unlock_here_comes_the_sun", "Unlock Here Comes The Sun", context.getString(R.string.ACHIEVEMENT_unlock_here_comes_the_sun_title), context.getString(R.string.ACHIEVEMENT_unlock_here_comes_the_sun_desc), 150, AchievementType.UNLOCK_SONG));
        defaultAchievements.add(new Achievement("unlock_despacito", "Unlock Despacito", context.getString(R.string.ACHIEVEMENT_unlock_despacito_title), context.getString(R.string.ACHIEVEMENT_unlock_despacito_desc), 150, AchievementType.UNLOCK_SONG));
        defaultAchievements.add(new Achievement("unlock_shake_it_off", "Unlock Shake It Off", context.getString(R.string.ACHIEVEMENT_unlock_shake_it_off_title), context.getString(R.string.ACHIEVEMENT_unlock_shake_it_off_desc), 150, AchievementType.UNLOCK_SONG));
        defaultAchievements.add(new Achievement("unlock_yellow_submarine", "Unlock Yellow Submarine", context.getString(R.string.ACHIEVEMENT_unlock_yellow_submarine_title), context.getString(R.string.ACHIEVEMENT_unlock_yellow_submarine_desc), 150, AchievementType.UNLOCK_SONG));
        defaultAchievements.add(new Achievement("unlock_paint_it_black", "Unlock Paint It Black", context.getString(R.string.ACHIEVEMENT_unlock_paint_it_black_title), context.getString(R.string.ACHIEVEMENT_unlock_paint_it_black_desc), 150, AchievementType.UNLOCK_SONG));
        defaultAchievements.add(new Achievement("unlock_havana", "Unlock Havana", context.getString(R.string.ACHIEVEMENT_unlock_havana_title), context.getString(R.string.ACHIEVEMENT_unlock_havana_desc), 150, AchievementType.UNLOCK_SONG));
        defaultAchievements.add(new Achievement("unlock_hello_goodbye", "Unlock Hello GoodBye", context.getString(R.string.ACHIEVEMENT_unlock_hello_goodbye_title), context.getString(R.string.ACHIEVEMENT_unlock_hello_goodbye_desc), 150, AchievementType.UNLOCK_SONG));
        defaultAchievements.add(new Achievement("unlock_free_fallin", "Unlock Free Fallin", context.getString(R.string.ACHIEVEMENT_unlock_free_fallin_title), context.getString(R.string.ACHIEVEMENT_unlock_free_fallin_desc), 150, AchievementType.UNLOCK_SONG));

        //Play Song ITEMS
        defaultAchievements.add(new Achievement("play_song_1", "Play Song 1 time", context.getString(R.string.ACHIEVEMENT_play_song_1_title), context.getString(R.string.ACHIEVEMENT_play_song_1_desc), 200, AchievementType.PLAY_SONG));
        defaultAchievements.add(new Achievement("play_song_3", "Play Song 3 times", context.getString(R.string.ACHIEVEMENT_play_song_3_title), context.getString(R.string.ACHIEVEMENT_play_song_3_desc), 400, AchievementType.PLAY_SONG));
        defaultAchievements.add(new Achievement("play_song_5", "Play Song 5 times", context.getString(R.string.ACHIEVEMENT_play_song_5_title), context.getString(R.string.ACHIEVEMENT_play_song_5_desc), 500, AchievementType.PLAY_SONG));
        defaultAchievements.add(new Achievement("play_song_all", "Play All Songs", context.getString(R.string.ACHIEVEMENT_play_song_all_title), context.getString(R.string.ACHIEVEMENT_play_song_all_desc), 300, AchievementType.PLAY_SONG));

        defaultAchievements.add(new Achievement("beat_it", "Drummer", context.getString(R.string.ACHIEVEMENT_beat_it_title), context.getString(R.string.ACHIEVEMENT_beat_it_desc), 100, AchievementType.DRUMMER));

        //Practice Chords ITEMS
        defaultAchievements.add(new Achievement("practice_chords_1", "Practice Chords 1 time", context.getString(R.string.ACHIEVEMENT_practice_chords_1_title), context.getString(R.string.ACHIEVEMENT_practice_chords_1_desc), 100, AchievementType.PRACTICE_CHORD));
        defaultAchievements.add(new Achievement("practice_chords_10", "Practice Chords 10 times", context.getString(R.string.ACHIEVEMENT_practice_chords_10_title), context.getString(R.string.ACHIEVEMENT_practice_chords_10_desc), 300, AchievementType.PRACTICE_CHORD));

        //Change Clothes ITEMS
        defaultAchievements.add(new Achievement("looking_good", "Change Character", context.getString(R.string.ACHIEVEMENT_looking_good_title), context.getString(R.string.ACHIEVEMENT_looking_good_desc), 100, AchievementType.CHANGE_AVATAR));
        defaultAchievements.add(new Achievement("guitar_collector", "Change Character Loog", context.getString(R.string.ACHIEVEMENT_guitar_collector_title), context.getString(R.string.ACHIEVEMENT_guitar_collector_desc), 100, AchievementType.CHANGE_AVATAR_LOOG));
        defaultAchievements.add(new Achievement("buy_shirts", "Change Character Buy Shirts", context.getString(R.string.ACHIEVEMENT_buy_shirts_title), context.getString(R.string.ACHIEVEMENT_buy_shirts_desc), 100, AchievementType.CHANGE_AVATAR));
        defaultAchievements.add(new Achievement("buy_pants", "Change Character Buy Pants", context.getString(R.string.ACHIEVEMENT_buy_pants_title), context.getString(R.string.ACHIEVEMENT_buy_pants_desc), 100, AchievementType.CHANGE_AVATAR));
        defaultAchievements.add(new Achievement("buy_shoes", "Change Character Buy Shoes", context.getString(R.string.ACHIEVEMENT_buy_shoes_title), context.getString(R.string.ACHIEVEMENT_buy_shoes_desc), 100, AchievementType.CHANGE_AVATAR));
        defaultAchievements.add(new Achievement("buy_hats", "Change Character Buy Hats", context.getString(R.string.ACHIEVEMENT_buy_hats_title), context.getString(R.string.ACHIEVEMENT_buy_hats_desc), 100, AchievementType.CHANGE_AVATAR));
        defaultAchievements.add(new Achievement("buy_glasses", "Change Character Buy Glasses", context.getString(R.string.ACHIEVEMENT_buy_glasses_title), context.getString(R.string.ACHIEVEMENT_buy_glasses_desc), 100, AchievementType.CHANGE_AVATAR));

        //watch_lesson ITEMS
        defaultAchievements.add(new Achievement("watch_lesson_1", "Watch Lesson 1", context.getString(R.string.ACHIEVEMENT_watch_lesson_1_title), context.getString(R.string.ACHIEVEMENT_watch_lesson_1_desc), 150, AchievementType.WATCH_LESSON));
        defaultAchievements.add(new Achievement("watch_lesson_all", "Watch All Lessons", context.getString(R.string.ACHIEVEMENT_watch_lesson_all_title), context.getString(R.string.ACHIEVEMENT_watch_lesson_all_desc), 500, AchievementType.WATCH_LESSON));

        //Play Games ITEMS
        defaultAchievements.add(new Achievement("play_dueling_guitars", "Play Dueling Guitars", context.getString(R.string.ACHIEVEMENT_play_dueling_guitars_title), context.getString(R.string.ACHIEVEMENT_play_dueling_guitars_desc), 100, AchievementType.PLAY_DUELING_GUITAR));
        defaultAchievements.add(new Achievement("play_follow_the_melody", "Play Follow The Melody", context.getString(R.string.ACHIEVEMENT_play_follow_the_melody_title), context.getString(R.string.ACHIEVEMENT_play_follow_the_melody_desc), 100, AchievementType.PLAY_FOLLOW_THE_MELODY));
        defaultAchievements.add(new Achievement("play_complete_the_chord", "Play Complete The Chord", context.getString(R.string.ACHIEVEMENT_play_complete_the_chord_title), context.getString(R.string.ACHIEVEMENT_play_complete_the_chord_desc), 100, AchievementType.PLAY_COMPLETE_THE_CHORD));

        //Score Games ITEMS
        defaultAchievements.add(new Achievement("dueling_guitars_100", "Dueling Guitars 100 points", context.getString(R.string.ACHIEVEMENT_dueling_guitars_100_title), context.getString(R.string.ACHIEVEMENT_dueling_guitars_100_desc), 100, AchievementType.SCORE_GAME));
        // These ids are what the SCORE_GAME case builds from songId + "_" + points, so the songId
        // passed for a score check must equal one of these three prefixes.
        defaultAchievements.add(new Achievement("follow_the_melody_100", "Follow The Melody 100 points", context.getString(R.string.ACHIEVEMENT_follow_the_melody_100_title), context.getString(R.string.ACHIEVEMENT_follow_the_melody_100_desc), 100, AchievementType.SCORE_GAME));
        defaultAchievements.add(new Achievement("complete_the_chord_100", "Complete The Chord 100 points", context.getString(R.string.ACHIEVEMENT_complete_the_chord_100_title), context.getString(R.string.ACHIEVEMENT_complete_the_chord_100_desc), 100, AchievementType.SCORE_GAME));
        defaultAchievements.add(new Achievement("dueling_guitars_200", "Dueling Guitars 200 points", context.getString(R.string.ACHIEVEMENT_dueling_guitars_200_title), context.getString(R.string.ACHIEVEMENT_dueling_guitars_200_desc), 200, AchievementType.SCORE_GAME));
        defaultAchievements.add(new Achievement("follow_the_melody_200", "Follow The Melody 200 points", context.getString(R.string.ACHIEVEMENT_follow_the_melody_200_title), context.getString(R.string.ACHIEVEMENT_follow_the_melody_200_desc), 200, AchievementType.SCORE_GAME));
        defaultAchievements.add(new Achievement("complete_the_chord_200", "Complete The Chord 200 points", context.getString(R.string.ACHIEVEMENT_complete_the_chord_200_title), context.getString(R.string.ACHIEVEMENT_complete_the_chord_200_desc), 200, AchievementType.SCORE_GAME));
        defaultAchievements.add(new Achievement("dueling_guitars_500", "Dueling Guitars 500 points", context.getString(R.string.ACHIEVEMENT_dueling_guitars_500_title), context.getString(R.string.ACHIEVEMENT_dueling_guitars_500_desc), 500, AchievementType.SCORE_GAME));
        defaultAchievements.add(new Achievement("follow_the_melody_500", "Follow The Melody 500 points", context.getString(R.string.ACHIEVEMENT_follow_the_melody_500_title), context.getString(R.string.ACHIEVEMENT_follow_the_melody_500_desc), 500, AchievementType.SCORE_GAME));
        defaultAchievements.add(new Achievement("complete_the_chord_500", "Complete The Chord 500 points", context.getString(R.string.ACHIEVEMENT_complete_the_chord_500_title), context.getString(R.string.ACHIEVEMENT_complete_the_chord_500_desc), 500, AchievementType.SCORE_GAME));

        //Games played ITEMS
        defaultAchievements.add(new Achievement("play_games_10", "Play Games 10 times", context.getString(R.string.ACHIEVEMENT_play_games_10_title), context.getString(R.string.ACHIEVEMENT_play_games_10_desc), 300, AchievementType.PLAY_GAMES));
        defaultAchievements.add(new Achievement("play_games_all", "Play All Games", context.getString(R.string.ACHIEVEMENT_play_games_all_title), context.getString(R.string.ACHIEVEMENT_play_games_all_desc), 150, AchievementType.PLAY_GAMES));

        //Daily tasks ITEMS
        defaultAchievements.add(new Achievement("daily_tasks_1", "Daily Tasks 1 times", context.getString(R.string.ACHIEVEMENT_daily_tasks_1_title), context.getString(R.string.ACHIEVEMENT_daily_tasks_1_desc), 150, AchievementType.DAILY_TASKS));
        defaultAchievements.add(new Achievement("daily_tasks_5", "Daily Tasks 5 times", context.getString(R.string.ACHIEVEMENT_daily_tasks_5_title), context.getString(R.string.ACHIEVEMENT_daily_tasks_5_desc), 300, AchievementType.DAILY_TASKS));
        defaultAchievements.add(new Achievement("daily_tasks_10", "Daily Tasks 10 times", context.getString(R.string.ACHIEVEMENT_daily_tasks_10_title), context.getString(R.string.ACHIEVEMENT_daily_tasks_10_desc), 400, AchievementType.DAILY_TASKS));
        defaultAchievements.add(new Achievement("daily_tasks_20", "Daily Tasks 20 times", context.getString(R.string.ACHIEVEMENT_daily_tasks_20_title), context.getString(R.string.ACHIEVEMENT_daily_tasks_20_desc), 500, AchievementType.DAILY_TASKS));

        // Matching is by id only; if storage held the same id twice, the later entry's date wins
        // because the inner loop keeps overwriting it.
        ArrayList<Achievement> achievements = Storage.getInstance().getAchievements(context);
        for (int i = 0; i < defaultAchievements.size(); i++) {
            for (int j = 0; j < achievements.size(); j++) {
                if (defaultAchievements.get(i).getId().equals(achievements.get(j).getId())) {
                    defaultAchievements.get(i).setDate(achievements.get(j).getDate());
                }
            }
        }

        return defaultAchievements;
    }
}
