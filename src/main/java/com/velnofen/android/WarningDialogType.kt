/*
 * Each warning state names a title string and an optional description string; null hides the
 * description.
 */
package com.velnofen.android

enum class WarningDialogType(val title: Int, val description: Int?){
    KEEP_HEADSTOCK(R.string.CHORDS_AR_KEEP_HEADSTOCK_ADVICE, null),
    NO_LOOG(R.string.CHORDS_AR_NO_LOOG, R.string.CHORDS_AR_KEEP_HEADSTOCK),
    CLASSIFYING(R.string.CHORDS_AR_CLASSIFYING, null)
}
