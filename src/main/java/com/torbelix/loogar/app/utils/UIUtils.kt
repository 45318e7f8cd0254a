/*
 * Draws chord fingerings and a bounding box onto camera bitmaps, and maps finger positions from
 * preview space into screen space, alongside small bitmap, geometry and device helpers.
 * drawResultInImage copies the bitmap, outlines the box, gets corner points and finger positions
 * from ChordPositioner, and hands them to drawFingerPositions. On the display path,
 * getLandscapeResolution supplies the screen size, transformFingerPositionsForDisplay sends each
 * point through transformPoint, and mirrorPointsForDisplay can flip the result horizontally. The
 * Paint objects are held once in the companion and shared by every caller, so changing one changes
 * all later drawing that uses it.
 */
package com.torbelix.loogar.app.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Surface

import com.torbelix.loogar.app.logic.BoundingBox
import com.torbelix.loogar.app.logic.FingerPosition
import com.torbelix.loogar.app.logic.GuitarChord
import com.torbelix.loogar.app.logic.GuitarType
import com.torbelix.loogar.app.logic.Variant

import kotlin.math.max

// Helper class with various methods for drawing views
class UIUtils {

    /**
     * Everything here lives on the companion, so callers use it without an instance; the paints
     * below are built once when the companion is first used.
     */
    companion object {

        /**
         * Only ROTATION_270 gives true; rotations 0, 90 and 180 all give false.
         */
        fun shouldRotatePoints(activity: Activity): Boolean {
            return activity.windowManager.defaultDisplay.rotation == Surface.ROTATION_270
        }

        /**
         * Stroke style with width 1, so drawRect draws only a thin outline and leaves the image
         * inside visible.
         */
        val bboxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = Color.parseColor("#3aeb34")
            strokeWidth = 1f
        }

        /**
         * Filled, used for the 4px-radius dot drawn when a finger position has no second point.
         */
        val keypointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#000000")
        }

        val keypointPaintDebug = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#00b140")
        }

        /**
         * The 4px stroke width is what gives drawLine its thickness, even though the style is
         * FILL.
         */
        val keypointPaintLine = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            strokeWidth = 4f
            color = Color.parseColor("#000000")
        }

        /**
         * getKeyPointSize is a function rather than a property, so it can be called here while the
         * companion is still initialising; it gives a 12px stroke.
         */
        val keypointPaintLineVideo = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            strokeWidth = getKeyPointSize()
            color = Color.parseColor("#000000")
        }

        /**
         * Stretches the whole source into exactly newWidth by newHeight without keeping the aspect
         * ratio. Note that the parameters come height first, while createBitmap takes width first.
         */
        fun scale(source: Bitmap, newHeight: Int, newWidth: Int): Bitmap {
            val dstBmp = Bitmap.createBitmap(
                newWidth,
                newHeight,
                source.config
            )
            val canvas = Canvas(dstBmp)
            canvas.drawBitmap(source, null, RectF(0f, 0f, newWidth.toFloat(), newHeight.toFloat()), null)
            return dstBmp
        }

        /**
         * Null entries are skipped. An entry with a pointB becomes a line from pointA to pointB;
         * otherwise it becomes a dot at pointA.
         */
        private fun drawFingerPositions(canvas: Canvas, fingerPositions: Array<out FingerPosition?>) {
            for (fp in fingerPositions) {
                if (fp == null) continue
                val pointB = fp.pointB
                if (pointB != null) {
                    canvas.drawLine(
                        fp.pointA.x,
                        fp.pointA.y,
                        pointB.x,
                        pointB.y,
                        keypointPaintLine
                    )
                } else {
                    canvas.drawCircle(fp.pointA.x, fp.pointA.y, 4f, keypointPaint)
                }
            }
        }

        // Helper method for drawing the result on the image
        fun drawResultInImage(
            imageBitmap: Bitmap,
            originalBbox: BoundingBox?,
            keypoints: List<PointF>?,
            chord: GuitarChord,
            variant: Variant,
            guitarType: GuitarType,
            isRightHand: Boolean
        ): Bitmap {

            // With no box, the same input instance comes back without a copy, and any keypoints
            // are not drawn.
            if (originalBbox == null) {
                return imageBitmap
            }
            // Drawing goes onto a mutable copy, because Canvas needs a mutable bitmap and the
            // caller's bitmap must stay untouched.
            val resultBitmap = imageBitmap.copy(imageBitmap.config, true)
            val canvas = Canvas(resultBitmap)
            canvas.drawRect(originalBbox.toRecF(), bboxPaint)


            if (keypoints != null) {
                // Keypoints are reduced to corner points, which then place the notes of the chord
                // variant for this guitar type and hand.
                val cornerPoints = ChordPositioner.getCornerPointsForKeypoints(keypoints)

                val fingerPositions = ChordPositioner.getNotePositions(chord, variant, cornerPoints, guitarType, isRightHand)

                // The !! throws if getNotePositions returns null.
                drawFingerPositions(canvas, fingerPositions!!.toTypedArray())

            }

            return resultBitmap ?: imageBitmap
        }

        /**
         * Parses the reported GL ES version string as a float, e.g. "3.2" passes and "3.0" fails;
         * a string that is not a number makes toFloat throw.
         */
        fun isGpuSupportEnabled(ctx: Context): Boolean {
            val activityManager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val configurationInfo = activityManager.deviceConfigurationInfo
            return configurationInfo.glEsVersion.toFloat() >= 3.1f
        }

        /**
         * Scaling by -1 on x mirrors left to right, and createBitmap moves the result back into
         * positive coordinates. The density is then set to the default of 160 dpi.
         */
        fun flip(source: Bitmap): Bitmap? {
            val m = Matrix()
            m.preScale(-1f, 1f)
            val dst: Bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, m, false)
            dst.setDensity(DisplayMetrics.DENSITY_DEFAULT)
            return dst
        }

        fun clearCanvas(canvas: Canvas){
            val paint = Paint()
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            canvas.drawRect(0f, 0f, 0f,0f, paint)
        }

        /**
         * imageHeight/2 + imageHeight/2 equals imageHeight, so top becomes H - bottom and bottom
         * becomes H - top, e.g. H=100 turns top 10, bottom 30 into 70, 90.
         */
        fun mirrorYAxis(inputRect: RectF, imageHeight: Float): RectF = inputRect.run {
            RectF(left, (imageHeight / 2 + imageHeight / 2) - top - height(), right, height() + ((imageHeight / 2 + imageHeight / 2) - top - height()))
        }

        fun mirrorYAxis(inputPoint: PointF, imageHeight: Float): PointF = inputPoint.run {
                PointF(x, imageHeight - y)
        }

        /**
         * Rotates 180° about the canvas centre, e.g. (10,20) on a 100x200 canvas becomes (90,180).
         */
        fun flipPoint(inputPoint: PointF, canvasSize: Size): PointF = inputPoint.run {
                PointF(canvasSize.width - x, canvasSize.height - y)
        }

        /**
         * left becomes W - right and right becomes W - left, while top and bottom stay unchanged.
         */
        fun mirrorXAxis(inputRect: RectF, imageWidth: Float): RectF = inputRect.run {
            RectF((imageWidth / 2 + imageWidth / 2) - left - width(), top , width() + ((imageWidth / 2 + imageWidth / 2) - left - width()), bottom)
        }

        /**
         * Combines mirrorXAxis and mirrorYAxis, which is a 180° turn of the rect inside the image.
         */
        fun mirrorBothAxis(inputRect: RectF, imageWidth: Float, imageHeight: Float): RectF = inputRect.run {
            RectF((imageWidth / 2 + imageWidth / 2) - left - width(), (imageHeight / 2 + imageHeight / 2) - top - height(), width() + ((imageWidth / 2 + imageWidth / 2) - left - width()), height() + ((imageHeight / 2 + imageHeight / 2) - top - height()))
        }

        fun mirrorYCoordinate(inputPoint: PointF, imageHeight: Float): PointF = inputPoint.run {
            PointF(x, (imageHeight / 2 + imageHeight / 2) - y)
        }

        /**
         * The halves are integers here, so an odd height loses one: a height of 101 gives 100 - y.
         */
        fun mirrorYCoordinate(inputPoint: PointF, bitmap: Bitmap): PointF = inputPoint.run {
            PointF(x, (bitmap.height / 2 + bitmap.height / 2) - y)
        }

        /**
         * x becomes W - x and y is kept; mirrorPointsForDisplay relies on this.
         */
        fun mirrorXCoordinate(inputPoint: PointF, imageWidth: Float): PointF = inputPoint.run {
            PointF((imageWidth / 2 + imageWidth / 2) - x, y)
        }

        /**
         * Taking the larger ratio makes the scaled image cover both desired sides, e.g. 640x480
         * into 1920x1080 gives max(3.0, 2.25) = 3.0.
         */
        fun centerCropImageScale(inputSize: Size, desiredWidth: Float, desiredHeight: Float): Float =
            max(desiredWidth / inputSize.width, desiredHeight / inputSize.height)

        /**
         * Returns half the overflow on whichever axis overshoots. For 640x480 into 1920x1080, the
         * width fits exactly, so the result is 480*3/2 - 540 = 180. The check is an exact float
         * equality.
         */
        fun centerCropMargin(inputSize: Size, desiredWidth: Float, desiredHeight: Float): Float {
            val imageScale = centerCropImageScale(inputSize, desiredWidth, desiredHeight)

            return if (inputSize.width * imageScale != desiredWidth)
                inputSize.width * imageScale / 2 - desiredWidth / 2 else
                inputSize.height * imageScale / 2 - desiredHeight / 2
        }

        /**
         * Always puts the longer side as width, whatever the current orientation, e.g. 1080x2340
         * gives 2340x1080.
         */
        fun getLandscapeResolution(activity: Activity): Size{
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            val width = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels)
            val height = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)

            return Size(width, height)
        }


        /**
         * Uses one uniform scale for both axes and shifts only y up by cropMargin; x gets no
         * offset.
         */
        fun transformFingerPositionsForDisplayOld(
          points: List<FingerPosition>,
          scale: Float,
          cropMargin: Float
        ): List<FingerPosition> {
            val transformed = ArrayList<FingerPosition>(points.size)
            for (pos in points) {
                transformed.add(
                    FingerPosition(
                        pos.indication,
                        PointF(pos.pointA.x * scale, pos.pointA.y * scale - cropMargin),
                        pos.pointB?.let { PointF(it.x * scale, it.y * scale - cropMargin) }
                    )
                )
            }
            return transformed
        }

        /**
         * indication is kept as is, and both points go through transformPoint, with a missing
         * pointB staying null.
         */
        fun transformFingerPositionsForDisplay(
            points: List<FingerPosition>,
          screenSize: Size
        ): List<FingerPosition> {
            val transformed = ArrayList<FingerPosition>(points.size)
            for (pos in points) {
                transformed.add(
                    FingerPosition(
                        pos.indication,
                        transformPoint(pos.pointA, screenSize),
                        pos.pointB?.let { transformPoint(it, screenSize) }
                    )
                )
            }
            return transformed
        }

        /**
         * Mirrors only x across screenWidth, keeping y and indication.
         */
        fun mirrorPointsForDisplay(
          points: List<FingerPosition>,
          screenWidth: Float
        ): List<FingerPosition> {
            val transformed = ArrayList<FingerPosition>(points.size)
            for (pos in points) {
                transformed.add(
                    FingerPosition(
                        pos.indication,
                        mirrorXCoordinate(pos.pointA, screenWidth),
                        pos.pointB?.let { mirrorXCoordinate(it, screenWidth) }
                    )
                )
            }
            return transformed
        }

        /**
         * Scales by screen width over preview width, then removes half of the leftover preview
         * height, scaled the same way. scaledHalfMargin halves with integer division. For a
         * 640x480 preview on a 2340x1080 screen: round(1080*640/2340) = 295 and 480 - 295 = 185;
         * then 185/2 = 92, and 92*2340/640 = 336.375. The point (100,200) then becomes (365.625,
         * round(731.25 - 336.375)) = (365.625, 395). y is rounded to whole pixels and x is not.
         */
        fun transformPoint(point: PointF, screenSize: Size): PointF{
            val desiredWidth = ARGuitarConstants.DESIRED_PREVIEW_SIZE.width.toFloat()
            val desiredHeightAfterScale = ARGuitarConstants.DESIRED_PREVIEW_SIZE.height -
                    Math.round(screenSize.height * desiredWidth / screenSize.width)
            //height margins need to be scaled to the width scale
            val scaledDesiredHeight = scaledHalfMargin(desiredHeightAfterScale, screenSize, desiredWidth)

            return PointF(
                point.x * screenSize.width / desiredWidth,
                Math.round(point.y * screenSize.width / desiredWidth - scaledDesiredHeight).toFloat()
            )
        }

        // Half of the vertical margin, scaled from preview width to screen width
        private fun scaledHalfMargin(desiredHeightAfterScale: Int, screenSize: Size, desiredWidth: Float) =
            desiredHeightAfterScale / 2 * screenSize.width / desiredWidth


        /**
         * Also sets keypointPaintLineVideo's stroke width when the companion is initialised.
         */
        fun getKeyPointSize(): Float = 12f

        /**
         * Logs only on the main looper's thread; any other thread produces no output.
         */
        fun checkisThisMainThread() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Log.d("debug", "I am running in main thread")
            }
        }

    }
}
