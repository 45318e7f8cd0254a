/*
 * Receives the detected guitar type, or an error, when classification ends.
 */
package com.torbelix.loogar.app.logic

interface GuitarTypeDetectionCallBack {
    fun guitarTypedetectionCompleted(guitarType: GuitarType?, error: Exception?)
}
