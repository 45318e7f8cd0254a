package com.torbelix.loogar.app.views.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.Image
import android.media.ImageReader
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.velnofen.android.R
import com.torbelix.loogar.app.utils.ARGuitarConstants
import com.torbelix.loogar.app.utils.CameraHelper

import kotlin.math.max

/**
 * Camera screen base: shows the camera2 preview and hands each YUV frame, converted to ARGB, to
 * processImage on the camera thread. Without a camera device, feedFrame supplies the frames.
 */
open class CameraActivity : AppCompatActivity(), ImageReader.OnImageAvailableListener {

    protected var previewWidth = 0
    protected var previewHeight = 0
    private var rgbBytes: IntArray? = null
    // Set while a frame is being processed; frames arriving meanwhile are dropped.
    private var isProcessingFrame = false
    private var permissionAsked = false

    private var cameraThread: HandlerThread? = null
    private var cameraHandler: Handler? = null
    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null
    private val textureView by lazy { findViewById<TextureView>(R.id.texture) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        cameraFragmentLoaded()
    }

    override fun onResume() {
        super.onResume()
        cameraThread = HandlerThread("CameraThread").also { it.start() }
        cameraHandler = Handler(cameraThread!!.looper)
        if (textureView.isAvailable) {
            openCamera()
        } else {
            textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) = openCamera()
                override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}
                override fun onSurfaceTextureDestroyed(texture: SurfaceTexture) = true
                override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
            }
        }
    }

    override fun onPause() {
        captureSession?.close()
        captureSession = null
        cameraDevice?.close()
        cameraDevice = null
        imageReader?.close()
        imageReader = null
        cameraThread?.quitSafely()
        cameraThread = null
        super.onPause()
    }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        val manager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // No camera device (as under the host): frames come from feedFrame instead.
        if (manager.cameraIdList.isEmpty() || cameraDevice != null) return
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asked once; onResume runs again after the answer and opens the camera if granted.
            if (!permissionAsked) ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
            permissionAsked = true
            return
        }
        val cameraId = CameraHelper.getFrontCameraId(manager)
        val characteristics = manager.getCameraCharacteristics(cameraId)
        val sizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
            .getOutputSizes(ImageFormat.YUV_420_888)
        val desired = ARGuitarConstants.DESIRED_PREVIEW_SIZE
        // The smallest size that still covers the desired preview size.
        val size = sizes.filter { it.width >= desired.width && it.height >= desired.height }
            .minByOrNull { it.width * it.height } ?: sizes[0]
        setPreviewSize(size.width, size.height, characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0)

        configureTransform()
        textureView.surfaceTexture!!.setDefaultBufferSize(previewWidth, previewHeight)
        val previewSurface = Surface(textureView.surfaceTexture)
        val reader = ImageReader.newInstance(previewWidth, previewHeight, ImageFormat.YUV_420_888, 2)
        reader.setOnImageAvailableListener(this, cameraHandler)
        imageReader = reader

        manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                cameraDevice = camera
                @Suppress("DEPRECATION")
                camera.createCaptureSession(listOf(previewSurface, reader.surface),
                    object : CameraCaptureSession.StateCallback() {
                        override fun onConfigured(session: CameraCaptureSession) {
                            if (cameraDevice == null) return
                            captureSession = session
                            val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                            request.addTarget(previewSurface)
                            request.addTarget(reader.surface)
                            session.setRepeatingRequest(request.build(), null, cameraHandler)
                        }
                        override fun onConfigureFailed(session: CameraCaptureSession) {}
                    }, cameraHandler)
            }
            override fun onDisconnected(camera: CameraDevice) {
                camera.close()
                cameraDevice = null
            }
            override fun onError(camera: CameraDevice, error: Int) = onDisconnected(camera)
        }, cameraHandler)
    }

    // Turns the preview upright for the display rotation, fills the view keeping the frame's
    // aspect ratio (the overflow cropped equally on both sides, as UIUtils.transformPoint expects)
    // and mirrors it, as the overlay mirrors the points.
    private fun configureTransform() {
        val rotation = windowManager.defaultDisplay.rotation
        val viewRect = RectF(0f, 0f, textureView.width.toFloat(), textureView.height.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        val matrix = Matrix()
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            val bufferRect = RectF(0f, 0f, previewHeight.toFloat(), previewWidth.toFloat())
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
            val scale = max(viewRect.height() / previewHeight, viewRect.width() / previewWidth)
            matrix.postScale(scale, scale, centerX, centerY)
            matrix.postRotate(90f * (rotation - 2), centerX, centerY)
        }
        matrix.postScale(-1f, 1f, centerX, centerY)
        textureView.setTransform(matrix)
    }

    // The first size chosen stays for the activity's life, so the callbacks are set up once.
    private fun setPreviewSize(width: Int, height: Int, rotation: Int) {
        if (rgbBytes != null) return
        previewWidth = width
        previewHeight = height
        rgbBytes = IntArray(width * height)
        onPreviewSizeChosen(rotation)
    }

    override fun onImageAvailable(reader: ImageReader) {
        val image = reader.acquireLatestImage() ?: return
        if (isProcessingFrame || rgbBytes == null) {
            image.close()
            return
        }
        isProcessingFrame = true
        convertYuvToArgb(image, rgbBytes!!)
        image.close()
        processImage()
    }

    /**
     * Takes one frame from a bitmap where there is no camera device: it is scaled to the preview
     * size the camera would deliver and goes through processImage like a camera frame. Call it on
     * the main thread, once per frame.
     */
    fun feedFrame(bitmap: Bitmap) {
        val desired = ARGuitarConstants.DESIRED_PREVIEW_SIZE
        setPreviewSize(desired.width, desired.height, 0)
        if (isProcessingFrame) return
        isProcessingFrame = true
        val frame = Bitmap.createScaledBitmap(bitmap, previewWidth, previewHeight, true)
        frame.getPixels(rgbBytes!!, 0, previewWidth, 0, 0, previewWidth, previewHeight)
        // The frame is shown in place of the camera preview, mirrored like it (layout).
        textureView.visibility = View.GONE
        findViewById<ImageView>(R.id.frame).apply { visibility = View.VISIBLE; setImageBitmap(frame) }
        processImage()
    }

    // BT.601 YUV to ARGB; U and V share one row and pixel stride, one sample per 2x2 pixels.
    private fun convertYuvToArgb(image: Image, out: IntArray) {
        val (yPlane, uPlane, vPlane) = image.planes
        val yBuffer = yPlane.buffer
        val uBuffer = uPlane.buffer
        val vBuffer = vPlane.buffer
        for (row in 0 until previewHeight) {
            for (col in 0 until previewWidth) {
                val uvIndex = (row / 2) * uPlane.rowStride + (col / 2) * uPlane.pixelStride
                val y = 1.164f * ((yBuffer.get(row * yPlane.rowStride + col).toInt() and 0xff) - 16)
                val u = (uBuffer.get(uvIndex).toInt() and 0xff) - 128
                val v = (vBuffer.get(uvIndex).toInt() and 0xff) - 128
                val r = (y + 1.596f * v).toInt().coerceIn(0, 255)
                val g = (y - 0.813f * v - 0.391f * u).toInt().coerceIn(0, 255)
                val b = (y + 2.018f * u).toInt().coerceIn(0, 255)
                out[row * previewWidth + col] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
    }

    fun getRgbBytes(): IntArray = rgbBytes!!

    protected fun readyForNextImage() {
        isProcessingFrame = false
    }

    protected open fun onPreviewSizeChosen(rotation: Int) {}

    protected open fun processImage() {}

    protected open fun cameraFragmentLoaded() {}
}
