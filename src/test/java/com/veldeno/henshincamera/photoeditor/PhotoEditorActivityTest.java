package com.veldeno.henshincamera.photoeditor;

import static com.veldeno.henshincamera.top.TopScreenTest.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.event.MoreHenshinEvent;
import com.veldeno.henshincamera.event.OpenLayerListEvent;
import com.veldeno.henshincamera.event.ShareEvent;
import com.veldeno.henshincamera.host.Host;
import com.veldeno.henshincamera.photoeditor.controller.ui.NormalSliderFragment;
import com.veldeno.henshincamera.top.MainActivity_;
import com.veldeno.henshincamera.utils.CustomEventBus_;
import com.veldeno.henshincamera.widget.FloatSeekBar;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo editor started as the camera starts it, with a photo, an item and its watermark. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {

    /** Keeps every event the app posts on its bus. */
    public static class Recorder {
        /**
         * Kept in posting order and never cleared; JUnit makes a new test instance, and so a new
         * Recorder, for each test.
         */
        final List<Object> events = new ArrayList<>();

        /**
         * Takes Object so events of every type are kept; sorting by type happens later in of.
         */
        public void onEvent(Object e) {
            events.add(e);
        }

        <T> List<T> of(Class<T> type) {
            // Uses isInstance, so subclasses of type are counted too, in the order they were
            // posted.
            List<T> found = new ArrayList<>();
            for (Object e : events) {
                if (type.isInstance(e)) {
                    found.add(type.cast(e));
                }
            }
            return found;
        }
    }

    static final Matrix ITEM_MATRIX = new Matrix();

    static {
        // The translate is applied after the scale, so an item point (x, y) lands at (0.5x + 20,
        // 0.5y + 30); item pixel (100, 100) lands at (70, 80), which the save test checks.
        ITEM_MATRIX.setScale(0.5f, 0.5f);
        ITEM_MATRIX.postTranslate(20, 30);
    }

    Application app;
    Item item;
    ActivityController<PhotoEditorActivity_> controller;
    PhotoEditorActivity_ activity;
    final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        // Order matters: boot sets the proxy and the single-thread executor, and install grants
        // permissions and cameras, before the activity is created.
        Host.boot();
        Host.install();
        app = RuntimeEnvironment.getApplication();
        activity = start();
        // Registered only after start, so events posted while the editor opened are not recorded;
        // counts in the tests cover only their own actions.
        CustomEventBus_.getInstance_(app).register(recorder);
    }

    @After
    public void tearDown() throws Exception {
        // Unregistered first, while the bus instance is still the one the recorder was registered
        // on; Host.reset then drops the bus singleton.
        CustomEventBus_.getInstance_(app).unregister(recorder);
        // This controller was built here, not by Host.launch, so it is not among the screens
        // Host.reset tears down and must be destroyed here.
        controller.pause().stop().destroy();
        Host.reset();
    }

    /** Opens the editor as CameraActivity does: a photo file, the item at its matrix, the watermark. */
    PhotoEditorActivity_ start() throws Exception {
        // Only used to turn the item's relative image paths into URLs.
        HenshinAPIS3_ api = HenshinAPIS3_.getInstance_(app);
        item = fetch("monster_mask");
        assertNotNull(item);

        // Layer order is fixed here: the photo is index 0 and the item at ITEM_MATRIX is index 1,
        // which layersFollowTheConfig and the layer list test rely on; the share text is checked
        // later as EXTRA_TEXT.
        Intent intent = PhotoEditorActivity_.intent(app).config(new PhotoEditorActivity.Config.Builder()
                .addLayer(photoUri())
                .addLayer(api.relativePathToURL(item.images.full.path, item.images.full.url), ITEM_MATRIX, item)
                .watermark(api.relativePathToURL(item.images.watermark.path, item.images.watermark.url),
                        item.images.watermark.alignments)
                .build()).customShareText("Look at me").get();
        controller = open(intent);
        return controller.get();
    }

    /** A 300x400 blue photo in a file, as the camera leaves one. */
    static String photoUri() throws Exception {
        // TYPE_INT_RGB has no alpha and 0x0000FF is pure blue, the colour the save test expects in
        // the middle of the image.
        BufferedImage photo = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 400; y++) {
                photo.setRGB(x, y, 0x0000FF);
            }
        }
        // A new temp file is made for each call, so tests do not share a photo file.
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(photo, "png", file);
        return Uri.fromFile(file).toString();
    }

    static ActivityController<PhotoEditorActivity_> open(Intent intent) {
        // Settling before setup drains work queued by the fetch; settling after lets the editor
        // finish loading its layers before any test reads them.
        Host.settle();
        ActivityController<PhotoEditorActivity_> controller = Robolectric.buildActivity(PhotoEditorActivity_.class, intent).setup();
        Host.settle();
        return controller;
    }

    View tool(int title) {
        // Only rows on screen have views, so each position is scrolled to and settled until laid
        // out before findViewByPosition can return it.
        RecyclerView tools = (RecyclerView) activity.findViewById(R.id.scrollView);
        String name = activity.getString(title);
        for (int i = 0; i < tools.getAdapter().getItemCount(); i++) {
            tools.scrollToPosition(i);
            Host.settle(500);
            View button = tools.getLayoutManager().findViewByPosition(i);
            // Matches on the visible label, so a tool is found by its string resource; the row's
            // btnContainer is returned as the view to click.
            if (button != null && name.equals(((TextView) button.findViewById(R.id.text)).getText().toString())) {
                return button.findViewById(R.id.btnContainer);
            }
        }
        // A tool that is missing or renamed fails at lookup, not at a later assertion.
        throw new AssertionError("no tool " + name);
    }

    void use(int title) {
        tool(title).performClick();
        Host.settle(500);
    }

    /**
     * One down, four moves 20 ms apart and an up at 100 ms; dragging (100, 100) to (140, 160)
     * passes (110, 115), (120, 130), (130, 145), (140, 160).
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        Host.settle(500);
    }

    @Test
    public void layersFollowTheConfig() {
        List<Layer> layers = activity.getEditorView().layers;
        assertEquals(2, layers.size());
        ImageLayer photo = (ImageLayer) layers.get(0);
        ImageLayer itemLayer = (ImageLayer) layers.get(1);
        assertFalse(photo.isRelatedWithItem());
        assertEquals(300, (int) photo.getOriginalWidth());
        assertEquals("monster_mask", itemLayer.getRelatedItem().id);
        assertEquals(ITEM_MATRIX, itemLayer.getMatrix());
        // The last layer from the Config, the item, starts selected.
        assertSame(itemLayer, activity.getSelectedLayer());
    }

    @Test
    public void layerListSelectsAndHides() {
        // openDrawer only starts the slide; slideDrawer carries it through.
        activity.drawer.openDrawer(GravityCompat.START);
        slideDrawer();
        assertEquals(1, recorder.of(OpenLayerListEvent.class).size());

        RecyclerView list = activity.layerList;
        // Row 0 is the photo layer, matching index 0 of the editor's layers.
        assertEquals(2, list.getChildCount());
        Layer photo = activity.getEditorView().layers.get(0);
        list.getChildAt(0).findViewById(R.id.layerShow).performClick();
        assertTrue(photo.hidden());
        list.getChildAt(0).findViewById(R.id.layerShow).performClick();
        assertFalse(photo.hidden());

        // Selecting a row also closes the drawer, so a second slide is needed before checking it
        // is shut.
        list.getChildAt(0).performClick();
        slideDrawer();
        assertSame(photo, activity.getSelectedLayer());
        assertFalse(activity.drawer.isDrawerOpen(GravityCompat.START));
    }

    /** The drawer slides on draw passes (computeScroll), which the headless window does not make. */
    void slideDrawer() {
        // Forty 20 ms steps give the drawer 800 ms of looper time to finish sliding.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.drawer.computeScroll();
        }
        Host.settle(500);
    }

    @Test
    public void dragMovesTheSelectedLayer() {
        Layer itemLayer = activity.getSelectedLayer();
        // Copied so that any later change to the photo's matrix cannot alter this baseline.
        Matrix photoBefore = new Matrix(activity.getEditorView().layers.get(0).getMatrix());
        drag(activity.getEditorView(), 100, 100, 140, 160);
        float[] values = new float[9];
        itemLayer.getMatrix().getValues(values);
        // The drag moves by (40, 60), so the item's translation goes from (20, 30) to (60, 90),
        // within one pixel.
        assertEquals(20 + 40, values[Matrix.MTRANS_X], 1f);
        assertEquals(30 + 60, values[Matrix.MTRANS_Y], 1f);
        assertEquals(photoBefore, activity.getEditorView().layers.get(0).getMatrix());
    }

    @Test
    public void slidersChangeTheLayerResetAndOk() {
        Layer layer = activity.getSelectedLayer();
        // titles and defaults are parallel arrays in the same order as value's index.
        int[] titles = {R.string.adjust_brightness, R.string.adjust_contrast, R.string.adjust_hue, R.string.adjust_opacity};
        float[] defaults = {Layer.DEFAULT_BRIGHTNESS, Layer.DEFAULT_CONTRAST, Layer.DEFAULT_HUE, Layer.DEFAULT_OPACITY};
        for (int i = 0; i < titles.length; i++) {
            use(titles[i]);
            NormalSliderFragment slider = (NormalSliderFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.bottomToolbar);
            FloatSeekBar seekBar = (FloatSeekBar) slider.getView().findViewById(R.id.seekBar);
            // A quarter of the range is set so each value moves well away from its default, as the
            // next line checks.
            seekBar.setProgress(seekBar.getMax() / 4);
            assertTrue(Math.abs(defaults[i] - value(layer, i)) > 0.01f);
            assertEquals(seekBar.getValue(), value(layer, i), 0.01f);

            // Reset restores the default while the slider stays open; the value is then set again
            // so that OK has a non-default value to keep.
            slider.getView().findViewById(R.id.btnReset).performClick();
            assertEquals(defaults[i], value(layer, i), 0.01f);

            seekBar.setProgress(seekBar.getMax() / 4);
            float kept = value(layer, i);
            slider.getView().findViewById(R.id.btnOk).performClick();
            Host.settle(500);
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.bottomToolbar) instanceof BottomToolbarFragment);
            assertEquals(kept, value(layer, i), 0.001f);
        }
    }

    /**
     * Index 0 to 3 picks brightness, contrast, hue or opacity.
     */
    static float value(Layer layer, int i) {
        return new float[]{layer.brightness(), layer.contrast(), layer.hue(), layer.opacity()}[i];
    }

    @Test
    public void flipMirrorsTheSelectedLayer() {
        Layer layer = activity.getSelectedLayer();
        use(R.string.adjust_flip);
        Host.settle(1500);
        float[] values = new float[9];
        layer.getMatrix().getValues(values);
        // Flipping negates the x scale of ITEM_MATRIX, 0.5 to -0.5, and leaves the y scale at 0.5.
        assertEquals(-0.5f, values[Matrix.MSCALE_X], 0.01f);
        assertEquals(0.5f, values[Matrix.MSCALE_Y], 0.01f);
    }

    @Test
    public void textRefusesEmptyAndSelectsTheNewLayer() {
        use(R.string.adjust_text);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(500);
        // An empty entry shows the error toast and adds no layer, so there are still two.
        assertEquals(activity.getString(R.string.text_input_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.getEditorView().layers.size());

        use(R.string.adjust_text);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditText is found by walking its views, not by id.
        findEditText(dialog.getWindow().getDecorView()).setText("Hello");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(500);
        List<Layer> layers = activity.getEditorView().layers;
        assertEquals(3, layers.size());
        // A new text layer is appended after the two configured layers and becomes the selection.
        assertEquals("Hello", ((TextLayer) layers.get(2)).getText());
        assertSame(layers.get(2), activity.getSelectedLayer());
    }

    /**
     * Depth-first in child order; returns the first EditText found, or null when the tree has
     * none.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void eraserIsBehindItsPurchaseCheck() {
        // Unpaid: the first opening showed the eraser popup once; the eraser tool shows it again.
        assertEquals(1, popups());
        // The preference is already false, so the second popup comes from choosing the eraser
        // tool.
        assertFalse(activity.prefs.showEraserPopup().get());
        use(R.string.adjust_eraser);
        assertEquals(2, popups());
        // The main toolbar stays and the layer gets no mask, so erasing never started while
        // unpaid.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.bottomToolbar) instanceof BottomToolbarFragment);
        assertNull(activity.getSelectedLayer().getMask());
    }

    /**
     * Only shown dialogs holding an R.id.btn view are counted, so other dialogs shown in a test
     * leave the count alone.
     */
    static int popups() {
        int count = 0;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            count += d.findViewById(R.id.btn) != null ? 1 : 0;
        }
        return count;
    }

    @Test
    public void moreHenshinAddsTheReturnedItem() {
        use(R.string.more_henshin);
        // The editor asks MainActivity_ for a result, flagged to return one rather than open
        // normally.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity_.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(MainActivity_.RETURN_RESULT_EXTRA, false));

        // Returning the fetched item adds it as a third layer, which becomes the selection.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("item", item));
        Host.settle();
        List<Layer> layers = activity.getEditorView().layers;
        assertEquals(3, layers.size());
        assertSame(layers.get(2), activity.getSelectedLayer());
        assertEquals(1, recorder.of(MoreHenshinEvent.class).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWritesTheFinalImageAndShareSendsIt() throws Exception {
        // A single app that accepts ACTION_SEND of image/jpeg gives the share chooser one entry,
        // clicked later at index 0.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/jpeg");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, filter);

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        Host.settle();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name));
        File[] saved = dir.listFiles();
        // Exactly one file is expected, since this is the only save in the test's fresh storage.
        assertEquals(1, saved.length);
        Bitmap image = decode(saved[0]);
        EditorView view = activity.getEditorView();
        // The saved image has the editor view's width.
        assertEquals(view.getWidth(), image.getWidth());
        // The photo in the middle, the item at its matrix, the watermark at the bottom right.
        assertColor(Color.BLUE, image.getPixel(view.getWidth() / 2, view.getHeight() / 2 + 150));
        Bitmap full = decode(new File("stubs/storage/3/h/items/monster_mask/full.png"));
        Bitmap mark = decode(new File("stubs/storage/3/h/items/monster_mask/watermark.png"));
        // Item pixel (100, 100) maps through ITEM_MATRIX to (20 + 50, 30 + 50).
        assertColor(full.getPixel(100, 100), image.getPixel(20 + 50, 30 + 50));
        // Points a few pixels in from the bottom-right corners of the watermark and of the image
        // are compared, so both stay inside the edges.
        assertColor(mark.getPixel(mark.getWidth() - 5, mark.getHeight() - 5),
                image.getPixel(image.getWidth() - 3, image.getHeight() - 3));

        // After saving, the latest dialog is the share chooser.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser.getListView()).performItemClick(0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        assertEquals(Uri.fromFile(saved[0]), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Look at me", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(chat, recorder.of(ShareEvent.class).get(0).shareIntent.getComponent());
        boolean logged = false;
        // Any recorded event whose service parameter is the chat component's flattened name proves
        // the share was logged.
        for (FlurryAgent.Event e : FlurryAgent.getEvents()) {
            logged |= chat.flattenToString().equals(e.parameters.get("service"));
        }
        assertTrue(logged);
    }

    static Bitmap decode(File file) throws Exception {
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        // BitmapFactory returns null when the bytes cannot be decoded, which makes the callers
        // fail on their first pixel read.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Compares red, green and blue only, each within 24, so alpha is ignored and small drawing or
     * compression differences pass.
     */
    static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertEquals(message, Color.red(expected), Color.red(actual), 24);
        assertEquals(message, Color.green(expected), Color.green(actual), 24);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 24);
    }

    @Test
    public void backAsksAndExitFinishes() {
        // The first back press only asks: the activity keeps running and the dialog shows; item 1
        // of its list is the choice that finishes it.
        activity.onBackPressed();
        Host.settle(500);
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(dialog.getListView()).performItemClick(1);
        Host.settle(500);
        assertTrue(activity.isFinishing());
    }
}
