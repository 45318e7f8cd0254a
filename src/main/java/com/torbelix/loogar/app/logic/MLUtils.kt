/*
 * Helpers for decoding detector output: a logistic squash, intersection-over-union of two boxes,
 * and a greedy non-max suppression. The suppression ranks predictions by confidence and drops any
 * box whose iOU with an already kept box exceeds threshold.
 */
package com.torbelix.loogar.app.logic

import kotlin.math.max
import kotlin.math.min

class MLUtils {

    companion object {

        /**
         * Computed in double and narrowed to Float; 0 maps to 0.5, and large negative inputs
         * approach 0.
         */
        fun sigmoid(x: Float): Float {
            val result = 1.0 / (1.0 + kotlin.math.exp(-x.toDouble()))
            return result.toFloat()
        }

        fun nonMaxSuppression(boxes: List<GuitarHeadPrediction>, limit: Int, threshold: Float): List<GuitarHeadPrediction> {

            // Do an argsort on the confidence scores, from high to low.
            val sortIds = boxes.sortedByDescending { it.confidence }.map { boxes.indexOf(it) }

            val selectedBoxes = mutableListOf<GuitarHeadPrediction>()
            var activeCount = boxes.size
            // Flags are keyed 0..n-1 by original index but read by sorted position i or j, so they
            // mark positions in sortIds; a missing key counts as active.
            val isActive = boxes.map { Pair(boxes.indexOf(it), true) }.toMap().toMutableMap()

            var done = false
            var i = 0
            while (i < boxes.size && !done) {
                if (isActive[i] != false && activeCount > 0) {

                    val boxA = boxes[sortIds[i]]
                    selectedBoxes.add(boxA)

                    // Checked after adding, so a non-empty input always returns at least one box;
                    // with limit 1 only the highest-confidence box is kept.
                    if (selectedBoxes.size >= limit) break

                    for (j in i + 1 until boxes.size) {
                        if (isActive[j] == false || activeCount <= 0) continue
                        val boxB = boxes[sortIds[j]]
                        if (iOU(boxA.bbox, boxB.bbox) > threshold) {
                            isActive[j] = false
                            activeCount--

                            if (activeCount <= 0) {
                                done = true
                                break
                            }
                        }
                    }
                }
                i++
            }

            return selectedBoxes
        }

        /**
         * Returns 0 when either box has non-positive area; otherwise overlap over union, e.g. two
         * boxes of area 4 sharing area 1 give 1 / (4 + 4 - 1) ≈ 0.14.
         */
        fun iOU(a: BoundingBox, b: BoundingBox): Float {
            val areaA = a.width * a.height
            if (areaA <= 0) return 0f
            val areaB = b.width * b.height
            if (areaB <= 0) return 0f
            val intersectionMinX = max(a.x, b.x)
            val intersectionMinY = max(a.y, b.y)
            val intersectionMaxX = min(a.maxX(), b.maxX())
            val intersectionMaxY = min(a.maxY(), b.maxY())
            val intersectionArea = max(intersectionMaxY - intersectionMinY, 0f) * max(intersectionMaxX - intersectionMinX,0f)
            return intersectionArea / (areaA + areaB - intersectionArea)
        }
    }
}
