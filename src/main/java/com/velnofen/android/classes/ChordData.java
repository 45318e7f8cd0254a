package com.velnofen.android.classes;

/**
 * The Class ChordData.
 */
public class ChordData {

    /** The chord. */
    private String chord = "";
    
    /** The note 1. */
    private int note1 = 0;
    
    /** The note 2. */
    private int note2 = 0;
    
    /** The note 3. */
    private int note3 = 0;
    
    /** The finger 1. */
    private int finger1 = 0;
    
    /** The finger 2. */
    private int finger2 = 0;
    
    /** The finger 3. */
    private int finger3 = 0;


    /**
     * Instantiates a new chord data.
     *
     * @param chord the chord
     * @param note1 the note 1
     * @param note2 the note 2
     * @param note3 the note 3
     * @param finger1 the finger 1
     * @param finger2 the finger 2
     * @param finger3 the finger 3
     */
    public ChordData(String chord, int note1, int note2, int note3, int finger1, int finger2, int finger3) {
        // The constructor is the only way to fill all seven fields at once; fields are copied in
        // parameter order, so swapping two int arguments compiles but silently stores the wrong
        // values.
        this.chord = chord;
        // The three note values are independent ints with no range or ordering check between them.
        this.note1 = note1;
        this.note2 = note2;
        this.note3 = note3;
        // Each finger value pairs by number with the note of the same number, so note1 goes with
        // finger1.
        this.finger1 = finger1;
        this.finger2 = finger2;
        this.finger3 = finger3;
    }

    /**
     * Gets the chord.
     *
     * @return the chord
     */
    public String getChord() {
        return chord;
    }

    /**
     * Sets the chord.
     *
     * @param chord the new chord
     */
    public void setChord(String chord) {
        // The field defaults to the empty string, but this setter can replace it with null.
        this.chord = chord;
    }

    /**
     * Gets the note 1.
     *
     * @return the note 1
     */
    public int getNote1() {
        return note1;
    }

    /**
     * Sets the note 1.
     *
     * @param note1 the new note 1
     */
    public void setNote1(int note1) {
        // Any int is accepted, including zero and negatives, which are also what every setter
        // leaves untouched.
        this.note1 = note1;
    }

    /**
     * Gets the note 2.
     *
     * @return the note 2
     */
    public int getNote2() {
        return note2;
    }

    /**
     * Sets the note 2.
     *
     * @param note2 the new note 2
     */
    public void setNote2(int note2) {
        this.note2 = note2;
    }

    /**
     * Gets the note 3.
     *
     * @return the note 3
     */
    public int getNote3() {
        return note3;
    }

    /**
     * Sets the note 3.
     *
     * @param note3 the new note 3
     */
    public void setNote3(int note3) {
        this.note3 = note3;
    }

    /**
     * Gets the finger 1.
     *
     * @return the finger 1
     */
    public int getFinger1() {
        return finger1;
    }

    /**
     * Sets the finger 1.
     *
     * @param finger1 the new finger 1
     */
    public void setFinger1(int finger1) {
        // Changing a finger does not update its matching note, so the caller keeps the two in
        // step.
        this.finger1 = finger1;
    }

    /**
     * Gets the finger 2.
     *
     * @return the finger 2
     */
    public int getFinger2() {
        return finger2;
    }

    /**
     * Sets the finger 2.
     *
     * @param finger2 the new finger 2
     */
    public void setFinger2(int finger2) {
        this.finger2 = finger2;
    }

    /**
     * Gets the finger 3.
     *
     * @return the finger 3
     */
    public int getFinger3() {
        return finger3;
    }

    /**
     * Sets the finger 3.
     *
     * @param finger3 the new finger 3
     */
    public void setFinger3(int finger3) {
        this.finger3 = finger3;
    }


}
