/*
 * Mutable box stored as origin plus size, with far-edge, RectF, scaling and in-place growth
 * helpers.
 */
package com.torbelix.loogar.app.logic

import android.graphics.RectF
import kotlin.math.max

data class BoundingBox(var x: Float = 0F, var y: Float = 0F, var width: Float = 0F, var height: Float = 0F) {

    fun maxX(): Float {
        return x + width
    }

    fun maxY(): Float {
        return y + height
    }

    fun toRecF(): RectF {
        return RectF(x, y, x + width, y + height)
    }

    fun scaleUp(scale: Float): BoundingBox {
        return BoundingBox(x * scale, y * scale, width* scale, height* scale)
    }

    /**
     * Grows both sides by the same amount. For example, width 100 with multiplier 1.2 gives 120,
     * with x moved left by 10. x and y stop at 0, so near that edge the box grows in one direction
     * only.
     */
    fun expand(expansionMultiplier: Float){
        val expandedWidth = width * expansionMultiplier
        val expandedHEight = height * expansionMultiplier
        x = max(0F, x-(expandedWidth - width)/2)
        y = max(0F, y-(expandedHEight - height)/2)
        width = expandedWidth
        height = expandedHEight
    }
}
