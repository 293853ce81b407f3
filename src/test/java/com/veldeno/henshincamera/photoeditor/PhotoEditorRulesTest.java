/*
 * Robolectric tests that open the photo editor on a single photo layer and check its rules. The
 * tools that need a layer refuse with a toast when none is selected. The eraser unlocks only when
 * the installed store service lists its product as owned. Eraser strokes undo, redo and reset
 * within their bounds, and shrinking a layer rebuilds its mask. The editor view redraws only after
 * a layer changes. Each test calls open first with the store stub it needs; tearDown then runs
 * that activity through pause, stop and destroy and resets Host, so controller must be set by
 * open.
 */
package com.veldeno.henshincamera.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.view.Menu;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.host.Host;
import com.veldeno.henshincamera.host.StoreBillingService;
import com.veldeno.henshincamera.photoeditor.controller.BrightnessController;
import com.veldeno.henshincamera.photoeditor.controller.EraserController;
import com.veldeno.henshincamera.photoeditor.controller.FlipController;
import com.veldeno.henshincamera.photoeditor.controller.MoreHenshinController;
import com.veldeno.henshincamera.photoeditor.controller.TextInputController;
import com.veldeno.henshincamera.utils.CustomEventBus_;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the editor rests on: layer selection, the eraser's purchase check, undo bounds, redraws. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorRulesTest {

    /** The store answering that this user owns the eraser. */
    static class OwnedEraser extends StoreBillingService {
        /**
         * Overrides the owned-SKU list so the eraser's purchase check finds its product id; tests
         * that use a plain StoreBillingService get an eraser that is not owned.
         */
        @Override
        protected List<String> ownedSkus() {
            return Collections.singletonList(EraserController.PRODUCT_ID);
        }
    }

    /**
     * Kept so tearDown can end the same activity's lifecycle; activity is the instance it built.
     */
    ActivityController<PhotoEditorActivity_> controller;
    PhotoEditorActivity_ activity;

    /**
     * Host.boot runs before Host.install, and both run before the launch so the activity sees the
     * chosen store; the config holds one layer made from the shared test photo.
     */
    void open(StoreBillingService store) throws Exception {
        Host.boot();
        Host.install(store);
        controller = PhotoEditorActivityTest.open(PhotoEditorActivity_.intent(RuntimeEnvironment.getApplication())
                .config(new PhotoEditorActivity.Config.Builder().addLayer(PhotoEditorActivityTest.photoUri()).build()).get());
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        Host.reset();
    }

    @Test
    public void layerControllersNeedASelectedLayer() throws Exception {
        open(new OwnedEraser());
        // Clearing the selection is what makes the layer tools refuse.
        activity.selectLayer(null);
        PhotoEditorActivity.Controller[] needLayer = {new BrightnessController(activity), new FlipController(activity),
                new EraserController(activity)};
        for (PhotoEditorActivity.Controller c : needLayer) {
            // Reset on every pass so each toast check sees that controller's own toast, not one
            // left by the previous controller.
            ShadowToast.reset();
            assertFalse(c.isEnabled());
            assertEquals(activity.getString(R.string.select_layer_first), ShadowToast.getTextOfLatestToast());
        }
        // Text input and the more-henshin tool don't depend on a selected layer, so they stay
        // enabled with none selected.
        assertTrue(new TextInputController(activity).isEnabled());
        assertTrue(new MoreHenshinController(activity).isEnabled());
    }

    @Test
    public void unpaidEraserStaysLocked() throws Exception {
        open(new StoreBillingService());
        EraserController eraser = new EraserController(activity);
        assertFalse(eraser.isEnabled());
        // The locked eraser's refusal shows a dialog, and its positive button starts the purchase
        // flow.
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(500);
        // The purchase goes to the store for the eraser under request code 2; the store sells nothing.
        assertEquals(EraserController.PRODUCT_ID, activity.productId);
        // No activity is started for a result, so no purchase screen opens.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        String forged = "{\"productId\":\"henshin.eraser\",\"developerPayload\":\"payload1\"}";
        // Hands the activity a successful result under the eraser's request code, with purchase
        // data naming the eraser; ownership still comes only from the store's owned list, so the
        // eraser stays unpurchased and disabled.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", forged));
        assertFalse(EraserController.isPurchased(activity));
        assertFalse(new EraserController(activity).isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownedEraserErasesUndoesRedoesAndResets() throws Exception {
        open(new OwnedEraser());
        assertTrue(EraserController.isPurchased(activity));
        EraserController eraser = new EraserController(activity);
        assertTrue(eraser.isEnabled());
        // Posting the toolbar click on the event bus selects the eraser, and the settle lets it
        // start the action mode whose menu is read below.
        CustomEventBus_.getInstance_(activity).post(new BottomToolbarFragment.OnClickEvent(eraser));
        Host.settle(500);
        Menu menu = eraser.getActionMode().getMenu();
        // Nothing to undo before the first stroke.
        assertFalse(menu.findItem(R.id.menu_undo).isEnabled());
        assertFalse(eraser.onActionItemClicked(eraser.getActionMode(), menu.findItem(R.id.menu_undo)));

        Bitmap mask = activity.getSelectedLayer().getMask();
        EditorView view = activity.getEditorView();
        // The view's centre in mask pixels (a quarter of the layer's).
        float[] centre = {view.getWidth() / 2f, view.getHeight() / 2f};
        // Maps the view centre back through the inverse of the layer matrix into layer
        // coordinates, then scales it into mask coordinates; e.g. with an identity layer matrix, a
        // centre of (400, 300) and a factor of 0.25, the probe is mask pixel (100, 75).
        Matrix toLayer = new Matrix();
        activity.getSelectedLayer().getMatrix().invert(toLayer);
        toLayer.postScale(Layer.MASK_SCALE_FACTOR, Layer.MASK_SCALE_FACTOR);
        toLayer.mapPoints(centre);
        int x = (int) centre[0], y = (int) centre[1];
        // Mask pixels that have not been erased are opaque white.
        assertEquals(Color.WHITE, mask.getPixel(x, y));
        // An 80-pixel horizontal drag through the centre erases the probe pixel; the check accepts
        // any alpha under 128 rather than full transparency.
        PhotoEditorActivityTest.drag(view, view.getWidth() / 2f - 40, view.getHeight() / 2f,
                view.getWidth() / 2f + 40, view.getHeight() / 2f);
        int erased = mask.getPixel(x, y);
        assertTrue(Integer.toHexString(erased), Color.alpha(erased) < 128);
        assertTrue(menu.findItem(R.id.menu_undo).isEnabled());

        assertFalse(menu.findItem(R.id.menu_redo).isEnabled());
        // Nothing newer to redo.
        assertFalse(eraser.onActionItemClicked(eraser.getActionMode(), menu.findItem(R.id.menu_redo)));

        // One undo restores white and leaves nothing more to undo; one redo brings back the exact
        // erased value and leaves nothing more to redo.
        assertTrue(eraser.onActionItemClicked(eraser.getActionMode(), menu.findItem(R.id.menu_undo)));
        assertEquals(Color.WHITE, mask.getPixel(x, y));
        assertFalse(menu.findItem(R.id.menu_undo).isEnabled());
        assertTrue(eraser.onActionItemClicked(eraser.getActionMode(), menu.findItem(R.id.menu_redo)));
        assertEquals(erased, mask.getPixel(x, y));
        assertFalse(menu.findItem(R.id.menu_redo).isEnabled());

        // Reset asks for confirmation in a dialog. The looper is idled before the click so the
        // dialog shows, and after it so the reset applies, which also clears the undo history.
        assertTrue(eraser.onActionItemClicked(eraser.getActionMode(), menu.findItem(R.id.menu_eraser_reset_to_default)));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, mask.getPixel(x, y));
        assertFalse(menu.findItem(R.id.menu_undo).isEnabled());

        // Shrinking the layer bakes the scale into it; the mask is rebuilt at the new size.
        ImageLayer layer = (ImageLayer) activity.getSelectedLayer();
        // Blacks out the left half of the mask so the rebuilt mask can be checked for keeping that
        // split.
        new Canvas(mask).drawRect(0, 0, mask.getWidth() / 2, mask.getHeight(), new Paint());
        layer.getMatrix().setScale(0.5f, 0.5f);
        // With a 0.5 scale set on the matrix, the rebuilt mask's width is the layer bounds' width
        // times MASK_SCALE_FACTOR; the probe at a quarter of the width must stay black and the one
        // at three quarters white.
        layer.shurink();
        Bitmap shrunk = layer.getMask();
        assertEquals((int) (layer.getBounds().width() * Layer.MASK_SCALE_FACTOR), shrunk.getWidth());
        assertEquals(Color.BLACK, shrunk.getPixel(shrunk.getWidth() / 4, shrunk.getHeight() / 2));
        assertEquals(Color.WHITE, shrunk.getPixel(shrunk.getWidth() * 3 / 4, shrunk.getHeight() / 2));
    }

    @Test
    public void editorRedrawsOnlyWhenALayerChanges() throws Exception {
        open(new StoreBillingService());
        EditorView view = activity.getEditorView();
        // The first draw may invalidate, so the flag is cleared after it and only the second,
        // unchanged draw is checked.
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(view).clearWasInvalidated();
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(view).wasInvalidated());

        // A brightness change on the selected layer must invalidate the view.
        new BrightnessController(activity).onSliderChange(0.3f);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(view).wasInvalidated());
    }
}
