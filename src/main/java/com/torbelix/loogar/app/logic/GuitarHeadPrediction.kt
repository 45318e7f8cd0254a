/*
 * Guitar head box paired with the confidence score of its prediction.
 */
package com.torbelix.loogar.app.logic

data class GuitarHeadPrediction(var bbox: BoundingBox, var confidence: Float){
}
