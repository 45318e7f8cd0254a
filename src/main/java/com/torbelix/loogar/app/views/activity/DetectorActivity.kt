/*
 * Runs each camera preview frame through a two-stage detector and draws finger positions for the
 * chosen chord on an overlay. Frames are copied into a bitmap and passed to the detector. While
 * the guitar type is unknown, detected types are collected as votes over a timed window and then
 * tallied. Once the type is set, each frame's keypoints become four corner points that the overlay
 * turns into finger marks. The shouldWaitToProcessNextImage flag keeps one detection in flight at
 * a time, and the frame rate estimated from completed annotations controls frame skipping, how
 * many past corner sets are averaged, and when stale marks are cleared.
 */
package com.torbelix.loogar.app.views.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.media.ImageReader
import android.os.AsyncTask
import android.util.Size
import android.view.View

import com.velnofen.android.R
import com.torbelix.loogar.app.logic.BoundingBox
import com.torbelix.loogar.app.logic.GuitarChord
import com.torbelix.loogar.app.logic.GuitarDetectionCallBack
import com.torbelix.loogar.app.logic.GuitarDetectionController
import com.torbelix.loogar.app.logic.GuitarPrediction
import com.torbelix.loogar.app.logic.GuitarType
import com.torbelix.loogar.app.logic.GuitarTypeDetectionCallBack
import com.torbelix.loogar.app.logic.Variant
import com.torbelix.loogar.app.utils.ARGuitarConstants
import com.torbelix.loogar.app.utils.ChordPositioner
import com.torbelix.loogar.app.utils.UIUtils
import com.torbelix.loogar.app.views.components.OverlayView

import java.util.Timer
import java.util.TimerTask

import kotlin.math.max
import kotlin.math.min

open class DetectorActivity : CameraActivity(), ImageReader.OnImageAvailableListener {

    /**
     * Set when a frame is handed to the detector and cleared by its callback or by the vote tally.
     * While it is set, incoming frames are released without processing.
     */
    private var shouldWaitToProcessNextImage = false
    protected var screenSize: Size? = null
    protected var detector: GuitarDetectionController? = null
    private var rgbFrameBitmap: Bitmap? = null
    private var guitarClassificationTimer: Timer? = null
    /**
     * Null means no vote window is open. It is created with the timer and nulled again on abort or
     * after the tally.
     */
    private var pastClassifications: ArrayList<GuitarType>? = null
    /**
     * Null means the type is still undecided, so performDetections runs type detection instead of
     * chord detection.
     */
    private var currentGuitarType: GuitarType? = null
    protected var currentChord: GuitarChord = GuitarChord.D
    protected var currentVariant: Variant = Variant.Major
    protected var rightHanded = true
    /**
     * Recent corner sets, oldest first, never longer than predictionCount after an update.
     */
    private val pastCornerPredictions = ArrayList<List<PointF>>()
    protected var currentPredictedCorners: ArrayList<PointF>? = null
    /**
     * Number of corner sets kept for smoothing, recomputed from the fps estimate to a value from 1
     * to 6.
     */
    private var predictionCount = 1
    /**
     * -1.0 means there is no estimate yet, and isDeviceSlow reports false while it holds.
     */
    private var averageEstimatedFPS: Double = -1.0
    /**
     * Millisecond timestamp held as a Double. While it is -1.0, the intervals measured from it are
     * huge, so any shown prediction counts as stale.
     */
    private var lastAnnotationTime = -1.0
    private var clearScreenInterval = ARGuitarConstants.defaultClearScreenInterval
    protected var trackingOverlay: OverlayView? = null
    /**
     * Rotation seen at resume. A later mismatch in updatePastPredictions discards the corner
     * history.
     */
    private var currentUserOrientation: Int? = null

    @Synchronized
    override fun onResume() {
        super.onResume()
        val decorView = window.decorView
        currentUserOrientation = windowManager.defaultDisplay.rotation
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    override fun onDestroy() {
        detector?.close()
        super.onDestroy()
    }

    override fun onPreviewSizeChosen(rotation: Int) {

        // The detector is built on a background thread. Until it is assigned, processImage sees
        // null and releases every frame.
        AsyncTask.execute {
            this.detector = GuitarDetectionController(
                this,  UIUtils.isGpuSupportEnabled(this)
            )
        }

        // One bitmap sized to the preview, refilled on each frame.
        rgbFrameBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888)

        trackingOverlay = findViewById(R.id.tracking_overlay)
        trackingOverlay?.addCallback(
            OverlayView.DrawCallback { canvas ->
                this.drawPredictionInCanvas(canvas)
            }
        )

        screenSize = UIUtils.getLandscapeResolution(this)
    }

    protected open fun drawPredictionInCanvas(canvas: Canvas) {
        val timeIntervalFromLastAnnotation =
            (System.currentTimeMillis() - lastAnnotationTime) / 1000.0

        // A prediction older than clearScreenInterval seconds is wiped; a null prediction draws
        // nothing.
        if(currentPredictedCorners !=null &&
            timeIntervalFromLastAnnotation > clearScreenInterval)
        {
            clearPrediction(canvas)
        }
        else if(currentPredictedCorners != null) {
            drawKeypointsInCanvas(canvas)
        }
    }
    protected open fun clearPrediction(canvas: Canvas?){
        // Emptying the list instead of nulling it makes drawKeypointsInCanvas return early until a
        // new prediction arrives.
        UIUtils.clearCanvas(canvas!!)
        if(currentPredictedCorners!= null)
            currentPredictedCorners?.clear()
    }
    /**
     * Dropping the type makes the next frame start a new type vote, and the fps estimate starts
     * over.
     */
    private fun resetData(){
        currentGuitarType = null
        averageEstimatedFPS = -1.0
    }

    protected fun drawBoundingBoxInCanvas(bbox: BoundingBox, canvas: Canvas) {
        canvas.drawRect(bbox.toRecF(), UIUtils.bboxPaint)
    }

    protected fun drawKeypointsInCanvas(canvas: Canvas) {
        if (currentPredictedCorners!!.size == 0)
            return

        // Slow devices draw corners averaged over the stored history instead of the latest raw
        // set.
        val pointsToDraw =
            if(isDeviceSlow()) getAverageCornerPositions(currentPredictedCorners!!) else currentPredictedCorners!!

        // Requires a decided guitar type. Corners are only set by chord detection, which runs only
        // once a type exists.
        val fingers = ChordPositioner.getNotePositions(currentChord, currentVariant, pointsToDraw,currentGuitarType!!,rightHanded)

        if(fingers != null) {
            var transformedFingers = UIUtils.transformFingerPositionsForDisplay(fingers, screenSize!!)
            // When points are not rotated for this device, they are mirrored horizontally across
            // the screen width.
            if(!UIUtils.shouldRotatePoints(this))
                transformedFingers = UIUtils.mirrorPointsForDisplay(transformedFingers, screenSize!!.width.toFloat())

            for (finger in transformedFingers) {

                val pointA = finger.pointA
                val pointB = finger.pointB

                // A finger with a second point is drawn as a line; otherwise it is a dot.
                if (pointB != null)
                    canvas.drawLine(pointA.x, pointA.y, pointB.x, pointB.y, UIUtils.keypointPaintLineVideo)
                else
                    canvas.drawCircle(
                        pointA.x, pointA.y,
                        UIUtils.getKeyPointSize(),
                        UIUtils.keypointPaint
                    )

                if (pointB != null)
                    canvas.drawLine(pointA.x, pointA.y, pointB.x, pointB.y, UIUtils.keypointPaintLineVideo)
                else
                    canvas.drawCircle(
                        pointA.x, pointA.y,
                        UIUtils.getKeyPointSize(),
                        UIUtils.keypointPaint
                    )
            }
        }
    }
    /**
     * Points start at (0, 0) and serve as accumulators for averaging.
     */
    protected fun createEmptyPointsArray(size: Int) : ArrayList<PointF>
    {
        val pointsArray = ArrayList<PointF>()
        for(i in 0 until size )
            pointsArray.add(PointF())

        return pointsArray
    }

    // Averages each of the four corners over the stored past predictions.
    protected fun getAverageCornerPositions(newPrediction: List<PointF>) : List<PointF>{

        // Each stored corner adds coordinate/count to its slot. For example, with two stored sets
        // whose first corners have x = 10 and x = 20, the result is 5 + 10 = 15.
        val averagedPrediction: ArrayList<PointF> = createEmptyPointsArray(4)
        val predictionCount = pastCornerPredictions.size
        pastCornerPredictions.forEach {
            val prediction = it
            val index = pastCornerPredictions.indexOf(prediction)
            prediction.forEach {
                val corner = it
                val cornerIndex = prediction.indexOf(corner)
                val averagedPoint : PointF = averagedPrediction[cornerIndex]
                averagedPoint.x += corner.x/predictionCount
                averagedPoint.y += corner.y/predictionCount
            }
        }
        return averagedPrediction
    }

    protected fun updatePastPredictions(newPrediction: List<PointF>){

        // Corners found under another rotation do not match the new display, so the history
        // restarts.
        val currentOrientation = windowManager.defaultDisplay.rotation
        if(currentUserOrientation == null || currentUserOrientation != currentOrientation)
        {
            currentUserOrientation = windowManager.defaultDisplay.rotation
            pastCornerPredictions.clear()
        }

        pastCornerPredictions.add(newPrediction)
        // Drops the oldest set. For example, with a limit of 3 and 4 stored sets, index 0 is
        // removed.
        if(pastCornerPredictions.size > predictionCount){
            pastCornerPredictions.removeAt(0)
        }
    }

    override fun processImage() {
        // Redrawing on every frame lets stale marks be cleared even when no detection runs.
        trackingOverlay!!.postInvalidate()

        val detectorReadyToProcessImage = detector?.let {
            detector?.readyToDetect()
        }

        // If a detection is in flight, the detector is missing, or it is not ready, the image is
        // released and the frame is skipped.
        if (shouldWaitToProcessNextImage == true || detectorReadyToProcessImage != true) {
            readyForNextImage()
            return
        }
        shouldWaitToProcessNextImage = true

        // The pixels are copied into the bitmap before readyForNextImage, so the frame's data is
        // held before the image is released.
        rgbFrameBitmap!!.setPixels(getRgbBytes(), 0, previewWidth, 0, 0, previewWidth, previewHeight)
        readyForNextImage()

        if(rgbFrameBitmap !=null && detector != null) {

            if(UIUtils.shouldRotatePoints(this)) {
                val matrix = Matrix()
                // Flips the frame vertically and replaces the reused bitmap with the flipped copy.
                matrix.preScale(1f, -1f)
                rgbFrameBitmap =
                    Bitmap.createBitmap(rgbFrameBitmap!!, 0, 0, rgbFrameBitmap!!.width, rgbFrameBitmap!!.height, matrix, true)
            }

            performDetections(rgbFrameBitmap!!)
        }
        else{
            shouldWaitToProcessNextImage= false
        }
    }

    protected fun performDetections(rgbFrameBitmap: Bitmap){
        if(currentGuitarType == null)
            performGuitarTypeDetection(rgbFrameBitmap)
        else
            performGuitarChordsDetection(rgbFrameBitmap)
    }

    protected fun performGuitarChordsDetection(rgbFrameBitmap: Bitmap){

        val timeIntervalFromLastAnnotation = (System.currentTimeMillis() - lastAnnotationTime) / 1000.0

        // On devices that are not slow, a frame that arrives within one estimated frame period is
        // passed as ignorable. For example, at 10 fps the period is 0.1 s, so a frame 0.05 s after
        // the last annotation is ignored. With no estimate, 1/-1.0 is negative and nothing is
        // ignored.
        val shouldIgnoreFrame =
            if (!isDeviceSlow())
                timeIntervalFromLastAnnotation <= 1.0 / averageEstimatedFPS
            else
                false

        detector!!.detectCoordinates(rgbFrameBitmap,shouldIgnoreFrame, object :
            GuitarDetectionCallBack {

            override fun onDetectionCompleted(prediction: GuitarPrediction?) {
                if (prediction != null &&  prediction.keypoints != null) {

                    // Ignored frames leave the timing statistics untouched.
                    if(!shouldIgnoreFrame) {
                        updateTimeIntervalStatistics()
                    }
                    currentPredictedCorners = ChordPositioner.getCornerPointsForKeypoints(prediction.keypoints!!)
                    updatePastPredictions(currentPredictedCorners!!)
                }
                else {
                    // With no keypoints the marks disappear. Once no annotation has arrived for
                    // clearScreenInterval seconds, the type is dropped so it is detected again.
                    currentPredictedCorners = null
                    val timeIntervalFromLastAnnotation =
                        (System.currentTimeMillis() - lastAnnotationTime) / 1000.0

                    if (timeIntervalFromLastAnnotation > clearScreenInterval)
                        resetData()
                }
                // Frees the pipeline for the next frame, then redraws with the new state.
                shouldWaitToProcessNextImage = false
                trackingOverlay!!.postInvalidate()
            }
        })
    }

    protected fun performGuitarTypeDetection(rgbFrameBitmap: Bitmap){
        detector?.detectGuitarType(rgbFrameBitmap, object :
            GuitarTypeDetectionCallBack {
            override
            fun guitarTypedetectionCompleted(guitarType: GuitarType?, error: Exception?) {

                if(error != null || guitarType == null)
                    abortGuitarTypeDetection()
                else{
                    // Only the first successful type detection opens the vote window; later calls
                    // return early and just add votes.
                    startGuitarClassificationTimer()
                    val success = pastClassifications?.add(guitarType)
                    // A null result means there was no vote list to add to, which is handled like
                    // a failed detection.
                    if(success == null)
                        abortGuitarTypeDetection()
                }
                shouldWaitToProcessNextImage = false
            }
        })
    }

    private fun abortGuitarTypeDetection() {

        // The timer is cancelled, so the dropped votes are never counted.
        if(guitarClassificationTimer != null){
            guitarClassificationTimer?.cancel()
            guitarClassificationTimer = null
        }
        pastClassifications = null

        val warningLayout = findViewById<View>(R.id.warning_dialog)
        // The warning dialog is requested only when the warning layout is not already visible.
        if(warningLayout.visibility != View.VISIBLE)
            showNoLoogDialog()
    }

    private fun startGuitarClassificationTimer(){
        if(currentGuitarType != null) return

        if(guitarClassificationTimer != null ||
            pastClassifications != null){
            return
        }
        else {
            showClassificationDialog()
            pastClassifications = ArrayList()
            guitarClassificationTimer = Timer()
            // A one-shot task fires after the interval on the timer's thread, so
            // processGuitarClassifications moves the tally to the UI thread.
            guitarClassificationTimer?.schedule(
                object : TimerTask() {
                    override fun run() {
                        processGuitarClassifications()
                    }
                }, getClassificationInterval())
        }
    }

    private fun getClassificationInterval(): Long {
        return if(isDeviceSlow())
            // Slow devices get a 3000 ms window instead of 1500 ms, so they can collect more
            // votes.
            1500L*2
        else
            1500L
    }

    private fun processGuitarClassifications() {
        runOnUiThread {

            val countOfAllClassifications = pastClassifications?.size ?: 0
            val countOfThreeClassifications = pastClassifications?.count {
                    it == GuitarType.ThreeStrings
                } ?: 0

            // A strict majority is needed for ThreeStrings. For example, 3 of 5 votes gives 3 > 2,
            // while a tie or an empty list gives SixStrings.
            currentGuitarType = if(countOfThreeClassifications > countOfAllClassifications - countOfThreeClassifications)
                GuitarType.ThreeStrings
            else
                GuitarType.SixStrings

            guitarClassificationTimer?.cancel()
            guitarClassificationTimer = null
            pastClassifications = null
            shouldWaitToProcessNextImage = false
        }
    }

    /**
     * Empty hooks for subclasses to show their dialogs.
     */
    open protected fun showClassificationDialog(){}

    open protected fun showNoLoogDialog(){}

    open fun updateTimeIntervalStatistics(){
        val timestamp = System.currentTimeMillis().toDouble()
        // The first annotation only starts the clock: no interval ends with it.
        if (lastAnnotationTime == -1.0) { lastAnnotationTime = timestamp; return }
        val timeInterval = (timestamp-lastAnnotationTime)/ 1000.0
        lastAnnotationTime = timestamp
        val instantaneousFps = 1.0/timeInterval
        // Off slow devices the average is 70% new instantaneous fps and 30% old; slow devices take
        // the instantaneous value alone. The first sample seeds the average.
        averageEstimatedFPS = if(!isDeviceSlow()){if (averageEstimatedFPS == -1.0)
        {instantaneousFps} else {instantaneousFps*0.7+
                averageEstimatedFPS*0.3}}
        else
        {instantaneousFps}


        // we change the interval for clearing the screen if the prediction interval is higher than
        // the minimum cleaning interval

        clearScreenInterval = if (timeInterval > ARGuitarConstants.defaultClearScreenInterval)
            min(
                (timeInterval * 3),
                10.0
            ).toFloat() else  ARGuitarConstants.defaultClearScreenInterval

        // At 10 fps, round(3.33) = 3 sets are kept. At 30 fps, 10 is capped to 6. At 1 fps,
        // round(0.33) = 0 is raised to 1.
        predictionCount = min(max(1L,
            Math.round(averageEstimatedFPS/3))  , 6L).toInt()

        // The history is trimmed right away so a smaller limit applies before the next prediction
        // is added.
        val difference = pastCornerPredictions.size - predictionCount
        if(difference > 0){
            for(i in 0 until difference){
                pastCornerPredictions.removeAt(0)
            }
        }
    }

    protected fun isDeviceSlow(): Boolean{
        // Slow means a positive estimate under 2 fps. The -1.0 "no estimate" value never counts as
        // slow.
        return averageEstimatedFPS > 0 && averageEstimatedFPS < 2
    }

    open protected  fun readyToDraw() : Boolean {
        // Drawing is allowed only after the guitar type has been decided.
        return  currentGuitarType != null
    }
}
