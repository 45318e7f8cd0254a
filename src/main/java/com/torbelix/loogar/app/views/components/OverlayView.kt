/*
 * Draws the view itself first, then each registered callback in the order added on the same
 * canvas, so later callbacks paint over earlier ones.
 */
package com.torbelix.loogar.app.views.components

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * Transparent view over the camera preview; each registered callback draws on it.
 */
class OverlayView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val callbacks = ArrayList<DrawCallback>()

    fun interface DrawCallback {
        fun drawCallback(canvas: Canvas)
    }

    fun addCallback(callback: DrawCallback) {
        // Nothing removes callbacks, so adding one twice makes it draw twice per pass.
        callbacks.add(callback)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        for (callback in callbacks) {
            callback.drawCallback(canvas)
        }
    }
}
