/*
 * Receives one detection run's predictions; the parameter type allows null.
 */
package com.torbelix.loogar.app.logic

interface ObjectDetectionCallBack {
    fun detectionCompleted(predictions: List<GuitarHeadPrediction>?)
}
