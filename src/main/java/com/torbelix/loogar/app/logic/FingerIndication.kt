/*
 * Describes one finger on a fret. fromData needs a non-null first entry, and only a three-entry
 * array sets toString and isFullFinger.
 */
package com.torbelix.loogar.app.logic

data class FingerIndication(var fret: Int, var fromString: Int?, var toString : Int?, var isFullFinger: Boolean) {

    companion object {
        fun fromData(data: Array<Int?>) : FingerIndication{
            return FingerIndication(
                data[0]!!,
                data[1],
                if (data.size > 2) data[2] else null,
                data.size == 3
                )
        }
    }
}
