/*
 * Receives the keypoints once keypoint detection finishes running.
 */
package com.torbelix.loogar.app.logic

import android.graphics.PointF

interface KeypointDetectionCallBack {
    fun detectionCompleted(keypoints: List<PointF>)
}
