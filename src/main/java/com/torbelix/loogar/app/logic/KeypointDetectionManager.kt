/*
 * Runs a keypoint model on a bitmap and passes the predicted points to a callback. runDetection
 * turns the bitmap into a one-channel float tensor and runs the interpreter into a 16-float
 * buffer. It then splits that buffer, in order, into eight points.
 */
package com.torbelix.loogar.app.logic

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import com.torbelix.loogar.app.utils.BenchmarkHelper

class KeypointDetectionManager(
    assetsManager: AssetManager,
    gpuSupport: Boolean
) : TFLiteManagerBase<PointF>(assetsManager,"final_trained_model_keypoints.tflite", 128, true, gpuSupport) {

    private var output: Array<FloatArray> = Array(1) { FloatArray(16) }

    fun runDetection(bitmap: Bitmap?, callBack: KeypointDetectionCallBack) {
        // A null bitmap throws here instead of reaching the callback.
        if(bitmap==null)
            throw NullPointerException()

        val newData = prepareImageDataForKeypoints(bitmap)
        BenchmarkHelper.logTimeStamp("--6) image to byte pixel (2)")
        tfLite.run(newData, output);
        BenchmarkHelper.logTimeStamp("--7) detection time 2nd model ")
        // The model output is a flat list of x, y pairs
        val keypoints = ArrayList<PointF>()
        // With 16 outputs, i runs 0, 2, …, 14, giving eight points from index pairs (0,1) through
        // (14,15).
        for (i in 0..(output[0].size -2) step 2){
            keypoints.add(PointF(output[0][i], output[0][i+1]))
        }
        callBack.detectionCompleted(keypoints)
    }

    private fun prepareImageDataForKeypoints(bitmap: Bitmap): Array<Array<Array<FloatArray>>> {
        val newData = Array(1) {
            Array(inputSize){
                Array(inputSize){
                    FloatArray(1)
                }
            }
        }
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

        for (x in 0 until inputSize) {
            for (y in 0 until inputSize) {
                // Reads only the top-left inputSize square in row-major order, so the bitmap must
                // be at least that wide and tall.
                val pixelIndex = y * bitmap.width + x
                val pixel = pixels[pixelIndex]
                // Keeps only the red channel, scaled from 0..255 to 0..1.
                newData[0][y][x][0] = Color.red(pixel) / 255f
            }
        }
        return newData
    }
}
