/*
 * Pairs a finger indication with one or two points where it is drawn.
 */
package com.torbelix.loogar.app.logic

import android.graphics.PointF

data class FingerPosition(var indication: FingerIndication, var pointA: PointF, var pointB: PointF?) {

}
