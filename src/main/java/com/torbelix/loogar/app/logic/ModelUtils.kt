/*
 * Turns a chord and a major or minor variant into the finger indications to show. It picks a
 * hard-coded table of nullable integer rows and converts each row with FingerIndication.fromData.
 * A separate lookup maps chord name strings to GuitarChord values. Both tables are chosen by
 * exhaustive when expressions over the enums, so a new GuitarChord or Variant constant will not
 * compile until every table covers it.
 */
package com.torbelix.loogar.app.logic

class ModelUtils {

    companion object {

        /**
         * Dispatches on the variant only; both branches return one FingerIndication per data row,
         * in table order.
         */
        fun getFingerIndications(chord: GuitarChord, variant: Variant): List<FingerIndication> {
            return when (variant) {
                Variant.Minor -> getMinorFingerIndications(chord)
                Variant.Major -> getMajorFingerIndications(chord)
            }
        }

        // Each entry holds the raw data of one finger indication for the chord.
        private fun getMajorFingerIndications(chord: GuitarChord): List<FingerIndication> {
            // Rows have two or three entries; the third slot is null or 4 and is left to
            // FingerIndication.fromData to interpret. Row order carries over to the returned list.
            val data = when (chord) {
                GuitarChord.A -> arrayOf(arrayOf<Int?>(1, 3), arrayOf<Int?>(1, 2), arrayOf<Int?>(1, 1))
                GuitarChord.BFlat -> arrayOf(arrayOf<Int?>(0, null, 4), arrayOf<Int?>(2, 3), arrayOf<Int?>(2, 2), arrayOf<Int?>(2, 1))
                GuitarChord.B -> arrayOf(arrayOf<Int?>(1, null, 4), arrayOf<Int?>(3, 3), arrayOf<Int?>(3, 2), arrayOf<Int?>(3, 1))
                GuitarChord.C -> arrayOf(arrayOf<Int?>(2, 4), arrayOf<Int?>(1, 3), arrayOf<Int?>(0, 1))
                GuitarChord.CSharp -> arrayOf(arrayOf<Int?>(3, null, 4), arrayOf<Int?>(5, 3), arrayOf<Int?>(5, 2), arrayOf<Int?>(5, 1))
                GuitarChord.D -> arrayOf(arrayOf<Int?>(1, 2), arrayOf<Int?>(2, 1), arrayOf<Int?>(1, 0))
                GuitarChord.DSharp -> arrayOf(arrayOf<Int?>(5, null, 4), arrayOf<Int?>(7, 3), arrayOf<Int?>(7, 2), arrayOf<Int?>(7, 1))
                GuitarChord.E -> arrayOf(arrayOf<Int?>(0, 2), arrayOf<Int?>(1, 4), arrayOf<Int?>(1, 3))
                GuitarChord.F -> arrayOf(arrayOf<Int?>(0, null, null), arrayOf<Int?>(1, 2), arrayOf<Int?>(2, 4), arrayOf<Int?>(2, 3))
                GuitarChord.FSharp -> arrayOf(arrayOf<Int?>(1, null, null), arrayOf<Int?>(2, 2), arrayOf<Int?>(3, 4), arrayOf<Int?>(3, 3))
                GuitarChord.G -> arrayOf(arrayOf<Int?>(1, 4), arrayOf<Int?>(2, 5), arrayOf<Int?>(2, 0))
                GuitarChord.GSharp -> arrayOf(arrayOf<Int?>(3, null, null), arrayOf<Int?>(4, 2), arrayOf<Int?>(5, 4), arrayOf<Int?>(5, 3))
            }
            return data.map { FingerIndication.fromData(it) }
        }

        private fun getMinorFingerIndications(chord: GuitarChord): List<FingerIndication> {
            val data = when (chord) {
                GuitarChord.A -> arrayOf(arrayOf<Int?>(0, 1), arrayOf<Int?>(1, 3), arrayOf<Int?>(1, 2))
                GuitarChord.BFlat -> arrayOf(arrayOf<Int?>(0, null, 4), arrayOf<Int?>(1, 1), arrayOf<Int?>(2, 3), arrayOf<Int?>(2, 2))
                GuitarChord.B -> arrayOf(arrayOf<Int?>(1, null, 4), arrayOf<Int?>(2, 1), arrayOf<Int?>(3, 3), arrayOf<Int?>(3, 2))
                GuitarChord.C -> arrayOf(arrayOf<Int?>(2, null, 4), arrayOf<Int?>(3, 1), arrayOf<Int?>(4, 3), arrayOf<Int?>(4, 2))
                GuitarChord.CSharp -> arrayOf(arrayOf<Int?>(3, null, 4), arrayOf<Int?>(4, 1), arrayOf<Int?>(5, 3), arrayOf<Int?>(5, 2))
                GuitarChord.D -> arrayOf(arrayOf<Int?>(0, 0), arrayOf<Int?>(1, 2), arrayOf<Int?>(2, 1))
                GuitarChord.DSharp -> arrayOf(arrayOf<Int?>(5, null, 4), arrayOf<Int?>(6, 1), arrayOf<Int?>(7, 3), arrayOf<Int?>(7, 2))
                // Minor E has only two rows, so callers must not assume three or four indications
                // per chord.
                GuitarChord.E -> arrayOf(arrayOf<Int?>(1, 4), arrayOf<Int?>(1, 3))
                GuitarChord.F -> arrayOf(arrayOf<Int?>(0, null, null), arrayOf<Int?>(2, 4), arrayOf<Int?>(2, 3))
                GuitarChord.FSharp -> arrayOf(arrayOf<Int?>(1, null, null), arrayOf<Int?>(3, 4), arrayOf<Int?>(3, 3))
                GuitarChord.G -> arrayOf(arrayOf<Int?>(2, null, null), arrayOf<Int?>(4, 4), arrayOf<Int?>(4, 3))
                GuitarChord.GSharp -> arrayOf(arrayOf<Int?>(3, null, null), arrayOf<Int?>(5, 4), arrayOf<Int?>(5, 3))
            }
            return data.map { FingerIndication.fromData(it) }
        }

        /**
         * Builds a fresh HashMap on every call. Keys are case-sensitive and use # for sharps, so a
         * name such as A# or bb returns null on lookup.
         */
        fun getChordStringMap(): Map<String, GuitarChord> {
            val result = HashMap<String, GuitarChord>()
            result["A"] = GuitarChord.A
            result["B"] = GuitarChord.B
            // Bb is the only flat spelling; every other accidental is a sharp, matching the
            // GuitarChord constants used in the finger tables.
            result["Bb"] = GuitarChord.BFlat
            result["C"] = GuitarChord.C
            result["C#"] = GuitarChord.CSharp
            result["D"] = GuitarChord.D
            result["D#"] = GuitarChord.DSharp
            result["E"] = GuitarChord.E
            result["F"] = GuitarChord.F
            result["F#"] = GuitarChord.FSharp
            result["G"] = GuitarChord.G
            result["G#"] = GuitarChord.GSharp
            return result
        }
    }
}
