/*
 * Guitar box and keypoints, either of which may be null.
 */
package com.torbelix.loogar.app.logic

import android.graphics.PointF

data class GuitarPrediction(var bbox : BoundingBox?, var keypoints : List<PointF>?) {

}
