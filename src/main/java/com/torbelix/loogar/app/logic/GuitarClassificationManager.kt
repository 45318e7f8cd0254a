/*
 * Classifies a bitmap as a three- or six-string guitar using a two-output model. It reports either
 * the type or a null-bitmap error through the callback, always exactly once per call.
 */
package com.torbelix.loogar.app.logic

import android.content.res.AssetManager
import android.graphics.Bitmap

class GuitarClassificationManager(
    assetsManager: AssetManager,
    gpuSupport: Boolean
) : TFLiteManagerBase<GuitarType>(assetsManager,"guitar_classifier.tflite", 128, false, gpuSupport) {

    private var output: Array<FloatArray> = Array(1) { FloatArray(2) }

    fun runDetection(bitmap: Bitmap?, callBack: GuitarTypeDetectionCallBack)  {
        if (bitmap != null) {
            prepareImageData(bitmap)
            tfLite.run(imgData, output);
            // Index 0 wins only when it is strictly greater, so a tie reports SixStrings.
            val type = if(output[0][0] > output[0][1]) GuitarType.ThreeStrings else GuitarType.SixStrings
            callBack.guitarTypedetectionCompleted(type, null)
        }
        else{
            callBack.guitarTypedetectionCompleted(null, Exception("Bitmap null"))
        }
    }
}
