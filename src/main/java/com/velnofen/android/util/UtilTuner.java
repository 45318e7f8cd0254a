/*
 * Maps a pitch in hertz to the nearest entry in a fixed table of 108 note frequencies, nine
 * octaves of twelve starting at C near 16.35 Hz. A single lazily created instance fills the
 * frequency table and the twelve note names once. Both lookups fold the input by octaves into the
 * table's range, then scan every entry for the closest one. getFrecuency returns that entry's
 * frequency and getNote returns its name, so both give the same match for the same input.
 */
package com.velnofen.android.util;

import java.util.ArrayList;

// Class to obtain the current note based on buckets
public class UtilTuner {
    /**
     * Created on the first getInstance call, which is the only place loadNotes runs here.
     */
    private static UtilTuner instance;
    /**
     * Ascending order, with index 0 at C; getNote turns an index into a name with index % 12, so
     * this list and sharps must stay aligned.
     */
    ArrayList<Double> frequencies = new ArrayList<>();
    ArrayList<String> sharps = new ArrayList<>();

    public static UtilTuner getInstance() {
        if (instance == null) {
            instance = new UtilTuner();
            instance.loadNotes();
        }
        return instance;
    }

    // Returns the table frequency nearest to the given one after shifting it by octaves into the table range
    public double getFrecuency(float currentFrequency){
        // Zero and negative input are excluded because doubling them never reaches the lowest
        // entry and the loop would not end; NaN fails the test too, as no entry is nearest to it.
        if (currentFrequency > 0) {
            // Halving keeps the pitch class. For example, 15000 becomes 7500 after one step; a
            // value just above the top entry halves to above 3951, so the next loop leaves it
            // alone.
            while (currentFrequency > frequencies.get(frequencies.size()-1))
                currentFrequency = currentFrequency/2f;

            // For example, 10 doubles once to 20, which is already at or above 16.35.
            while (currentFrequency < frequencies.get(0))
                currentFrequency = currentFrequency*2f;
        } else {
            return 0;
        }
        double diff;
        double nearestDiffValue = Double.MAX_VALUE;
        int nearest = -1;
        for (int i=0; i<frequencies.size(); i++){
            diff = frequencies.get(i) - currentFrequency;
            // Only magnitudes are compared, although the signed difference is stored. The strict
            // test keeps the lower entry on a tie. For example, 20 is 0.55 from 19.45 and 0.6 from
            // 20.6, so 19.45 wins.
            if (Math.abs(diff)<Math.abs(nearestDiffValue)){
                nearestDiffValue = diff;
                nearest = i;
            }
        }
        // nearest is always set, because the first entry's difference is below Double.MAX_VALUE.
        return frequencies.get(nearest);
    }

    // Returns the name of the note nearest to the given frequency
    public String getNote(float currentFrequency){
        if (currentFrequency > 0) {
            while (currentFrequency > frequencies.get(frequencies.size()-1))
                currentFrequency = currentFrequency/2f;

            while (currentFrequency < frequencies.get(0))
                currentFrequency = currentFrequency*2f;
        } else {
            // An empty name signals input of zero or less, or NaN, instead of a note.
            return "";
        }
        double diff;
        double nearestDiffValue = Double.MAX_VALUE;
        int nearest = -1;
        for (int i=0; i<frequencies.size(); i++){
            diff = frequencies.get(i) - currentFrequency;
            if (Math.abs(diff)<Math.abs(nearestDiffValue)){
                nearestDiffValue = diff;
                nearest = i;
            }
        }
        // For example, 440 matches index 57, and 57 % 12 = 9 gives "A".
        return sharps.get(nearest % sharps.size()) ;
    }


    /**
     * Appends the twelve names, then the frequencies in ascending order, twelve per octave from C,
     * matching the name order.
     */
    public void loadNotes(){
        sharps.add("C");
        sharps.add("C#");
        sharps.add("D");
        sharps.add("D#");
        sharps.add("E");
        sharps.add("F");
        sharps.add("F#");
        sharps.add("G");
        sharps.add("G#");
        sharps.add("A");
        sharps.add("Bb");
        sharps.add("B");

        frequencies.add(16.35);
        frequencies.add(17.32);
        frequencies.add(18.35);
        frequencies.add(19.45);
        frequencies.add(20.6);
        frequencies.add(21.83);
        frequencies.add(23.12);
        frequencies.add(24.5);
        frequencies.add(25.96);
        frequencies.add(27.5);
        frequencies.add(29.14);
        frequencies.add(30.87);
        frequencies.add(32.7);
        frequencies.add(34.65);
        frequencies.add(36.71);
        frequencies.add(38.89);
        frequencies.add(41.2);
        frequencies.add(43.65);
        frequencies.add(46.25);
        frequencies.add(49.0);
        frequencies.add(51.91);
        frequencies.add(55.0);
        frequencies.add(58.27);
        frequencies.add(61.74);
        frequencies.add(65.41);
        frequencies.add(69.3);
        frequencies.add(73.42);
        frequencies.add(77.78);
        frequencies.add(82.41);
        frequencies.add(87.31);
        frequencies.add(92.5);
        frequencies.add(98.0);
        frequencies.add(103.8);
        frequencies.add(110.0);
        frequencies.add(116.5);
        frequencies.add(123.5);
        frequencies.add(130.8);
        frequencies.add(138.6);
        frequencies.add(146.8);
        frequencies.add(155.6);
        frequencies.add(164.8);
        frequencies.add(174.6);
        frequencies.add(185.0);
        frequencies.add(196.0);
        frequencies.add(207.7);
        frequencies.add(220.0);
        frequencies.add(233.1);
        frequencies.add(246.9);
        frequencies.add(261.6);
        frequencies.add(277.2);
        frequencies.add(293.7);
        frequencies.add(311.1);
        frequencies.add(329.6);
        frequencies.add(349.2);
        frequencies.add(370.0);
        frequencies.add(392.0);
        frequencies.add(415.3);
        frequencies.add(440.0);
        frequencies.add(466.2);
        frequencies.add(493.9);
        frequencies.add(523.3);
        frequencies.add(554.4);
        frequencies.add(587.3);
        frequencies.add(622.3);
        frequencies.add(659.3);
        frequencies.add(698.5);
        frequencies.add(740.0);
        frequencies.add(784.0);
        frequencies.add(830.6);
        frequencies.add(880.0);
        frequencies.add(932.3);
        frequencies.add(987.8);
        frequencies.add(1047.0);
        frequencies.add(1109.0);
        frequencies.add(1175.0);
        frequencies.add(1245.0);
        frequencies.add(1319.0);
        frequencies.add(1397.0);
        frequencies.add(1480.0);
        frequencies.add(1568.0);
        frequencies.add(1661.0);
        frequencies.add(1760.0);
        frequencies.add(1865.0);
        frequencies.add(1976.0);
        frequencies.add(2093.0);
        frequencies.add(2217.0);
        frequencies.add(2349.0);
        frequencies.add(2489.0);
        frequencies.add(2637.0);
        frequencies.add(2794.0);
        frequencies.add(2960.0);
        frequencies.add(3136.0);
        frequencies.add(3322.0);
        frequencies.add(3520.0);
        frequencies.add(3729.0);
        frequencies.add(3951.0);
        frequencies.add(4186.0);
        frequencies.add(4435.0);
        frequencies.add(4699.0);
        frequencies.add(4978.0);
        frequencies.add(5274.0);
        frequencies.add(5588.0);
        frequencies.add(5920.0);
        frequencies.add(6272.0);
        frequencies.add(6645.0);
        frequencies.add(7040.0);
        frequencies.add(7459.0);
        frequencies.add(7902.0);
    }
}
