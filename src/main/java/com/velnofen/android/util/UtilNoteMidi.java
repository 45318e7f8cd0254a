/*
 * Maps MIDI note numbers to pitch-class names and to frequencies through one lazily created
 * instance. getInstance builds the object once and calls loadNotes, which fills the notesMidi
 * lookup table. noteMidiToFreq uses no table and computes its result directly from the note
 * number. The names carry no octave, so different note numbers share a name.
 */
package com.velnofen.android.util;

public class UtilNoteMidi {
    /**
     * Null until the first getInstance call; it is assigned before loadNotes runs.
     */
    private static UtilNoteMidi instance;

    /**
     * Only the first call builds the table; every later call returns the same object and the same
     * array.
     */
    public static UtilNoteMidi getInstance() {
        if(instance ==  null) {
            instance = new UtilNoteMidi();
            instance.loadNotes();
        }
        return instance;
    }

    /**
     * Indexed by MIDI note number from 0 to 127. loadNotes never assigns entries 0 to 20, so they
     * stay null and a lookup there returns null rather than a name.
     */
    public String[] notesMidi = new String[128];

    // Equal-temperament frequency of a MIDI note number (A4 = 69 = 440 Hz)
    public double noteMidiToFreq(float noteMidi) {
        // Example: input 60 gives 440 * 2^(-9/12), about 261.63. Input 81 gives 880.
        return 440 * Math.pow(2, (noteMidi - 69.0) / 12.0);
    }

    /**
     * Assigns names from 127 down to 21 using sharps only. The name depends only on the number
     * modulo 12, with remainder 0 giving C and 9 giving A. For example, 60 and 72 both give C, and
     * 69 and 81 both give A. Calling it again rewrites the same values.
     */
    public void loadNotes() {
        notesMidi[127] = "G";
        notesMidi[126] = "F#";
        notesMidi[125] = "F";
        notesMidi[124] = "E";
        notesMidi[123] = "D#";
        notesMidi[122] = "D";
        notesMidi[121] = "C#";
        notesMidi[120] = "C";
        notesMidi[119] = "B";
        notesMidi[118] = "A#";
        notesMidi[117] = "A";
        notesMidi[116] = "G#";
        notesMidi[115] = "G";
        notesMidi[114] = "F#";
        notesMidi[113] = "F";
        notesMidi[112] = "E";
        notesMidi[111] = "D#";
        notesMidi[110] = "D";
        notesMidi[109] = "C#";
        notesMidi[108] = "C";
        notesMidi[107] = "B";
        notesMidi[106] = "A#";
        notesMidi[105] = "A";
        notesMidi[104] = "G#";
        notesMidi[103] = "G";
        notesMidi[102] = "F#";
        notesMidi[101] = "F";
        notesMidi[100] = "E";
        notesMidi[99] = "D#";
        notesMidi[98] = "D";
        notesMidi[97] = "C#";
        notesMidi[96] = "C";
        notesMidi[95] = "B";
        notesMidi[94] = "A#";
        notesMidi[93] = "A";
        notesMidi[92] = "G#";
        notesMidi[91] = "G";
        notesMidi[90] = "F#";
        notesMidi[89] = "F";
        notesMidi[88] = "E";
        notesMidi[87] = "D#";
        notesMidi[86] = "D";
        notesMidi[85] = "C#";
        notesMidi[84] = "C";
        notesMidi[83] = "B";
        notesMidi[82] = "A#";
        notesMidi[81] = "A";
        notesMidi[80] = "G#";
        notesMidi[79] = "G";
        notesMidi[78] = "F#";
        notesMidi[77] = "F";
        notesMidi[76] = "E";
        notesMidi[75] = "D#";
        notesMidi[74] = "D";
        notesMidi[73] = "C#";
        notesMidi[72] = "C";
        notesMidi[71] = "B";
        notesMidi[70] = "A#";
        notesMidi[69] = "A";
        notesMidi[68] = "G#";
        notesMidi[67] = "G";
        notesMidi[66] = "F#";
        notesMidi[65] = "F";
        notesMidi[64] = "E";
        notesMidi[63] = "D#";
        notesMidi[62] = "D";
        notesMidi[61] = "C#";
        notesMidi[60] = "C";
        notesMidi[59] = "B";
        notesMidi[58] = "A#";
        notesMidi[57] = "A";
        notesMidi[56] = "G#";
        notesMidi[55] = "G";
        notesMidi[54] = "F#";
        notesMidi[53] = "F";
        notesMidi[52] = "E";
        notesMidi[51] = "D#";
        notesMidi[50] = "D";
        notesMidi[49] = "C#";
        notesMidi[48] = "C";
        notesMidi[47] = "B";
        notesMidi[46] = "A#";
        notesMidi[45] = "A";
        notesMidi[44] = "G#";
        notesMidi[43] = "G";
        notesMidi[42] = "F#";
        notesMidi[41] = "F";
        notesMidi[40] = "E";
        notesMidi[39] = "D#";
        notesMidi[38] = "D";
        notesMidi[37] = "C#";
        notesMidi[36] = "C";
        notesMidi[35] = "B";
        notesMidi[34] = "A#";
        notesMidi[33] = "A";
        notesMidi[32] = "G#";
        notesMidi[31] = "G";
        notesMidi[30] = "F#";
        notesMidi[29] = "F";
        notesMidi[28] = "E";
        notesMidi[27] = "D#";
        notesMidi[26] = "D";
        notesMidi[25] = "C#";
        notesMidi[24] = "C";
        notesMidi[23] = "B";
        notesMidi[22] = "A#";
        notesMidi[21] = "A";
    }
}
