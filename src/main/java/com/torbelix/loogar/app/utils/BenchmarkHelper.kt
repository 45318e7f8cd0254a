/*
 * Logs the seconds elapsed since the last reset, but only while the private enabled flag is true.
 * By default, each logged stamp also restarts the timer.
 */
package com.torbelix.loogar.app.utils

import android.util.Log

object BenchmarkHelper {

    private var enabled = false

    var start = System.currentTimeMillis()

    public fun reset() {
        start = System.currentTimeMillis()
    }

    public fun logTimeStamp(message: String, reset: Boolean = true) {
        if (enabled) {
            Log.d("BenchmarkHelper", message+" " + ((System.currentTimeMillis() - start)/1000.0) + " seconds")
            if (reset) {
                reset()
            }
        }
    }
}
