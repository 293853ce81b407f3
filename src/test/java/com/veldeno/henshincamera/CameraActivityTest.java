/*
 * Drives the camera screen under Robolectric with the test acting as the camera device: it hands
 * the preview a surface texture, calls the activity's face callback directly and sends touch
 * events through the item overlay. Each test starts from open(), which launches the screen for a
 * fetched item and makes the preview surface available. Placement is then checked by mapping
 * item-image points through the overlay's matrix with map(). setUp gives both cameras hardware
 * face detection before any test opens them. touch keeps a gesture's down time in a static field,
 * so each gesture must begin with ACTION_DOWN.
 */
package com.veldeno.henshincamera;

import static com.veldeno.henshincamera.top.TopScreenTest.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.GridView;

import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.host.Host;
import com.veldeno.henshincamera.photoeditor.PhotoEditorActivity;
import com.veldeno.henshincamera.photoeditor.PhotoEditorActivity_;
import com.veldeno.henshincamera.top.CategoryDetailsActivity_;
import com.veldeno.henshincamera.top.MainActivity_;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The camera screen, with the test playing the camera device. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /**
     * URL prefix that the item and watermark URIs in the editor's config are expected to start
     * with; HenshinAPIS3Test expects the same prefix when no endpoint is stored.
     */
    private static final String BASE = "http://cdn.storage.example/3/";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.install();
        // Both cameras report hardware face detection.
        for (int id = 0; id < 2; id++) {
            Camera device = Camera.open(id);
            Camera.Parameters parameters = device.getParameters();
            // Camera.Parameters.getMaxNumDetectedFaces reads this key, so a value above zero is
            // what lets face detection be started on the device.
            parameters.set("max-num-detected-faces-hw", 3);
            device.setParameters(parameters);
            // Released here so the activity can open the same camera id later.
            device.release();
        }
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    @Test
    public void pickingAnItemOnTheTopScreenOpensTheCameraWithItemAndWatermark() {
        Activity top = Host.launch(new Intent(app, MainActivity_.class));
        Host.settle();
        RecyclerView categories = (RecyclerView) top.findViewById(R.id.categories);
        // Clicks the first category shown on the top screen.
        categories.getChildAt(0).findViewById(R.id.category_container).performClick();
        Host.settle();
        Activity details = Host.follow(top);
        assertTrue(details instanceof CategoryDetailsActivity_);
        Host.settle();
        GridView grid = (GridView) details.findViewById(R.id.grid);
        int position = 0;
        // Scans the adapter for the position of monster_mask, so the test does not depend on the
        // order the category lists its items in.
        while (!"monster_mask".equals(((Item) grid.getAdapter().getItem(position)).id)) {
            position++;
        }
        // The position is passed as the row id as well.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Host.settle();

        CameraActivity camera = Host.follow(details);
        assertTrue(camera instanceof CameraActivity_);
        Host.settle();
        Bitmap item = camera.itemOverlay.getBitmap();
        assertEquals(200, item.getWidth());
        // The image is centred in the overlay and fitted to it.
        float[] centre = map(camera.itemOverlay.getItemMatrix(), 100, 100);
        assertEquals(camera.itemOverlay.getWidth() / 2f, centre[0], 0.5f);
        assertEquals(camera.itemOverlay.getHeight() / 2f, centre[1], 0.5f);
        // The editor keeps the watermark and its matrix in fields that are read by reflection.
        Bitmap watermark = ReflectionHelpers.getField(camera.editor, "watermark");
        assertEquals(120, watermark.getWidth());
        // Aligned right and bottom: its bottom-right corner is the view's.
        float[] corner = map(ReflectionHelpers.<Matrix>getField(camera.editor, "watermarkMatrix"), 120, 32);
        assertEquals(camera.editor.getWidth(), corner[0], 0.5f);
        assertEquals(camera.editor.getHeight(), corner[1], 0.5f);
    }

    @Test
    public void faceCallbackPlacesTheItemFaceOnTheFace() {
        CameraActivity activity = open("monster_mask");
        // Tracking starts on by itself, since setUp made both cameras report face detection.
        assertTrue(activity.camera.isFaceDetectionRunning());
        assertTrue(activity.isFaceOn());
        float w = activity.itemOverlay.getWidth();
        float h = activity.itemOverlay.getHeight();

        // Face rectangles are in the driver's -1000..1000 space. This face's centre is (250,
        // -250), which maps to (250 + 1000) / 2000 = 5/8 of the width and (-250 + 1000) / 2000 =
        // 3/8 of the height.
        activity.onFaceDetection(new Camera.Face[]{face(0, -500, 500, 0)}, null);
        Host.settle(1000);

        // The face spans x 0..500, y -500..0 of -1000..1000: a quarter of the view each way.
        float[] itemFaceCentre = map(activity.itemOverlay.getItemMatrix(), 100, 100);
        assertEquals(w * 5 / 8, itemFaceCentre[0], 0.5f);
        assertEquals(h * 3 / 8, itemFaceCentre[1], 0.5f);
        // Item face 100 px wide; the larger of the two factors covers the face on both axes.
        float[] values = new float[9];
        activity.itemOverlay.getItemMatrix().getValues(values);
        // The face is 500 / 2000 = a quarter of the view on each axis, so covering it with the
        // 100-pixel item face takes max(w, h) / 4 / 100 on both axes.
        assertEquals(Math.max(w, h) / 4 / 100, values[Matrix.MSCALE_X], 1e-3f);
        assertEquals(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y], 1e-3f);

        // No face: the item stays.
        activity.onFaceDetection(new Camera.Face[0], null);
        Host.settle(1000);
        assertEquals(w * 5 / 8, map(activity.itemOverlay.getItemMatrix(), 100, 100)[0], 0.5f);
    }

    @Test
    public void faceButtonsToggleTrackingAndSwitchCameraMirrorsTheFront() {
        CameraActivity activity = open("monster_mask");
        // btnFaceOn turns tracking off and btnFaceOff turns it back on; the off button is shown
        // only while tracking is off.
        activity.btnFaceOn.performClick();
        assertFalse(activity.isFaceOn());
        assertEquals(View.VISIBLE, activity.btnFaceOff.getVisibility());
        assertFalse(activity.camera.isFaceDetectionRunning());
        activity.btnFaceOff.performClick();
        assertTrue(activity.isFaceOn());
        assertEquals(View.GONE, activity.btnFaceOff.getVisibility());
        assertTrue(activity.camera.isFaceDetectionRunning());

        // The screen opens on the back camera; after the switch, the last camera opened must be id
        // 1.
        assertFalse(activity.camera.isFrontCamera());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_switch_camera));
        assertTrue(activity.camera.isFrontCamera());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activity.camera.isFaceDetectionRunning());
        assertTrue(activity.isFaceOn());

        // The front camera's picture is mirrored: a face right of the sensor's centre is left on screen.
        activity.onFaceDetection(new Camera.Face[]{face(0, -500, 500, 0)}, null);
        Host.settle(1000);
        // The same face as in the previous test now lands at 1 - 5/8 = 3/8 of the width, the
        // mirror of the back camera's result.
        assertEquals(activity.itemOverlay.getWidth() * 3 / 8f, map(activity.itemOverlay.getItemMatrix(), 100, 100)[0], 0.5f);
    }

    @Test
    public void dragPinchAndRotateMoveTheItemAndTurnFaceTrackingOff() {
        CameraActivity activity = open("monster_mask");
        View overlay = activity.itemOverlay;
        float cx = overlay.getWidth() / 2f;
        float cy = overlay.getHeight() / 2f;

        // A tap focuses the camera and leaves the item and face tracking alone.
        touch(overlay, MotionEvent.ACTION_DOWN, cx, cy);
        touch(overlay, MotionEvent.ACTION_UP, cx, cy);
        // Idles half a second so the focus request can reach the device before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The activity's camera view holds the device in a field named camera, read by reflection
        // so its shadow can be asked about focus.
        Camera device = ReflectionHelpers.getField(activity.camera, "camera");
        assertTrue(shadowOf(device).hasRequestedAutoFocus());
        assertTrue(activity.isFaceOn());

        // The item starts centred, so after a drag whose last point is 40 right and 30 down from
        // the first, its centre must be 40 right and 30 down from the view's centre.
        touch(overlay, MotionEvent.ACTION_DOWN, cx, cy);
        touch(overlay, MotionEvent.ACTION_MOVE, cx + 30, cy + 20);
        touch(overlay, MotionEvent.ACTION_MOVE, cx + 40, cy + 30);
        touch(overlay, MotionEvent.ACTION_UP, cx + 40, cy + 30);
        float[] centre = map(activity.itemOverlay.getItemMatrix(), 100, 100);
        assertEquals(cx + 40, centre[0], 0.5f);
        assertEquals(cy + 30, centre[1], 0.5f);
        assertFalse(activity.isFaceOn());
        assertFalse(activity.camera.isFaceDetectionRunning());

        // Pinch: two fingers spread apart horizontally.
        activity.btnFaceOff.performClick();
        // Tracking is turned back on first, so the pinch can be seen to turn it off again.
        assertTrue(activity.isFaceOn());
        float before = scaleOf(activity.itemOverlay.getItemMatrix());
        touch(overlay, MotionEvent.ACTION_DOWN, cx - 50, cy);
        // ACTION_POINTER_DOWN with index 1 in the pointer-index bits announces the second finger;
        // touch gives each pointer an id equal to its index.
        touch(overlay, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cy, cx + 50, cy);
        for (int step = 1; step <= 4; step++) {
            // The fingers start 100 apart and end 260 apart after four steps of 20 each way, a 2.6
            // times spread, well past the 1.2 times the check below needs.
            touch(overlay, MotionEvent.ACTION_MOVE, cx - 50 - 20 * step, cy, cx + 50 + 20 * step, cy);
        }
        touch(overlay, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 130, cy, cx + 130, cy);
        touch(overlay, MotionEvent.ACTION_UP, cx - 130, cy);
        assertTrue(scaleOf(activity.itemOverlay.getItemMatrix()) > before * 1.2f);
        assertFalse(activity.isFaceOn());

        // Rotate: the two fingers turn a quarter turn about their midpoint.
        activity.btnFaceOff.performClick();
        // The fingers start 200 apart on a horizontal line through the centre.
        touch(overlay, MotionEvent.ACTION_DOWN, cx - 100, cy);
        touch(overlay, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy);
        for (int step = 1; step <= 6; step++) {
            // Six 15 degree steps turn the finger pair 90 degrees, so the last move puts them at
            // (cx, cy - 100) and (cx, cy + 100), where the pointer-up is sent.
            double a = Math.toRadians(15 * step);
            float dx = (float) (100 * Math.cos(a));
            float dy = (float) (100 * Math.sin(a));
            touch(overlay, MotionEvent.ACTION_MOVE, cx - dx, cy - dy, cx + dx, cy + dy);
        }
        touch(overlay, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy - 100, cx, cy + 100);
        touch(overlay, MotionEvent.ACTION_UP, cx, cy - 100);
        float[] values = new float[9];
        activity.itemOverlay.getItemMatrix().getValues(values);
        // For a scale s and angle a, MSCALE_X is s cos a and MSKEW_Y is s sin a, so atan2 of the
        // two gives the item's angle whatever its scale.
        assertEquals(90, Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])), 1);
        assertFalse(activity.isFaceOn());
    }

    @Test
    public void freeItemFitsTheFaceOnEachAxisAndItsHandlesScaleAndRotate() {
        // Unlike monster_mask, this item is scaled to the face separately on each axis.
        CameraActivity activity = open("travel_glasses");
        float w = activity.itemOverlay.getWidth();
        float h = activity.itemOverlay.getHeight();
        // Its face region is 100 x 50 item pixels; the face is half the view each way.
        activity.onFaceDetection(new Camera.Face[]{face(-500, -500, 500, 500)}, null);
        Host.settle(1000);
        float[] values = activity.itemOverlay.getItemMatrixValues();
        assertEquals(w / 2 / 100, values[Matrix.MSCALE_X], 1e-3f);
        assertEquals(h / 2 / 50, values[Matrix.MSCALE_Y], 1e-3f);

        // The right edge handle scales the width alone.
        View overlay = activity.itemOverlay;
        Matrix matrix = activity.itemOverlay.getItemMatrix();
        // (200, 50) is the middle of the item's right edge and (0, 50) the middle of its left
        // edge, which assumes a 200 x 100 image.
        float[] right = map(matrix, 200, 50);
        float[] left = map(matrix, 0, 50);
        float height = map(matrix, 0, 100)[1] - map(matrix, 0, 0)[1];

        // The grab starts 2 px inside the edge. The finger ends 60 px left and 5 px down, so the
        // edge keeps that 2 px offset and ends 58 px left, while the vertical move is ignored.
        touch(overlay, MotionEvent.ACTION_DOWN, right[0] - 2, right[1]);
        touch(overlay, MotionEvent.ACTION_MOVE, right[0] - 40, right[1]);
        touch(overlay, MotionEvent.ACTION_MOVE, right[0] - 60, right[1] + 5);
        touch(overlay, MotionEvent.ACTION_UP, right[0] - 60, right[1] + 5);

        matrix = activity.itemOverlay.getItemMatrix();
        assertEquals(right[0] - 58, map(matrix, 200, 50)[0], 0.5f);
        assertEquals(left[0], map(matrix, 0, 50)[0], 0.5f);
        assertEquals(height, map(matrix, 0, 100)[1] - map(matrix, 0, 0)[1], 0.01f);
        assertFalse(activity.isFaceOn());

        // A corner handle turns and scales the item about its centre, the corner following the finger.
        float[] centre = map(activity.itemOverlay.getItemMatrix(), 100, 50);
        float[] corner = map(activity.itemOverlay.getItemMatrix(), 200, 100);
        touch(overlay, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        // Moving the corner from the lower right to a point straight below the centre turns the
        // item as well as resizing it.
        touch(overlay, MotionEvent.ACTION_MOVE, centre[0] + 20, corner[1] + 30);
        touch(overlay, MotionEvent.ACTION_MOVE, centre[0], corner[1] + 40);
        touch(overlay, MotionEvent.ACTION_UP, centre[0], corner[1] + 40);
        float[] turned = map(activity.itemOverlay.getItemMatrix(), 200, 100);
        assertEquals(centre[0], turned[0], 0.5f);
        assertEquals(corner[1] + 40, turned[1], 0.5f);
        assertEquals(centre[0], map(activity.itemOverlay.getItemMatrix(), 100, 50)[0], 0.5f);
        assertEquals(centre[1], map(activity.itemOverlay.getItemMatrix(), 100, 50)[1], 0.5f);
    }

    @Test
    public void galleryPickOpensTheEditorWithPhotoItemAndWatermark() {
        CameraActivity activity = open("monster_mask");
        activity.findViewById(R.id.btnLoadGallery).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started for a result and is also the next activity started; request code
        // 1 identifies the gallery pick when the result comes back.
        assertEquals(chooser.intent, shadowOf(activity).getNextStartedActivity());
        assertEquals(1, chooser.requestCode);
        // The chooser wraps the actual pick intent in EXTRA_INTENT.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A cancelled pick opens nothing.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditorActivity_.class.getName(), editor.getComponent().getClassName());
        PhotoEditorActivity.Config config = (PhotoEditorActivity.Config) editor.getSerializableExtra(PhotoEditorActivity_.CONFIG_EXTRA);
        List<?> layers = ReflectionHelpers.getField(config, "layers");
        // The picked photo is the bottom layer and the item the layer above it.
        assertEquals(2, layers.size());
        assertEquals(photo.toString(), ReflectionHelpers.getField(layers.get(0), "uri"));
        assertEquals(BASE + "h/items/monster_mask/full.png", ReflectionHelpers.getField(layers.get(1), "uri"));
        assertEquals("monster_mask", ((Item) ReflectionHelpers.getField(layers.get(1), "item")).id);
        assertEquals(BASE + "h/items/monster_mask/watermark.png", ReflectionHelpers.getField(config, "watermarkUrl"));
        // Right and bottom match the watermark placement that the first test checks on the camera
        // screen.
        assertEquals(Arrays.asList("right", "bottom"),
                Arrays.asList((String[]) ReflectionHelpers.getField(config, "watermarkAlignments")));
    }

    @Test
    @Config(shadows = CameraActivityTest.ShadowPreviewFrame.class)
    public void shutterOpensTheEditorWithTheFrameAndTheItemAtItsPlace() {
        // The shadow's frame is static, so it is cleared first; with no frame, saving cannot
        // produce a photo.
        ShadowPreviewFrame.frame = null;
        CameraActivity activity = open("monster_mask");
        // No frame from the preview: saving fails, the error is shown and no editor opens.
        activity.findViewById(R.id.btnShutter).performClick();
        Host.settle();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowPreviewFrame.frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // Moves the item off its start position, so the matrix copied into the config cannot pass
        // just by being the default.
        activity.itemOverlay.postTranslate(12, 34);
        float[] itemMatrix = activity.itemOverlay.getItemMatrixValues();
        activity.findViewById(R.id.btnShutter).performClick();
        Host.settle();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditorActivity_.class.getName(), editor.getComponent().getClassName());
        PhotoEditorActivity.Config config = (PhotoEditorActivity.Config) editor.getSerializableExtra(PhotoEditorActivity_.CONFIG_EXTRA);
        List<?> layers = ReflectionHelpers.getField(config, "layers");
        File photo = new File(Uri.parse((String) ReflectionHelpers.getField(layers.get(0), "uri")).getPath());
        assertTrue(photo.length() > 0);
        // The captured frame goes in untransformed, as the identity matrix.
        assertTrue(new Matrix().equals(matrixOf(layers.get(0))));
        assertEquals(BASE + "h/items/monster_mask/full.png", ReflectionHelpers.getField(layers.get(1), "uri"));
        // The item layer carries the overlay's matrix values exactly as they were when the shutter
        // was pressed.
        assertTrue(Arrays.equals(itemMatrix, (float[]) ReflectionHelpers.getField(layers.get(1), "matrix")));
        assertEquals(BASE + "h/items/monster_mask/watermark.png", ReflectionHelpers.getField(config, "watermarkUrl"));
    }

    /** The device's preview: the frame it shows, or none as under plain Robolectric. */
    @Implements(TextureView.class)
    public static class ShadowPreviewFrame extends ShadowTextureView {
        /**
         * Static so the test can set the frame the shadow returns; null stands for a preview that
         * has nothing to give.
         */
        static Bitmap frame;

        @Implementation
        protected Bitmap getBitmap() {
            return frame;
        }
    }

    /** Starts the camera screen for a stored item and plays the device: the preview surface comes. */
    private CameraActivity open(String itemId) {
        // The item comes from fetch, shared with TopScreenTest, and is passed to the screen as an
        // intent extra.
        CameraActivity activity = Host.launch(CameraActivity_.intent(app).item(fetch(itemId)).get());
        Host.settle();
        // The item image must already be loaded, since every test reads the overlay's matrix
        // against it.
        assertNotNull(activity.itemOverlay.getBitmap());
        TextureView.SurfaceTextureListener listener = activity.camera.getSurfaceTextureListener();
        // The listener is called directly with the camera view's own size, so the test is what
        // makes the preview surface available.
        listener.onSurfaceTextureAvailable(new SurfaceTexture(0), activity.camera.getWidth(), activity.camera.getHeight());
        return activity;
    }

    /**
     * Layers keep their matrix as a float array; rebuilding a Matrix lets it be compared with the
     * identity through Matrix.equals.
     */
    private static Matrix matrixOf(Object layer) {
        Matrix matrix = new Matrix();
        matrix.setValues((float[]) ReflectionHelpers.getField(layer, "matrix"));
        return matrix;
    }

    private static Camera.Face face(int left, int top, int right, int bottom) {
        Camera.Face face = new Camera.Face();
        face.rect = new Rect(left, top, right, bottom);
        // 100 is the top of Camera.Face's score range.
        face.score = 100;
        return face;
    }

    /**
     * Maps an item-image point to view coordinates; mapPoints writes the result back into the same
     * array.
     */
    private static float[] map(Matrix matrix, float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }

    private static float scaleOf(Matrix matrix) {
        // mapRadius(1) gives the mapped radius of a unit circle, which for a uniform scale s at
        // any angle is s, so a pinch that also turns the item still compares by scale.
        return matrix.mapRadius(1);
    }

    /**
     * Shared by every touch call: set on ACTION_DOWN and reused as the down time of the gesture's
     * later events.
     */
    private static long downTime;

    /** Sends one touch event through the view, as the window would. */
    private static void touch(View view, int action, float... xy) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // xy holds x, y pairs, one pair for each pointer, in index order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids equal indices, which keeps the pointer index encoded in the POINTER_DOWN and
            // POINTER_UP actions pointing at the right finger.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After pointerCount, properties and coords come metaState 0, buttonState 0, x and y
        // precision 1, then deviceId, edgeFlags, source and flags all 0.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Idles about one 16 ms frame after every event, so work posted by the view runs before
        // the next event arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }
}
