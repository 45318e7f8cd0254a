/*
 * Runs a TFLite detector over a bitmap and reports at most one guitar-head box. The image is
 * packed into imgData, and the interpreter writes into two preallocated output tensors of 10x10
 * and 20x20 cells. The coarse grid is decoded first, and the fine grid only when the coarse one
 * yields nothing. Candidates go through MLUtils.nonMaxSuppression, then the callback fires on the
 * calling thread. The output buffers are fields, so each call overwrites the previous results.
 */
package com.torbelix.loogar.app.logic

import android.content.res.AssetManager
import android.graphics.Bitmap

import com.torbelix.loogar.app.utils.BenchmarkHelper

import kotlin.math.exp
import kotlin.math.max

class ObjectDetectionManager @Throws(Exception::class) constructor(assetManager: AssetManager, gpuSupport: Boolean):
    TFLiteManagerBase<GuitarHeadPrediction>(assetManager, "detect.tflite", 320, false, gpuSupport)  {

    private val MAX_BOUNDING_BOXES = 1
    private val NUM_BOXES_PER_BLOCK = 3
    private val CONFIDENCE_THRESHOLD = 0.5f

    private val ANCHORS_10 = doubleArrayOf(85.0, 86.0, 135.0, 169.0, 344.0, 319.0)
    private val ANCHORS_20 = doubleArrayOf(23.0, 27.0, 45.0, 58.0, 10.0, 14.0)

    /**
     * Each cell holds 18 floats: three anchor boxes of six values each.
     */
    private val output1 = Array(1) { Array(10) { Array(10) { FloatArray(18) } } }
    private val output2 = Array(1) { Array(20) { Array(20) { FloatArray(18) } } }

    private val outputs = mapOf(0 to output1, 1 to output2)

    fun runDetection(bitmap: Bitmap, callBack: ObjectDetectionCallBack) {

        prepareImageData(bitmap)
        BenchmarkHelper.logTimeStamp("--2) image to byte pixel:")

        tfLite.runForMultipleInputsOutputs(arrayOf(imgData), outputs)
        BenchmarkHelper.logTimeStamp("--3) detection time")

        var boxes: List<GuitarHeadPrediction>? = null

        if (outputs.containsKey(0)) {
            val tensor = outputs[0]!!
            boxes = computeBoundingBoxes(tensor[0], ANCHORS_10, 10)
        }

        // The 20x20 grid is decoded only when the 10x10 grid found no box above the confidence
        // threshold.
        if (boxes != null && boxes.size == 0 && outputs.containsKey(1)) {
            val tensor = outputs[1]!!
            boxes = computeBoundingBoxes(tensor[0], ANCHORS_20, 20)
        }

        BenchmarkHelper.logTimeStamp("--4) yolo parse")

        callBack.detectionCompleted(boxes)
    }

    private fun computeBoundingBoxes(features: Array<Array<FloatArray>>, anchors: DoubleArray, gridSize: Int): List<GuitarHeadPrediction>{
        val boxes = ArrayList<GuitarHeadPrediction>()

        // Integer division of inputSize by the grid size; with an input of 320 a block is 32 px on
        // the 10 grid and 16 px on the 20 grid.
        val blockWidth = (inputSize / gridSize)
        val blockHeight = (inputSize / gridSize)

        for (y in 0 until gridSize) {
            for (x in 0 until gridSize) {
                for (b in 0 until NUM_BOXES_PER_BLOCK) {

                    // Each box takes 6 values: x, y, w, h, confidence, class
                    val offset = 6 * b
                    val resultConfidence = features[y][x][offset + 4]
                    val confidence = MLUtils.sigmoid(resultConfidence)

                    // The sigmoid exceeds 0.5 only for a positive raw score, so this keeps only
                    // logits above 0.
                    if (confidence > CONFIDENCE_THRESHOLD) {
                        val xPos = features[y][x][offset]
                        val yPos = features[y][x][offset + 1]
                        val w = features[y][x][offset + 2]
                        val h = features[y][x][offset + 3]

                        val anchorW = anchors[b * 2]
                        val anchorH = anchors[b * 2 + 1]
                        val xPosFixedGrid = (x + MLUtils.sigmoid(xPos))
                        val yPosFixedGrid = (y + MLUtils.sigmoid(yPos))

                        val width = exp(w.toDouble()) * anchorW
                        val height = exp(h.toDouble()) * anchorH

                        // Converts the cell-relative centre to a top-left corner. For example,
                        // cell x = 3 with sigmoid 0.5 and 32 px blocks gives centre 112, and
                        // anchor width 85 with w = 0 gives left 112 - 42.5 = 69.5.
                        val xPosFixedImage = xPosFixedGrid * blockWidth - width / 2
                        val yPosFixedImage = yPosFixedGrid * blockHeight - height / 2

                        // Only the corner is clamped at 0; width and height are kept, so a box can
                        // reach past the image edge.
                        val rect = BoundingBox(max(0f, xPosFixedImage.toFloat()), max(0f, yPosFixedImage.toFloat()), width.toFloat(), height.toFloat())

                        boxes.add(GuitarHeadPrediction(rect, confidence))
                    }
                }
            }
        }

        // The confidence threshold also serves as the IoU limit, and MAX_BOUNDING_BOXES keeps a
        // single box.
        return MLUtils.nonMaxSuppression(boxes, MAX_BOUNDING_BOXES, CONFIDENCE_THRESHOLD)
    }

}
