/*
 * Runs a two-stage guitar-head pipeline on a private background looper and hands each result back
 * on the main thread. A camera bitmap is letterboxed into the square object-detector input, and
 * the first detected head box is cropped to a gray square and fed either to a guitar-type
 * classifier or to a keypoint model. Keypoints are mapped from the model's [-1, 1] output to crop
 * pixels, then into detector space, then multiplied up to original-bitmap coordinates. The models
 * are built by a task queued at construction, so detection calls depend on that task having run,
 * and the last head found is kept for the skip path of detectCoordinates.
 */
package com.torbelix.loogar.app.logic

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.os.Handler
import android.os.HandlerThread
import android.util.Size

import com.torbelix.loogar.app.utils.ARGuitarConstants
import com.torbelix.loogar.app.utils.BenchmarkHelper
import com.torbelix.loogar.app.utils.UIUtils

import kotlin.math.max

/**
 * gpuSupport is only passed on to the three model managers.
 */
class GuitarDetectionController(val context: Context, gpuSupport:Boolean) {

    /**
     * Single worker thread; it is started inside backgroundHandler's lazy initializer, not here.
     */
    private  val detectorThread: HandlerThread = HandlerThread("BackgroundThread")
    /**
     * The init block reads this first, so the thread starts during construction and every posted
     * task runs one at a time in posting order.
     */
    private val backgroundHandler: Handler by lazy {
        detectorThread.start()
        Handler(detectorThread.looper)

    }
    /**
     * Every result is posted through this handler, so callbacks reach the caller on the main
     * thread.
     */
    private val uiHandler: Handler = Handler(context.mainLooper)
    private var guitarClassificator: GuitarClassificationManager? = null
    /**
     * These stay null until the init task runs; later code dereferences them with !!, which throws
     * if called earlier.
     */
    private var objectDetector: ObjectDetectionManager? = null
    private var keypointDetector: KeypointDetectionManager? = null
    /**
     * Set by both detectCoordinates variants when a head is found and never cleared, so the skip
     * path keeps reusing the last box found.
     */
    private var lastGuitarHeadPrediction:GuitarHeadPrediction? = null



    /**
     * Model construction is queued rather than done inline, so the constructor returns before the
     * model assets are loaded.
     */
    init {
        backgroundHandler.post {
            guitarClassificator = GuitarClassificationManager(context.assets,gpuSupport)
            objectDetector = ObjectDetectionManager(context.assets,gpuSupport)
            keypointDetector = KeypointDetectionManager(context.assets,gpuSupport)
        }

    }

    /**
     * Crops the head from the letterboxed detector image rather than from the original bitmap.
     */
    fun detectGuitarType(inputBitamp: Bitmap,callback: GuitarTypeDetectionCallBack) {
        backgroundHandler.post {
            val bitmap = preprocessGutarHeadImage(
                inputBitamp,
                guitarImageInputSize
            )
            // If the detector is still null, the safe call skips the whole chain and the callback
            // is never invoked.
            objectDetector?.runDetection(bitmap, object :ObjectDetectionCallBack{
                override fun detectionCompleted(
                    predictionResult: List<GuitarHeadPrediction>?
                ) {
                    if(!predictionResult.isNullOrEmpty()){
                        // Only the first prediction is used; any further boxes are ignored.
                        val prediction = predictionResult.first()
                        val box = prediction.bbox
                        // Widened in detector space; cropImage then clips its right and bottom
                        // edges and writes the result back into this same box.
                        box.expand(ARGuitarConstants.BBOX_CLASSIFICATION_MULTIPLIER)
                        // The bitmap on the right still means the letterboxed image, because the
                        // new val is not in scope inside its own initializer.
                        val bitmap = this@GuitarDetectionController.cropImage(
                            image = bitmap,
                            box = box,
                            grayScale = true,
                            finalScaleSize = guitarClassificator!!.inputSize
                        )
                        guitarClassificator!!.runDetection(bitmap, object :GuitarTypeDetectionCallBack{
                            override fun guitarTypedetectionCompleted(
                                guitarType: GuitarType?,
                                error: Exception?
                            ) {
                                this@GuitarDetectionController.uiHandler.post {
                                    callback.guitarTypedetectionCompleted(guitarType,error)

                                }
                            }
                        } )
                    }else{
                        // No head found is reported as a null type with a null error.
                        this@GuitarDetectionController.uiHandler.post {
                            callback.guitarTypedetectionCompleted(null,null)

                        }
                    }
                }
            })
        }
    }

    /**
     * Gets keypoints from a fresh detection, or, when skipBoundingBox is set and a previous head
     * exists, from the stored box without rerunning the detector.
     */
    fun detectCoordinates(inputBitamp: Bitmap, skipBoundingBox:Boolean,  completion: GuitarDetectionCallBack){
        backgroundHandler.post {

            // Ratio of the original's longer side to the square detector input, e.g. 1920x1080
            // with a 320 input gives 6; it equals the shrink factor of preprocessGutarHeadImage.
            val scaleFactor =
                max(inputBitamp.width.toFloat(), inputBitamp.height.toFloat()) / objectDetector!!.inputSize

            // The first detection(bounding box) is present from before
            if(skipBoundingBox && lastGuitarHeadPrediction != null){
                // The stored box is read as detector-space coordinates of this new frame and
                // scaled with this frame's factor.
                processBoundingBox(inputBitamp, scaleFactor, lastGuitarHeadPrediction!!.bbox, completion)
            }else{
                // Benchmark timings are reset only on the path that runs the detector.
                BenchmarkHelper.reset()
                val bitmap = preprocessGutarHeadImage(
                    inputBitamp,
                    guitarImageInputSize
                )
                BenchmarkHelper.logTimeStamp("1) prepare image for detection")

                objectDetector?.runDetection(bitmap, object :ObjectDetectionCallBack{
                    override fun detectionCompleted(
                        predictionResult: List<GuitarHeadPrediction>?
                    ) {
                        if(!predictionResult.isNullOrEmpty()){
                            lastGuitarHeadPrediction = predictionResult.first()

                            processBoundingBox(inputBitamp, scaleFactor, predictionResult.first().bbox, completion)
                        }else{
                            this@GuitarDetectionController.uiHandler.post {
                                completion.onDetectionCompleted(null)

                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Second stage for the skip-capable overload: predictedBoundingBox must be in detector-image
     * space and inputImagescaleFactor must be the original-to-detector ratio.
     */
    private fun processBoundingBox (
        inputBitamp: Bitmap,
        inputImagescaleFactor: Float,
        predictedBoundingBox: BoundingBox,
        completion: GuitarDetectionCallBack
    ) {
        // 5) prepare image for 2nd model
        // scaleUp is assumed to return a new box. The original detector-space box is still needed
        // as the keypoint offset afterwards.
        val transformedForInputBbox = predictedBoundingBox.scaleUp(inputImagescaleFactor)// Find the right coordinates on the original bitmap
        // Cut from the full-resolution original, turned gray and resized to the keypoint model's
        // square input.
        val finalKeypointInputImage = cropImage(
            inputBitamp,
            transformedForInputBbox,
            true,
            keypointDetector!!.inputSize
        )
        // The crop's square side, from the box as cropImage clipped it, back in detector space
        val scaleFactor =
            max(
                transformedForInputBbox.width,
                transformedForInputBbox.height
            ) / inputImagescaleFactor / keypointDetector!!.inputSize // crop actual image first, then scale down

        BenchmarkHelper.logTimeStamp("--5) prepare image for 2nd model")

        // 6) Run Detection for keypoints
        keypointDetector!!.runDetection(finalKeypointInputImage, object : KeypointDetectionCallBack {
            // Example: a clipped 300x480 box, factor 6 and a 256 keypoint input give scaleFactor
            // 0.3125, so a keypoint at (128, 64) becomes (40, 20) plus the box origin.
            override fun detectionCompleted(keypoints: List<PointF>) {


                // 7) Get the keypoints
                val resultKeyPoints = getAbsouluteCoordinatesForKeypoints(keypoints).map {
                    // Keypoints come out in keypoint-input pixels. Multiplying by (longer side of
                    // the cropped box / keypoint input size) brings them back to the box's scale, and adding the
                    // box origin places them in detector-image space.
                    // convertResultToInputCoordinates then scales them up to the original bitmap.
                    PointF(it.x * scaleFactor + predictedBoundingBox.x, it.y * scaleFactor + predictedBoundingBox.y)
                }

                // The detector-space box is passed and is scaled to the original bitmap together
                // with the keypoints.
                val prediction = convertResultToInputCoordinates(predictedBoundingBox, resultKeyPoints, Size(inputBitamp.width, inputBitamp.height))
                uiHandler.post {
                    completion.onDetectionCompleted(prediction)
                }

            }
        })
    }

    /**
     * Same flow as the skip-capable overload with skipping off, written inline; it still stores
     * the head so a later skip call can reuse it.
     */
    fun detectCoordinates(inputBitamp: Bitmap, completion: GuitarDetectionCallBack){
        backgroundHandler.post {
            // Stays null when no head is found, and that null is what the callback receives.
            var finalPrediction:GuitarPrediction? =  null
            BenchmarkHelper.reset()
            val bitmap = preprocessGutarHeadImage(
                inputBitamp,
                guitarImageInputSize
            )
            BenchmarkHelper.logTimeStamp("1) prepare image for detection")

            val scaleFactor =
                max(inputBitamp.width.toFloat(), inputBitamp.height.toFloat()) / objectDetector!!.inputSize

            objectDetector?.runDetection(bitmap, object :ObjectDetectionCallBack{
                override fun detectionCompleted(
                    predictionResult: List<GuitarHeadPrediction>?
                ) {
                    if(!predictionResult.isNullOrEmpty()){

                        // 5) prepare image for 2nd model
                        val headBox = predictionResult.first().bbox
                        lastGuitarHeadPrediction = predictionResult.first()
                        val transformedForInputBbox = predictionResult.first().bbox.scaleUp(scaleFactor)// Find the right coordinates on the original bitmap
                        // cropImage clips transformedForInputBbox in place, so the size read next
                        // is the clipped one.
                        val finalKeypointInputImage = cropImage(
                            inputBitamp,
                            transformedForInputBbox,
                            true,
                            keypointDetector!!.inputSize
                        )
                        // Detector pixels per keypoint-input pixel, computed the same way as in
                        // processBoundingBox.
                        val scaleFactorForKeypointInputImage =
                            max(
                                transformedForInputBbox.width,
                                transformedForInputBbox.height
                            ) / scaleFactor / keypointDetector!!.inputSize // crop actual image first, then scale down

                        BenchmarkHelper.logTimeStamp("--5) prepare image for 2nd model")

                        // 6) Run Detection for keypoints
                        keypointDetector!!.runDetection(finalKeypointInputImage, object : KeypointDetectionCallBack {
                            override fun detectionCompleted(keypoints: List<PointF>) {


                                // 7) Get the keypoints
                                val resultKeyPoints = getAbsouluteCoordinatesForKeypoints(keypoints).map {
                                    // Keypoint pixels to detector space: scale first, then offset
                                    // by the head box origin.
                                    PointF(it.x * scaleFactorForKeypointInputImage + headBox.x, it.y * scaleFactorForKeypointInputImage + headBox.y)
                                }


                                // Box and points are then multiplied by one shared factor into
                                // original-bitmap coordinates.
                                finalPrediction = convertResultToInputCoordinates(headBox, resultKeyPoints, Size(inputBitamp.width, inputBitamp.height))
                                uiHandler.post {
                                    completion.onDetectionCompleted(finalPrediction)
                                }


                            }
                        })

                    }else{
                        this@GuitarDetectionController.uiHandler.post {
                            completion.onDetectionCompleted(finalPrediction)

                        }
                    }
                }
            })
        }
    }

    /**
     * The factor equals the letterbox shrink; the image was drawn at the top-left with no offset,
     * so multiplying alone maps detector coordinates back. Null keypoints stay null.
     */
    private fun convertResultToInputCoordinates(box: BoundingBox, keypoints: List<PointF>?, originalSize: Size): GuitarPrediction {

        val scaleFactor =  max(
            originalSize.width.toFloat() / guitarImageInputSize.width,
            originalSize.height.toFloat() / guitarImageInputSize.height,
        )

        return GuitarPrediction(
            box.scaleUp(scaleFactor),
            keypoints?.map {
                PointF(
                    it.x * scaleFactor,
                    it.y * scaleFactor,
                )
            },
        )
    }

    /**
     * Fits the source inside the square detector input without distortion, draws it at the
     * top-left and leaves the rest black.
     */
    private fun preprocessGutarHeadImage(sourceBitmap: Bitmap, inputSize:Size):Bitmap{

        // The larger ratio is taken so both sides fit; it reads guitarImageInputSize rather than
        // inputSize, and every caller passes that same size.
        val scaleFactor =  max(
            sourceBitmap.width.toFloat() / guitarImageInputSize.width,
            sourceBitmap.height.toFloat() / guitarImageInputSize.height,
        )

        // Example: 1920x1080 into 320x320 gives factor 6 and a 320x180 image, leaving rows 180 to
        // 319 black; sizes are truncated to whole pixels.
        val scaleSize = Pair(
            (sourceBitmap.width / scaleFactor).toInt(),
            (sourceBitmap.height / scaleFactor).toInt(),
        )
        val resizedBitmap: Bitmap = Bitmap.createScaledBitmap(sourceBitmap, scaleSize.first, scaleSize.second, true)
        // Create a new Bitmap of the input size with the same config as the original Bitmap
        val newBitmap = Bitmap.createBitmap(inputSize.width, inputSize.height, sourceBitmap.config)
        val canvas = Canvas(newBitmap)
        // Fill the Canvas with black color
        canvas.drawColor(Color.parseColor("#000000"))

        // Draw the resized bitmap over the black background
        canvas.drawBitmap(resizedBitmap, null, Rect(0, 0, resizedBitmap.width, resizedBitmap.height), null)

        return newBitmap
    }


    /**
     * Square size taken from the object detector's input side; reading it before the detector
     * exists throws.
     */
    private val guitarImageInputSize:Size
        get() {
            return Size(objectDetector!!.inputSize, objectDetector!!.inputSize)
        }

    // Maps keypoints from the [-1, 1] range to pixel coordinates of the keypoint model input
    private fun getAbsouluteCoordinatesForKeypoints(
        keypoints: List<PointF>
    ):List<PointF>{
        // Example with a 256 input: x = -1 maps to 0, 0 to 128, 0.5 to 192 and 1 to 256.
        return keypoints.map {

            PointF(
                ((it.x + 1) * keypointDetector!!.inputSize) / 2,
                ((it.y + 1 ) * keypointDetector!!.inputSize)/ 2
            )
        }
    }



    /**
     * Square, optionally gray crop of box, resized to finalScaleSize on each side; the box passed
     * in is modified, with width and height cut back where they pass the right or bottom edge.
     */
    private fun cropImage(image: Bitmap,  box: BoundingBox, grayScale:Boolean, finalScaleSize:Int): Bitmap {

        // Example: an image width of 1920 and a maxX of 2100 cut the width by 180; the left and
        // top edges are not clipped here.
        if (box.maxX() > image.width) {
            box.width -= (box.maxX() - image.width)
        }

        if (box.maxY() > image.height) {
            box.height -= (box.maxY() - image.height)
        }

        // A non-square box leaves a black strip beside its shorter side, since the region is drawn
        // at the top-left.
        val newImageSize = max(box.width, box.height).toInt() // Find the max side and get square image with that size

        val newBitmap = Bitmap.createBitmap(newImageSize, newImageSize, image.config)
        val canvas = Canvas(newBitmap)
        // Source region in image pixels, truncated to whole pixels.
        val imageRect = Rect(
            box.x.toInt(),
            box.y.toInt(),
            box.maxX().toInt(),
            box.maxY().toInt()
        )

        // Destination at the top-left with the box's own size, so the region is copied without
        // scaling.
        val boxRect = Rect(
            0, 0, box.width.toInt(), box.height.toInt()
        )
        val paint = Paint()
        if(grayScale){
            val cm = ColorMatrix()
            // Saturation 0 turns colours into gray values while the bitmap keeps its colour
            // config.
            cm.setSaturation(0f)

            paint.setColorFilter(ColorMatrixColorFilter(cm))
        }

        // Cleared to black first, so the area outside the drawn region matches the letterbox
        // padding.
        canvas.drawColor(Color.parseColor("#000000"))
        canvas.drawBitmap(image, imageRect, boxRect, paint)

        return UIUtils.scale(newBitmap, finalScaleSize, finalScaleSize)
    }

    /**
     * Both detectors are set by the task posted in init, so this is false until that task has
     * built them; close does not reset them.
     */
    fun readyToDetect(): Boolean {
        return objectDetector != null && keypointDetector != null
    }

    /**
     * Closes the models and ends the background thread once the work already posted to it is done.
     */
    fun close() {
        backgroundHandler.post {
            guitarClassificator?.close()
            objectDetector?.close()
            keypointDetector?.close()
            // quitSafely lets the looper finish messages already due and then stops it; tasks
            // posted after this are not run.
            detectorThread.quitSafely()
        }
    }
}
