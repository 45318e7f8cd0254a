/*
 * onResume opens the camera once the TextureView has a surface, and the opened device starts a
 * preview-only session. startRecordingVideo prepares a MediaRecorder and swaps in a session that
 * also feeds it; stopRecordingVideo stops it and swaps the preview-only session back.
 * cameraDevice, session and mediaRecorder are nulled when closed, and the other methods check them
 * before use.
 */
package com.velnofen.android.components;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.velnofen.android.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Front camera preview with video recording (camera2 and MediaRecorder), shown by SongActivity
 * while a song plays. Camera callbacks run on the main looper. Without a camera, or without the
 * camera and microphone permissions, the preview stays black, and a "recording" still ends with a
 * thumbnail so the polaroid shows.
 */
public class Camera2BasicFragment extends Fragment implements TextureView.SurfaceTextureListener {

    private static final int REQUEST_PERMISSIONS = 1;

    /**
     * Set by startRecordingVideo even with no device, so onPause still stops. onConfigured reads
     * it too, so a stop that comes before the record session is configured keeps the released
     * recorder from starting.
     */
    public boolean mIsRecordingVideo = false;

    private TextureView textureView;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private MediaRecorder mediaRecorder;
    /**
     * Sizes both the preview buffer and the recorded video, so the two match.
     */
    private Size videoSize;
    private int sensorOrientation;

    public static Camera2BasicFragment newInstance() {
        return new Camera2BasicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera2_basic, container, false);
        textureView = (TextureView) view.findViewById(R.id.texture);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(this);
        }
    }

    @Override
    public void onPause() {
        // Must come before closeCamera: stopRecordingVideo stops the recorder so the file is
        // finished, while closeCamera only releases it.
        if (mIsRecordingVideo) {
            stopRecordingVideo();
        }
        closeCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // openCamera checks both permissions again itself, so the grant arrays are not read.
        if (requestCode == REQUEST_PERMISSIONS && isResumed() && textureView.isAvailable()) {
            openCamera();
        }
    }

    private void openCamera() {
        // The recorder takes sound from the microphone, so both permissions are needed; if either
        // is missing, both are requested.
        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSIONS);
            return;
        }
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            // The first id is taken, then any front-facing id replaces it. For ids 0 (back) and 1
            // (front) the result is 1; with no front camera it stays 0; with no ids at all nothing
            // is opened.
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (cameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)) {
                    cameraId = id;
                }
            }
            if (cameraId == null) {
                return;
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation == null ? 0 : orientation;
            // The largest recorder size up to 1280 wide also sizes the preview buffer.
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Starting from 640x480, any size no wider than 1280 with a larger area wins. From
            // 1920x1080, 1280x720 and 640x480 it picks 1280x720 (921600 pixels over 307200).
            videoSize = new Size(640, 480);
            for (Size size : map.getOutputSizes(MediaRecorder.class)) {
                if (size.getWidth() <= 1280 && size.getWidth() * size.getHeight() > videoSize.getWidth() * videoSize.getHeight()) {
                    videoSize = size;
                }
            }
            // onOpened starts the preview-only session. The failure callbacks clear cameraDevice,
            // so startSession and startRecordingVideo then return early.
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    startSession(false);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    cameraDevice = null;
                }
            }, null);
        } catch (CameraAccessException | IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each field is nulled after closing, so a second call does nothing and later checks see the
     * camera as closed.
     */
    private void closeCamera() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Replaces the capture session: preview only, or preview plus the recorder's surface, in which
     * case the recorder starts once the session is configured.
     */
    private void startSession(final boolean record) {
        // The device and the surface arrive asynchronously; until both exist there is nothing to
        // capture into.
        if (cameraDevice == null || !textureView.isAvailable()) {
            return;
        }
        try {
            // Only one session is kept; session stays null from here until onConfigured stores the
            // new one.
            if (session != null) {
                session.close();
                session = null;
            }
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(videoSize.getWidth(), videoSize.getHeight());
            // Copied into an ArrayList because Arrays.asList is fixed-size and the recorder
            // surface may be added.
            List<Surface> surfaces = new ArrayList<>(Arrays.asList(new Surface(texture)));
            if (record) {
                // getSurface only works on a prepared recorder; startRecordingVideo calls prepare
                // before asking for this session.
                surfaces.add(mediaRecorder.getSurface());
            }
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(
                    record ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
            for (Surface surface : surfaces) {
                builder.addTarget(surface);
            }
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    // onPause or a disconnect may have closed the device before configuration
                    // finished; the session is then neither kept nor used.
                    if (cameraDevice == null) {
                        return;
                    }
                    session = captureSession;
                    try {
                        session.setRepeatingRequest(builder.build(), null, null);
                        // The recorder starts only after frames flow to its surface, and only if
                        // no stop came in between, since a stop releases and nulls mediaRecorder.
                        if (record && mIsRecordingVideo) {
                            mediaRecorder.start();
                        }
                    } catch (CameraAccessException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                }
            }, null);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void startRecordingVideo() {
        mIsRecordingVideo = true;
        if (cameraDevice == null) {
            return;
        }
        try {
            File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs the sources set before the output format, and the file, rate,
            // size and encoders after it, all before prepare. The file goes to the app's external
            // Movies folder as song_ plus the current time in milliseconds.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(new File(dir, "song_" + System.currentTimeMillis() + ".mp4").getAbsolutePath());
            mediaRecorder.setVideoEncodingBitRate(5000000);
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOrientationHint(sensorOrientation);
            mediaRecorder.prepare();
            // Swaps in a session that also feeds the recorder; the recorder itself starts in
            // onConfigured, not here.
            startSession(true);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the recording and returns the last preview frame for the polaroid, or a black bitmap
     * of the view's size when there is no frame.
     */
    public Bitmap stopRecordingVideo() {
        mIsRecordingVideo = false;
        // Grabbed before the session is swapped below. getBitmap gives null when the surface is
        // not available, and the fallback below covers that case.
        Bitmap thumbnail = textureView.getBitmap();
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop throws when nothing was recorded; the file is then left empty.
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
            startSession(false);
        }
        if (thumbnail == null) {
            // At least 1x1, since createBitmap rejects a zero width or height, as for a view not
            // yet laid out.
            thumbnail = Bitmap.createBitmap(Math.max(textureView.getWidth(), 1), Math.max(textureView.getHeight(), 1), Bitmap.Config.ARGB_8888);
            thumbnail.eraseColor(Color.BLACK);
        }
        return thumbnail;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Reached when onResume found no surface yet.
        openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // True lets the TextureView release the SurfaceTexture itself once this returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
