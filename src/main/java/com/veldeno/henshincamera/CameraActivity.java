/*
 * Shows the live camera preview with an item image on top, lets the user place the item by touch
 * or have it follow a detected face, and hands the result to the photo editor. After the views
 * bind, the item image and its optional watermark are fetched through the API and applied on the
 * UI thread. The camera starts in onResume and is released in onPause, and face detection starts
 * once the preview surface exists; each detected face becomes the overlay's item matrix via
 * FaceCalculator. The shutter saves the preview frame as a temporary PNG and opens the editor with
 * that photo and the item's current matrix, while a gallery pick uses the chosen image instead.
 * Which face button is visible doubles as the face-tracking state.
 */
package com.veldeno.henshincamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veldeno.henshincamera.api.HenshinAPI;
import com.veldeno.henshincamera.api.HenshinAPIS3;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.event.LoadFromGalleryEvent;
import com.veldeno.henshincamera.event.TakePictureEvent;
import com.veldeno.henshincamera.framework.HenshinCameraActivity;
import com.veldeno.henshincamera.photoeditor.PhotoEditorActivity;
import com.veldeno.henshincamera.photoeditor.PhotoEditorActivity_;
import com.veldeno.henshincamera.utils.FaceCalculator;
import com.veldeno.henshincamera.utils.ImageUtils;
import com.veldeno.henshincamera.widget.CameraView;
import com.veldeno.henshincamera.widget.EditorView;
import com.veldeno.henshincamera.widget.ItemOverlayView;

import java.io.File;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_camera)
@OptionsMenu(R.menu.camera)
public class CameraActivity extends HenshinCameraActivity implements Camera.FaceDetectionListener {

    /**
     * Request code that routes the gallery pick's result to loadGalleryResult.
     */
    private static final int REQUEST_LOAD_GALLERY = 1;

    @Bean(HenshinAPIS3.class)
    HenshinAPI api;
    @Bean
    CameraActivityGestureDetector cameraGestureDetector;
    @Bean
    ImageUtils imageUtils;
    @Bean
    FaceCalculator faceCalculator;

    @Extra
    Item item;

    @ViewById
    CameraView camera;
    @ViewById
    ItemOverlayView itemOverlay;
    @ViewById
    EditorView editor;
    @ViewById
    View btnFaceOn;
    @ViewById
    View btnFaceOff;

    /**
     * One instance is filled by calcMatrix on each face callback and passed to the overlay, so
     * there is no allocation per frame.
     */
    private final Matrix itemTransformMatrix = new Matrix();

    @AfterViews
    void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera starts here only when camera.isAvailable() holds; otherwise the surface
        // listener set in initCamera takes over.
        if (camera.isAvailable()) {
            camera.startCamera();
        }
    }

    @Override
    protected void onPause() {
        // Released before super.onPause, and only when enabled, so a camera that never started is
        // left alone.
        if (camera.isCameraEnabled()) {
            camera.release();
        }
        super.onPause();
    }

    @AfterViews
    void loadItemImage() {
        if (item != null) {

            faceCalculator.setItem(item);

            api.itemImage(item, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(final Bitmap bitmap) {
                    // setBitmap fits the image to the overlay's size, so it waits for the first
                    // layout when the image comes before it.
                    itemOverlay.post(new Runnable() {
                        @Override
                        public void run() {
                            itemOverlay.setBitmap(bitmap);
                            // A free-aspect frame is used for items that allow side stretching,
                            // matching the edge modes in the gesture detector.
                            itemOverlay.setUseScaleFreeFrame(!item.scaleProportionally);
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Without the item image the screen has nothing to place, so it closes. A
                    // watermark failure below is only logged.
                    toast(R.string.error_item_loading);
                    volleyError.printStackTrace();
                    finish();
                }
            });

            if (item.hasWatermark()) {
                api.itemWatermark(item, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(final Bitmap bitmap) {
                        // The alignments read the view's size, as the item image does.
                        editor.post(new Runnable() {
                            @Override
                            public void run() {
                                editor.setWaterMark(bitmap);
                                editor.setAlignments(Arrays.asList(item.images.watermark.alignments));
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }
                });
            }
        }
    }

    @AfterViews
    void initCamera() {
        camera.setSurfaceTextureListener(camera.new DefaultSurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                super.onSurfaceTextureAvailable(surface, width, height);
                // Face detection starts only after the default listener has set up the surface.
                CameraActivity.this.startFaceDetection();
            }
        });
    }

    private void startFaceDetection() {
        // Try starting Face Detection
        if (camera.isFaceDetectionSupported()) {
            camera.setFaceDetectionListener(this);
            camera.startFaceDetection();
            // Overlay size, display orientation and camera facing are sent on every start, since
            // they can differ after a switch or a rotation.
            faceCalculator.setViewWidth(itemOverlay.getWidth());
            faceCalculator.setViewHeight(itemOverlay.getHeight());
            faceCalculator.setDisplayOrientation(camera.getDisplayOrientation());
            faceCalculator.setUseFrontCamera(camera.isFrontCamera());
        } else {
            // Without face detection both buttons are hidden, so face mode cannot be entered and
            // isFaceOn stays false.
            btnFaceOn.setVisibility(View.GONE);
            btnFaceOff.setVisibility(View.GONE);
        }
    }

    void stopFaceDetection() {
        camera.stopFaceDetection();
    }

    @OptionsItem
    void menuSwitchCamera() {
        camera.switchCamera();
        // After a switch only the facing is re-sent, and the buttons follow whether detection is
        // still running on the new camera.
        faceCalculator.setUseFrontCamera(camera.isFrontCamera());

        if (camera.isFaceDetectionSupported()) {
            boolean faceDetectionRunning = camera.isFaceDetectionRunning();
            btnFaceOn.setVisibility(faceDetectionRunning ? View.VISIBLE : View.GONE);
            btnFaceOff.setVisibility(!faceDetectionRunning ? View.VISIBLE : View.GONE);
        } else {
            btnFaceOn.setVisibility(View.GONE);
            btnFaceOff.setVisibility(View.GONE);
        }
    }

    @Click({R.id.btnFaceOn, R.id.btnFaceOff})
    void toggleButton(View view) {
        // The tapped button hides and the other shows. For example, tapping btnFaceOn hides it,
        // which stops detection below and restores the selected frame.
        btnFaceOn.setVisibility(view == btnFaceOn ? View.GONE : View.VISIBLE);
        btnFaceOff.setVisibility(view == btnFaceOff ? View.GONE : View.VISIBLE);

        // isShown also requires the view and its parents to be visible and attached.
        if (btnFaceOn.isShown()) {
            startFaceDetection();
            // The selected frame is hidden while the face drives the item.
            itemOverlay.setDrawItemSelectedFrame(false);
        } else {
            stopFaceDetection();
            itemOverlay.setDrawItemSelectedFrame(true);
        }
    }

    @Click
    void btnLoadGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK)
                .setType("image/*");

        startActivityForResult(Intent.createChooser(intent, getText(R.string.load_from_other_app)), REQUEST_LOAD_GALLERY);
    }

    @OnActivityResult(REQUEST_LOAD_GALLERY)
    void loadGalleryResult(int result, Intent intent) {
        if (result == RESULT_OK) {
            Uri uri = intent.getData();
            if (uri != null) {
                // Layers are the picked image and then the item, here given without a matrix,
                // unlike the shutter path.
                PhotoEditorActivity.Config.Builder configBuilder = new PhotoEditorActivity.Config.Builder()
                        .addLayer(uri.toString())
                        .addLayer(api.relativePathToURL(item.images.full.path, item.images.full.url), item);
                if (item.hasWatermark()) {
                    String watermarkURL = api.relativePathToURL(item.images.watermark.path, item.images.watermark.url);
                    configBuilder.watermark(watermarkURL, item.images.watermark.alignments);
                }
                PhotoEditorActivity_
                        .intent(this)
                        .config(configBuilder.build())
                        .customShareText(item.getLocalizedShareText())
                        .start();

                eventBus.post(new LoadFromGalleryEvent());
            }
        }
    }

    @Click
    void btnShutter() {
        takePicture();
    }

    private void takePicture() {
        // The preview is stopped so that the frame read next is the one on screen. It restarts
        // only on error, because success leaves for the editor.
        camera.stopPreview();

        Bitmap bitmap = camera.getBitmap();

        showProgress(R.string.preparing);

        // The save runs through callbacks; the progress dialog covers the wait and is hidden on
        // both outcomes.
        imageUtils.saveBitmapToTempFile(bitmap, Bitmap.CompressFormat.PNG, new ImageUtils.SaveCallback() {
            @Override
            public void onSaved(File file) {
                PhotoEditorActivity.Config.Builder configBuilder = new PhotoEditorActivity.Config.Builder()
                        .addLayer(Uri.fromFile(file).toString(), new Matrix())
                        .addLayer(api.relativePathToURL(item.images.full.path, item.images.full.url), itemOverlay.getItemMatrix(), item);
                if (item.hasWatermark()) {
                    String watermarkURL = api.relativePathToURL(item.images.watermark.path, item.images.watermark.url);
                    configBuilder.watermark(watermarkURL, item.images.watermark.alignments);
                }
                PhotoEditorActivity_
                        .intent(CameraActivity.this)
                        .config(configBuilder.build())
                        .customShareText(item.getLocalizedShareText())
                        .start();

                hideProgress();
            }
        }, new ImageUtils.ErrorCallback() {
            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                toast(throwable.getLocalizedMessage());
                hideProgress();
                // The preview stopped for the capture runs again.
                camera.startCamera();
            }
        });

        // Posted as soon as capture starts, before the save succeeds or fails.
        eventBus.post(new TakePictureEvent());
    }

    public boolean isFaceOn() {
        return btnFaceOn.isShown();
    }

    public void faceOff() {
        if (isFaceOn()) {
            // Reuses the toggle path, as if btnFaceOn were tapped, so detection stops and the
            // frame returns.
            toggleButton(btnFaceOn);
            itemOverlay.stopAnimation();
        }
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        if (item == null) return;

        // Only the first face is used; an empty array leaves the item where it was.
        if (faces.length != 0) {
            Camera.Face face = faces[0];

            faceCalculator.setFace(face);
            faceCalculator.calcMatrix(itemTransformMatrix);
            itemOverlay.setItemMatrix(itemTransformMatrix);
        }
    }
}
