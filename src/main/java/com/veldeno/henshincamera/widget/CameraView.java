/*
 * Holds at most one open camera, drawn onto this view's SurfaceTexture. startCamera releases any
 * open camera, opens cameraId, rotates the preview to match the display and re-attaches the stored
 * face listener. faceDetectionRunning tracks whether detection is on. release, stopPreview and
 * stopFaceDetection all clear it, so detection can be started again after a restart. Methods that
 * touch the camera check it for null first, so they do nothing when no camera is open.
 */
package com.veldeno.henshincamera.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Camera preview on a TextureView, over android.hardware.Camera. The camera opens when the
 * surface becomes available (through DefaultSurfaceTextureListener) or on startCamera().
 */
@SuppressWarnings("deprecation")
public class CameraView extends TextureView {

    /**
     * Null whenever no camera is open. isCameraEnabled reports exactly this.
     */
    private Camera camera;
    /**
     * Starts at 0, the first camera index, and only switchCamera changes it.
     */
    private int cameraId;
    private int displayOrientation;
    private boolean faceDetectionRunning;
    /**
     * Kept so that a camera opened later gets the listener that was set before it opened.
     */
    private Camera.FaceDetectionListener faceDetectionListener;
    /**
     * The surface handed to the listener, used when getSurfaceTexture() gives none.
     */
    private SurfaceTexture surface;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Opens the current camera and starts its preview on this view's surface. A camera that can't
     * be opened leaves the view disabled.
     */
    public void startCamera() {
        if (camera != null) {
            // The old camera must be released before another can be opened. Releasing also clears
            // faceDetectionRunning, which is why switchCamera saves the flag first.
            release();
        }
        // Falls back to the surface saved by the listener when the view itself returns none.
        SurfaceTexture texture = getSurfaceTexture() != null ? getSurfaceTexture() : surface;
        try {
            camera = Camera.open(cameraId);
            displayOrientation = calcDisplayOrientation();
            camera.setDisplayOrientation(displayOrientation);
            camera.setFaceDetectionListener(faceDetectionListener);
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            release();
        }
    }

    private int calcDisplayOrientation() {
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        // The display rotation is converted to degrees, and ROTATION_0 stays 0.
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // For a front camera mounted at 270 with the display at 90: (270 + 90) % 360 = 0, and then
        // (360 - 0) % 360 = 0. With the display at 0 the result is 360 - 270 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's image is mirrored.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For a back camera mounted at 90: with the display at 0 this gives 90, and with the
        // display at 270 it gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        // The flag is cleared even when no camera was open, so it is never true without a camera.
        faceDetectionRunning = false;
    }

    public boolean isCameraEnabled() {
        return camera != null;
    }

    /**
     * Changes between the back and the front camera, keeping face detection on if it was.
     */
    public void switchCamera() {
        // If no camera faces the other way, as on a device with only a back camera, the loop finds
        // nothing and the current camera stays as it is.
        int facing = isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                // The flag is read before startCamera because startCamera's release resets it.
                boolean faceDetection = faceDetectionRunning;
                cameraId = id;
                startCamera();
                if (faceDetection) {
                    startFaceDetection();
                }
                return;
            }
        }
    }

    public boolean isFrontCamera() {
        // An index past the camera count, as on a device with no cameras, counts as not front.
        // switchCamera then looks for a front camera.
        if (cameraId >= Camera.getNumberOfCameras()) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public boolean isFaceDetectionSupported() {
        // getParameters needs an open camera, hence the null check. A maximum of 0 faces means the
        // camera does not support face detection.
        return camera != null && camera.getParameters().getMaxNumDetectedFaces() > 0;
    }

    public void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
        faceDetectionListener = listener;
        if (camera != null) {
            camera.setFaceDetectionListener(listener);
        }
    }

    public void startFaceDetection() {
        // The flag prevents a second startFaceDetection call on a camera already detecting, which
        // Camera rejects with an exception.
        if (camera != null && !faceDetectionRunning) {
            camera.startFaceDetection();
            faceDetectionRunning = true;
        }
    }

    public void stopFaceDetection() {
        if (camera != null && faceDetectionRunning) {
            camera.stopFaceDetection();
        }
        faceDetectionRunning = false;
    }

    public boolean isFaceDetectionRunning() {
        return faceDetectionRunning;
    }

    /**
     * Freezes the preview; face detection stops with it.
     */
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
        faceDetectionRunning = false;
    }

    public void autoFocus(Camera.AutoFocusCallback callback) {
        if (camera != null) {
            // The callback fires once focusing finishes. Without an open camera it is never
            // called.
            camera.autoFocus(callback);
        }
    }

    /**
     * Starts the camera when the surface comes and releases it when the surface goes.
     */
    public class DefaultSurfaceTextureListener implements SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            CameraView.this.surface = surface;
            startCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            release();
            CameraView.this.surface = null;
            // Returning true lets TextureView release the surface itself, since the camera was
            // released just before.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }
}
