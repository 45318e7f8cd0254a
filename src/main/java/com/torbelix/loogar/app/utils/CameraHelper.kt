/*
 * Returns the id of the first camera whose characteristics report a front-facing lens, exiting
 * early from inside the apply block. If none is found, it falls back to the first listed id.
 */
package com.torbelix.loogar.app.utils

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata

object CameraHelper {
    fun getFrontCameraId(manager: CameraManager): String {
        manager.cameraIdList.forEach {
            manager.getCameraCharacteristics(it).apply {
                if (get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT) {
                    return it
                }
            }
        }
        // On an empty camera id list, this index access throws.
        return manager.cameraIdList.get(0)
    }
}
