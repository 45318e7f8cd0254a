/*
 * Callback receiving a guitar prediction, which may be null, when detection finishes.
 */
package com.torbelix.loogar.app.logic

interface GuitarDetectionCallBack {
    fun onDetectionCompleted(prediction: GuitarPrediction?)
}
