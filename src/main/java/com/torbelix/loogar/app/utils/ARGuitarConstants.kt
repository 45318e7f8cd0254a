/*
 * Holds shared configuration values as compile-time constants in a companion object; only the
 * preview Size is built at runtime.
 */
package com.torbelix.loogar.app.utils

import android.util.Size

class ARGuitarConstants {
    companion object {
        val DESIRED_PREVIEW_SIZE = Size(640, 480)
        const val DEBUG_MODE = false
        const val defaultClearScreenInterval = 0.75f
        const val classificationInterval = 1.5
        const val BBOX_CLASSIFICATION_MULTIPLIER = 1.3f
        const val skipDetectionCount = 1
    }
}
