/*
 * Holds a fixed set of short melodies, each an ArrayList of NoteMelody built from an integer and
 * one of two durations, and pairs six of them with titles read from Android string resources.
 * getInstance creates the single instance on its first call and runs init. init allocates every
 * list, fills melodiesTitles and melodies in the same order, and then appends the notes. The same
 * index i picks a title from melodiesTitles and its notes from melodies, so the two lists must
 * stay in step. Util.context must be set before the first getInstance call, because init reads the
 * titles through it.
 */
package com.velnofen.android.util;

import com.velnofen.android.R;
import com.velnofen.android.classes.NoteMelody;

import java.util.ArrayList;

/**
 * Every field is public and mutable, so code that reads a list gets the very ArrayList that init
 * filled, and any change it makes is seen by all other readers.
 */
public class UtilFollowTheMelody {
    /**
     * Null until the first getInstance call; only getInstance assigns it, and after that it keeps
     * pointing at the same object.
     */
    private static UtilFollowTheMelody instance;

    /**
     * The null check lets init run only on the first call, so later calls return the already built
     * lists without rebuilding them.
     */
    public static UtilFollowTheMelody getInstance() {
        if(instance ==  null) {
            instance = new UtilFollowTheMelody();
            // instance is assigned before init runs, so if init throws, later calls find a
            // non-null instance and return it without running init again.
            instance.init();
        }
        return instance;
    }

    /**
     * These are the only durations given to NoteMelody in init; TIME_LARGE is 1.5 times TIME_SHORT
     * (1200 / 800). Each value is passed to the NoteMelody constructor as a double, so changing
     * these public fields later affects only notes built by a later init call.
     */
    public static double TIME_SHORT = 800;
    public static double TIME_LARGE = 1200;

    /**
     * Three-entry list that init builds but adds to neither melodies nor melodiesTitles, so it can
     * be reached only through this field.
     */
    public ArrayList<NoteMelody> melodyTesting;
    public ArrayList<NoteMelody> melodyHappyBirthday;
    public ArrayList<NoteMelody> melodyOdaALaAlegria;
    public ArrayList<NoteMelody> melodyOhSusana;
    public ArrayList<NoteMelody> melodyMinuetGBach;
    public ArrayList<NoteMelody> melodyTwinckle;
    public ArrayList<NoteMelody> melodyYouAreMySunshine;

    /**
     * Display titles; entry i names the list at melodies.get(i), and after init both lists hold
     * six entries.
     */
    public ArrayList<String> melodiesTitles;

    /**
     * Holds references to the six song lists, not copies, so an entry here and the matching named
     * field are the same ArrayList object.
     */
    public ArrayList<ArrayList<NoteMelody>> melodies;

    /**
     * Each call replaces every field with fresh lists, so references taken after an earlier call
     * keep pointing at the old lists. The integers passed to NoteMelody in this method range from
     * 0 to 27.
     */
    public void init() {
        melodyTesting = new ArrayList<NoteMelody>();
        melodyHappyBirthday = new ArrayList<NoteMelody>();
        melodyOdaALaAlegria = new ArrayList<NoteMelody>();
        melodyOhSusana = new ArrayList<NoteMelody>();
        melodyMinuetGBach = new ArrayList<NoteMelody>();
        melodyTwinckle = new ArrayList<NoteMelody>();
        melodyYouAreMySunshine = new ArrayList<NoteMelody>();

        melodiesTitles = new ArrayList<String>();
        melodies = new ArrayList<ArrayList<NoteMelody>>();

        // The order of these six title reads must match the order of the melodies.add calls below;
        // reordering one side without the other pairs a title with the wrong notes.
        melodiesTitles.add(Util.context.getResources().getString(R.string.MELODY_Happy_Birthday));
        melodiesTitles.add(Util.context.getResources().getString(R.string.MELODY_Ode_to_Joy));
        melodiesTitles.add(Util.context.getResources().getString(R.string.MELODY_Oh_Susana));
        melodiesTitles.add(Util.context.getResources().getString(R.string.MELODY_Minuet_G_Bach));
        melodiesTitles.add(Util.context.getResources().getString(R.string.MELODY_Twinckle));
        melodiesTitles.add(Util.context.getResources().getString(R.string.MELODY_You_Are_My_Sunshine));

        // The lists are registered while still empty; because melodies stores the same ArrayList
        // objects, the notes appended below show up through melodies without being added again.
        melodies.add(melodyHappyBirthday);
        melodies.add(melodyOdaALaAlegria);
        melodies.add(melodyOhSusana);
        melodies.add(melodyMinuetGBach);
        melodies.add(melodyTwinckle);
        melodies.add(melodyYouAreMySunshine);

        // Values 1, 4 and 5, all with TIME_SHORT; nothing else in this method reads this list.
        melodyTesting.add(new NoteMelody(1, TIME_SHORT));
        melodyTesting.add(new NoteMelody(4, TIME_SHORT));
        melodyTesting.add(new NoteMelody(5, TIME_SHORT));

        // Index 0 in melodies: 29 entries. The blank lines split them into groups of 8, 6, 9 and 6
        // for reading only; the list itself is one flat sequence.
        melodyHappyBirthday.add(new NoteMelody(5, TIME_SHORT));
        melodyHappyBirthday.add(new NoteMelody(5, TIME_SHORT));
        melodyHappyBirthday.add(new NoteMelody(11, TIME_LARGE));
        melodyHappyBirthday.add(new NoteMelody(5, TIME_LARGE));
        melodyHappyBirthday.add(new NoteMelody(6, TIME_LARGE));
        melodyHappyBirthday.add(new NoteMelody(3, TIME_LARGE));
        melodyHappyBirthday.add(new NoteMelody(0, TIME_SHORT));
        melodyHappyBirthday.add(new NoteMelody(5, TIME_SHORT));

        melodyHappyBirthday.add(new NoteMelody(5, TIME_SHORT));
        melodyHappyBirthday.add(new NoteMelody(11, TIME_LARGE));
        melodyHappyBirthday.add(new NoteMelody(5, TIME_LARGE));
        melodyHappyBirthday.add(new NoteMelody(12, TIME_LARGE));
        melodyHappyBirthday.add(new NoteMelody(6, TIME_LARGE));
        melodyHappyBirthday.add(new NoteMelody(0, TIME_SHORT));

        melodyHappyBirthday.add(new NoteMelody(5, TIME_SHORT));
        melodyHappyBirthday.add(new NoteMelody(5, TIME_SHORT));
        // This group holds 27, the largest value in the method, and this song is the only list
        // that uses 26 or 27.
        melodyHappyBirthday.add(new NoteMelody(27, TIME_LARGE));
        melodyHappyBirthday.add(new NoteMelody(18, TIME_LARGE));
        melodyHappyBirthday.add(new NoteMelody(20, TIME_SHORT));
        melodyHappyBirthday.add(new NoteMelody(20, TIME_SHORT));
        melodyHappyBirthday.add(new NoteMelody(17, TIME_LARGE));
        melodyHappyBirthday.add(new NoteMelody(11, TIME_LARGE));
        melodyHappyBirthday.add(new NoteMelody(0, TIME_SHORT));

        melodyHappyBirthday.add(new NoteMelody(21, TIME_SHORT));
        melodyHappyBirthday.add(new NoteMelody(21, TIME_SHORT));
        melodyHappyBirthday.add(new NoteMelody(18, TIME_LARGE));
        melodyHappyBirthday.add(new NoteMelody(20, TIME_LARGE));
        melodyHappyBirthday.add(new NoteMelody(26, TIME_LARGE));
        melodyHappyBirthday.add(new NoteMelody(20, TIME_LARGE));

        // Index 1 in melodies: 29 entries. The first twelve entries here reappear unchanged at the
        // start of the second half; the halves differ only in their endings.
        melodyOdaALaAlegria.add(new NoteMelody(2, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(2, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(5, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(11, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(11, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(5, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(2, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(7, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(1, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(1, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(7, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(13, TIME_SHORT));
        // First ending: 13 and 7 with TIME_LARGE, then a 0 entry that separates the two halves.
        melodyOdaALaAlegria.add(new NoteMelody(13, TIME_LARGE));
        melodyOdaALaAlegria.add(new NoteMelody(7, TIME_LARGE));
        melodyOdaALaAlegria.add(new NoteMelody(0, TIME_SHORT));
        // Second half: the same twelve opening entries, then a closing 7 and 1 with TIME_LARGE and
        // no trailing 0 entry.
        melodyOdaALaAlegria.add(new NoteMelody(2, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(2, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(5, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(11, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(11, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(5, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(2, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(7, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(1, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(1, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(7, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(13, TIME_SHORT));
        melodyOdaALaAlegria.add(new NoteMelody(7, TIME_LARGE));
        melodyOdaALaAlegria.add(new NoteMelody(1, TIME_LARGE));

        // Index 2 in melodies: 30 entries as two 15-entry halves that match except at their last
        // two positions.
        melodyOhSusana.add(new NoteMelody(1, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(7, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(13, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(11, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(11, TIME_LARGE));
        melodyOhSusana.add(new NoteMelody(17, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(11, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(13, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(1, TIME_LARGE));
        melodyOhSusana.add(new NoteMelody(7, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(13, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(13, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(7, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(1, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(7, TIME_LARGE));
        // Second half; where the first half ends 1 then 7 (TIME_LARGE), this one ends 7 then 1
        // (TIME_LARGE).
        melodyOhSusana.add(new NoteMelody(1, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(7, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(13, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(11, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(11, TIME_LARGE));
        melodyOhSusana.add(new NoteMelody(17, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(11, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(13, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(1, TIME_LARGE));
        melodyOhSusana.add(new NoteMelody(7, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(13, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(13, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(7, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(7, TIME_SHORT));
        melodyOhSusana.add(new NoteMelody(1, TIME_LARGE));

        // Index 3 in melodies: 29 entries, split by the blank line into 16 and 13. It is the only
        // list in melodies whose first entry uses TIME_LARGE, and its second group also opens with
        // TIME_LARGE.
        melodyMinuetGBach.add(new NoteMelody(11, TIME_LARGE));
        melodyMinuetGBach.add(new NoteMelody(1, TIME_SHORT));
        melodyMinuetGBach.add(new NoteMelody(7, TIME_SHORT));
        melodyMinuetGBach.add(new NoteMelody(13, TIME_SHORT));
        melodyMinuetGBach.add(new NoteMelody(5, TIME_SHORT));
        melodyMinuetGBach.add(new NoteMelody(11, TIME_LARGE));
        melodyMinuetGBach.add(new NoteMelody(1, TIME_LARGE));
        melodyMinuetGBach.add(new NoteMelody(1, TIME_LARGE));
        melodyMinuetGBach.add(new NoteMelody(3, TIME_LARGE));
        melodyMinuetGBach.add(new NoteMelody(5, TIME_SHORT));
        melodyMinuetGBach.add(new NoteMelody(11, TIME_SHORT));
        melodyMinuetGBach.add(new NoteMelody(17, TIME_SHORT));
        melodyMinuetGBach.add(new NoteMelody(9, TIME_SHORT));
        melodyMinuetGBach.add(new NoteMelody(12, TIME_LARGE));
        melodyMinuetGBach.add(new NoteMelody(1, TIME_LARGE));
        melodyMinuetGBach.add(new NoteMelody(1, TIME_LARGE));

        melodyMinuetGBach.add(new NoteMelody(5, TIME_LARGE));
        melodyMinuetGBach.add(new NoteMelody(11, TIME_SHORT));
        melodyMinuetGBach.add(new NoteMelody(5, TIME_SHORT));
        melodyMinuetGBach.add(new NoteMelody(13, TIME_SHORT));
        melodyMinuetGBach.add(new NoteMelody(7, TIME_SHORT));
        melodyMinuetGBach.add(new NoteMelody(13, TIME_LARGE));
        melodyMinuetGBach.add(new NoteMelody(5, TIME_SHORT));
        melodyMinuetGBach.add(new NoteMelody(2, TIME_SHORT));
        melodyMinuetGBach.add(new NoteMelody(7, TIME_SHORT));
        melodyMinuetGBach.add(new NoteMelody(1, TIME_SHORT));
        melodyMinuetGBach.add(new NoteMelody(7, TIME_LARGE));
        melodyMinuetGBach.add(new NoteMelody(7, TIME_LARGE));
        melodyMinuetGBach.add(new NoteMelody(1, TIME_LARGE));

        // Index 4 in melodies: 47 entries as six seven-entry runs with a single 0 entry between
        // runs. Each run ends with a TIME_LARGE entry, and the list ends without a trailing 0 (6 ×
        // 7 + 5 = 47).
        melodyTwinckle.add(new NoteMelody(1, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(1, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(11, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(11, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(17, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(17, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(11, TIME_LARGE));
        melodyTwinckle.add(new NoteMelody(0, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(5, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(5, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(2, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(2, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(7, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(7, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(1, TIME_LARGE));
        melodyTwinckle.add(new NoteMelody(0, TIME_SHORT));
        // The third and fourth runs are identical: 11, 11, 5, 5, 2, 2, then 7 with TIME_LARGE.
        melodyTwinckle.add(new NoteMelody(11, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(11, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(5, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(5, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(2, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(2, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(7, TIME_LARGE));
        melodyTwinckle.add(new NoteMelody(0, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(11, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(11, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(5, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(5, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(2, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(2, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(7, TIME_LARGE));
        melodyTwinckle.add(new NoteMelody(0, TIME_SHORT));
        // The last two runs repeat the first two entry for entry; they are separate objects, so
        // editing one copy leaves the other unchanged.
        melodyTwinckle.add(new NoteMelody(1, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(1, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(11, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(11, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(17, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(17, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(11, TIME_LARGE));
        melodyTwinckle.add(new NoteMelody(0, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(5, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(5, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(2, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(2, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(7, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(7, TIME_SHORT));
        melodyTwinckle.add(new NoteMelody(1, TIME_LARGE));

        // Index 5 in melodies: 43 entries, all with TIME_SHORT, so this is the only list in
        // melodies with no TIME_LARGE entry. Single 0 entries separate the runs, but none ends the
        // list.
        melodyYouAreMySunshine.add(new NoteMelody(1, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(5, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(11, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(17, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(17, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(0, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(17, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(11, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(17, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(5, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(5, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(0, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(5, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(11, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(3, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(6, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(18, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(0, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(18, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(12, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(6, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(3, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(0, TIME_SHORT));
        // These six entries repeat the six that follow the second 0 entry, and the four after the
        // next 0 repeat that stretch's 18, 12, 6, 3 as well.
        melodyYouAreMySunshine.add(new NoteMelody(5, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(11, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(3, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(6, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(18, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(0, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(18, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(12, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(6, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(3, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(5, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(0, TIME_SHORT));
        // Closing run: 1, 5, 11, 17, 17 repeats the song's opening, and 11, 11, 5 then end the
        // list.
        melodyYouAreMySunshine.add(new NoteMelody(1, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(5, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(11, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(17, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(17, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(11, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(11, TIME_SHORT));
        melodyYouAreMySunshine.add(new NoteMelody(5, TIME_SHORT));
    }
}
