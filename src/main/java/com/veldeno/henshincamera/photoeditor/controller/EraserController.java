/*
 * Lets the user erase parts of the selected layer, or restore them, by painting on the layer's
 * mask bitmap, and allows the tool only with an in-app purchase or during a trial window. All
 * touches go to a composite gesture detector: one-finger drags are mapped from screen to mask
 * pixels and drawn with the erase or restore paint, while multi-finger drags and pinches pan and
 * zoom the editor view. After each painted stroke the whole mask is saved as a PNG in a cache
 * folder, and undo and redo copy a saved file back into the same mask bitmap. A slider fragment in
 * the bottom toolbar sets brush size and mode, and an overlay previews the size while the slider
 * is held. init creates the mask, binds the mask canvas to it and records the first undo state,
 * which painting and undo rely on.
 */
package com.veldeno.henshincamera.photoeditor.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.RemoteException;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import com.veldeno.android.view.CompositeGestureDetector;
import com.veldeno.henshincamera.HenshinCameraApplication;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.event.SelectEraserEvent;
import com.veldeno.henshincamera.photoeditor.EditorView;
import com.veldeno.henshincamera.photoeditor.Layer;
import com.veldeno.henshincamera.photoeditor.PhotoEditorActivity;
import com.veldeno.henshincamera.photoeditor.controller.ui.EraserRestoreDialog;
import com.veldeno.henshincamera.photoeditor.controller.ui.EraserRestoreDialog_;
import com.veldeno.henshincamera.photoeditor.controller.ui.EraserSliderFragment;
import com.veldeno.henshincamera.photoeditor.controller.ui.EraserSliderFragment_;
import com.veldeno.henshincamera.popup.EraserPopup2;
import com.veldeno.henshincamera.popup.EraserPopup2_;
import com.veldeno.henshincamera.utils.CustomEventBus_;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;

/**
 * 消しゴム機能を管理するクラス。
 */
public class EraserController extends ActionModeController implements EraserSliderFragment.SliderCallback {

    /**
     * Product ID checked against the billing connection and passed to the purchase request from
     * the popup.
     */
    public static final String PRODUCT_ID = "henshin.eraser";

    /**
     * 消しゴムモードの時に用いるペイント。
     */
    private final Paint paintEraser = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * 復元モードの時に用いるペイント。
     */
    private final Paint paintRestore = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * マスク処理のためのCanvas。
     */
    private final Canvas maskCanvas = new Canvas();

    /**
     * EditorView。
     */
    private final EditorView editorView;

    /**
     * 選択されたレイヤー。
     */
    private final Layer layer;

    /**
     * Receives every touch from interceptTouchEvent and hands it to EraserGestureListener, which
     * sorts it into painting, panning or zooming.
     */
    private final CompositeGestureDetector gestureDetector;

    /**
     * Holds one PNG snapshot of the mask per undo state; it is created in init and emptied in
     * onFinish.
     */
    private final File undoCacheDir;

    /**
     * Brush size preview returned as the action mode's custom view and faded in and out as the
     * slider is touched.
     */
    private final OverlayView overlayView;

    /**
     * 消しゴムの大きさ。
     */
    private float eraserSize;

    /**
     * True picks paintEraser for strokes and false picks paintRestore; the slider fragment
     * switches it through onEraserModeChange.
     */
    private boolean eraserMode = true;

    /**
     * Paths of mask snapshots, oldest first; entries after currentUndoIndex are the redo states.
     */
    private List<String> undoHistory = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Null until onCreateActionMode finds it, which is why checkMenuItemState tests both items for
     * null.
     */
    private MenuItem menuUndo;

    private MenuItem menuRedo;

    /**
     * Position in undoHistory of the snapshot that matches the current mask; the first recordUndo
     * moves it from -1 to 0.
     */
    private int currentUndoIndex = -1;

    public EraserController(PhotoEditorActivity activity) {
        super(activity);
        editorView = activity.getEditorView();
        layer = activity.getSelectedLayer();
        // Brush radius in screen pixels, later replaced by slider values and converted to mask
        // pixels for each stroke segment.
        eraserSize = activity.getResources().getDimension(R.dimen.eraserSize);
        gestureDetector = new CompositeGestureDetector(activity, new EraserGestureListener());
        // A fixed folder under the app cache, so onFinish wipes every file in it.
        undoCacheDir = new File(activity.getCacheDir(), "eraserUndo");
        overlayView = new OverlayView(activity);
    }

    /**
     * The flag is cached in private preferences so later checks need no billing call.
     */
    public static void setPurchased(Context ctx, boolean purchased) {
        getPrefs(ctx).edit().putBoolean("purchased", purchased).apply();
    }

    public static boolean isPurchased(Context ctx) {
        return getPrefs(ctx).getBoolean("purchased", false);
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("EraserConfig", Context.MODE_PRIVATE);
    }

    /**
     * True while the current time is before a fixed cutoff built from hard-coded calendar fields;
     * until then the tool opens without a purchase.
     */
    private static boolean isInTryPeriod() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2015);
        calendar.set(Calendar.MONTH, Calendar.MAY);
        calendar.set(Calendar.DAY_OF_MONTH, 16);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return Calendar.getInstance().before(calendar);
    }

    @Override
    public boolean isEnabled() {

        // トライ期間中ならばトライさせる。
        if (isInTryPeriod()) return true;

        // 購入済みの場合
        if (isPurchased(activity)) {
            // Even a purchase needs a selected layer, because init works on that layer's mask.
            if (layer == null) {
                Toast.makeText(activity, R.string.select_layer_first, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        }

        // 購入状態を確認
        try {
            // A positive answer is cached, so the next call returns at the purchased check without
            // asking the service.
            if (activity.getInAppBillingServiceConnection().isOwned(PRODUCT_ID)) {
                setPurchased(activity, true);
                if (layer == null) {
                    Toast.makeText(activity, R.string.select_layer_first, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    return true;
                }
            }
        } catch (RemoteException | JSONException e) {
            // A billing failure shows the exception's message and keeps the tool closed.
            e.printStackTrace();
            Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Not bought and past the trial: the purchase popup is offered and the tool does not open.
        showPopup();

        return false;
    }

    @Override
    public void init() {
        super.init();

        if (!undoCacheDir.exists()) {
            undoCacheDir.mkdirs();
        }

        // During the trial the popup is still shown to users who have not bought, with its try
        // option enabled by showPopup.
        if (!isPurchased(activity) && isInTryPeriod()) {
            showPopup();
        }

        // MULTIPLY gives a result alpha of source alpha times destination alpha, so a fully
        // transparent source clears the mask pixels it covers; the INNER blur softens the brush
        // edge and is scaled like the mask.
        paintEraser.setColor(Color.argb(0, 0xff, 0xff, 0xff));
        paintEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        paintEraser.setMaskFilter(new BlurMaskFilter(
                activity.getResources().getDimension(R.dimen.eraserBlurSize) * Layer.MASK_SCALE_FACTOR, BlurMaskFilter.Blur.INNER));

        // Opaque white drawn with SRC_OVER makes the covered mask pixels fully opaque again, which
        // undoes erasure.
        paintRestore.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
        paintRestore.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        // The fragment starts in the current mode and reports size, mode, touch and OK back
        // through the SliderCallback methods below.
        EraserSliderFragment fragment = EraserSliderFragment_.builder().eraserMode(eraserMode).build();
        fragment.setController(EraserController.this);
        activity.changeBottomToolbar(fragment);

        // The mask stays on the layer, so a later eraser session continues from earlier edits.
        if (layer.getMask() == null) {
            layer.initMask();
        }

        // Every stroke draws through this canvas, so the mask must stay the same bitmap object;
        // undo copies pixels into it instead of replacing it.
        maskCanvas.setBitmap(layer.getMask());

        // The untouched mask becomes entry 0, which undo cannot go past.
        recordUndo();

        ((HenshinCameraApplication) activity.getApplication()).analytics.event(
                "User action", "Select eraser", "", 1L);

        CustomEventBus_.getInstance_(activity).post(new SelectEraserEvent());
    }

    private void showPopup() {
        // Cancel closes the eraser even during the trial, while purchase leaves the controller
        // open and lets the activity start the purchase.
        EraserPopup2 popup = EraserPopup2_.builder().enableTry(isInTryPeriod()).build();
        popup.setOnCancelClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        popup.setOnPurchaseClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.requestPurchase(PRODUCT_ID);
            }
        });
        popup.show(activity.getSupportFragmentManager(), null);
    }

    @Override
    public View createCustomView() {
        // The overlay starts visible and fades out after a short delay, so the brush size shows
        // briefly when the tool opens.
        overlayView.animate().setStartDelay(300).alpha(0);
        return overlayView;
    }

    /**
     * Runs from init, from onUp after a stroke and after a reset; an IOException skips the entry
     * and leaves the history and index unchanged.
     */
    private void recordUndo() {
        Bitmap bmp = layer.getMask();
        try {
            File file = saveMask(bmp);
            String filePath = file.getAbsolutePath();

            // Example: history [a, b, c] at index 0 after two undos; a new stroke clears b and c,
            // appends d and sets the index to 1, so redo turns off.
            if (currentUndoIndex < undoHistory.size() - 1) {
                // リストの途中で追加された場合には途中の履歴を削除する
                undoHistory.subList(currentUndoIndex + 1, undoHistory.size()).clear();
            }

            undoHistory.add(filePath);
            // Taking the index from the size also corrects a stale index after a reset empties the
            // list: index 2 with an empty list ends at 0.
            currentUndoIndex = undoHistory.size() - 1;
            checkMenuItemState();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File saveMask(Bitmap bmp) throws IOException {
        // Each snapshot is a new uniquely named temp file, so files of dropped redo entries stay
        // on disk until onFinish.
        File file = File.createTempFile("mask", null, undoCacheDir);
        FileOutputStream fos = FileUtils.openOutputStream(file);
        try {
            // PNG is lossless, so restoring a snapshot gives back the exact mask pixels; the
            // quality argument has no effect for PNG.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } finally {
            fos.close();
        }
        return file;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(R.string.adjust_eraser);
        activity.getMenuInflater().inflate(R.menu.editor_eraser, menu);
        menuUndo = menu.findItem(R.id.menu_undo);
        menuRedo = menu.findItem(R.id.menu_redo);
        // Brings the buttons in line with any history recorded while the menu items were still
        // null.
        checkMenuItemState();
        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_undo:
                if (currentUndoIndex > 0) {
                    --currentUndoIndex;
                    checkMenuItemState();
                    // The index moves before the restore; the return value only tells whether the
                    // snapshot decoded.
                    return restoreFromUndoHistory(currentUndoIndex);
                }
                return false;
            case R.id.menu_redo:
                if (currentUndoIndex < undoHistory.size() - 1) {
                    ++currentUndoIndex;
                    checkMenuItemState();
                    return restoreFromUndoHistory(currentUndoIndex);
                }
                return false;
            case R.id.menu_eraser_reset_to_default:
                // 元の画像に戻すか確認のダイアログを表示
                EraserRestoreDialog dialog = EraserRestoreDialog_.builder().build();
                dialog.setCallback(new EraserRestoreDialog.Callback() {
                    @Override
                    public void onOkClicked() {
                        // マスクを初期化
                        layer.restoreMaskToDefault();
                        // Redraws the layer from the reset mask.
                        layer.updateCache();
                        // 履歴をやり直す
                        undoHistory.clear();
                        // The fresh history holds only the default mask at index 0, so undo and
                        // redo both turn off.
                        recordUndo();
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), null);
                return true;
        }
        return false;
    }

    /**
     * Undo is off at the oldest snapshot and redo at the newest; a null item is skipped.
     */
    private void checkMenuItemState() {
        if (menuUndo != null) {
            if (currentUndoIndex == 0) {
                menuUndo.setEnabled(false);
            } else {
                menuUndo.setEnabled(true);
            }
        }
        if (menuRedo != null && undoHistory != null) {
            if (currentUndoIndex == undoHistory.size() - 1) {
                menuRedo.setEnabled(false);
            } else {
                menuRedo.setEnabled(true);
            }
        }
    }

    private boolean restoreFromUndoHistory(int currentUndoIndex) {
        String filePath = undoHistory.get(currentUndoIndex);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap != null) {
            // The raw bytes are copied across as they are, so the file must decode to the mask's
            // size and pixel layout.
            ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(buffer);
            // The copy above left the buffer position at its end; rewinding lets the mask read
            // from the first byte.
            buffer.position(0);
            layer.getMask().copyPixelsFromBuffer(buffer);
            layer.updateCache();
            // The decoded bitmap only carries the pixels and is released once they are copied.
            bitmap.recycle();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onEraserModeChange(boolean isEraserMode) {
        this.eraserMode = isEraserMode;
        // Only the title changes here; the next stroke picks its paint from eraserMode.
        getActionMode().setTitle(isEraserMode ? R.string.adjust_eraser : R.string.eraser_restore);
    }

    @Override
    public void onSliderTouchStarted() {
        overlayView.animate().setStartDelay(0).alpha(1);
    }

    @Override
    public void onSliderTouchStopped() {
        overlayView.animate().setStartDelay(0).alpha(0);
    }

    @Override
    public void onSliderChange(float value) {
        eraserSize = value;
        // Redraws the preview circle at the new radius; strokes read eraserSize on each move.
        overlayView.invalidate();
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        // Undo履歴をクリア
        if (undoCacheDir.exists()) {
            try {
                // Deletes every snapshot, including ones no longer in the history, and keeps the
                // folder itself.
                FileUtils.cleanDirectory(undoCacheDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean interceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // Returns true for every event, so the eraser consumes all touches while it is active.
        return true;
    }

    /**
     * The points arrive in editor content coordinates: the inverted layer matrix takes them into
     * the layer's own space, then MASK_SCALE_FACTOR scales them to mask pixels, and the radius
     * goes through the same two steps.
     */
    private void drawOnMask(float[] pts, float radius, Paint paint) {
        // ビュー座標 -> 物理座標
        Matrix tmpMatrix = new Matrix();
        layer.getMatrix().invert(tmpMatrix);
        tmpMatrix.mapPoints(pts);
        radius = tmpMatrix.mapRadius(radius);
        // The inverse layer matrix is no longer needed, so setScale reuses the same object for the
        // second step.
        tmpMatrix.setScale(Layer.MASK_SCALE_FACTOR, Layer.MASK_SCALE_FACTOR);

        // 物理座標 -> マスクの座標
        tmpMatrix.mapPoints(pts);
        radius = tmpMatrix.mapRadius(radius);

        // A dot at each end plus a line one brush wide form a capsule, so fast drags leave no gaps
        // and the ends are round.
        maskCanvas.drawCircle(pts[0], pts[1], radius, paint);
        maskCanvas.drawCircle(pts[2], pts[3], radius, paint);

        // drawLines uses the stroke width, which stays set on the shared paint for the next call.
        paint.setStrokeWidth(radius * 2);
        maskCanvas.drawLines(pts, paint);
    }

    private class EraserGestureListener extends CompositeGestureDetector.SimpleOnCompositeGestureListener {

        /**
         * Reused inverse of the view matrix, recomputed on every move because panning and zooming
         * change it.
         */
        private final Matrix invertViewport = new Matrix();
        private boolean eraseOnSingleTap, recordUndo;

        @Override
        public boolean onDown(MotionEvent e) {
            // Each gesture starts as a possible stroke that has not yet changed the mask.
            eraseOnSingleTap = true;
            recordUndo = false;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int pointerCount = e2.getPointerCount();

            // シングルタッチのとき
            if (eraseOnSingleTap && pointerCount == 1) {
                // ビューポートの反転行列
                editorView.getViewMatrix().invert(invertViewport);

                // 画面上のradius
                float radius = invertViewport.mapRadius(eraserSize);

                // 始点は現在のタッチ座標、終点はそこからdistanceX, distanceYだけずらした座標。
                float[] pts = new float[]{e2.getX(), e2.getY(), e2.getX() + distanceX, e2.getY() + distanceY};

                // The scroll distance is the previous position minus the current one, so the
                // second point is where the finger last was, and both ends go from screen to
                // content coordinates.
                invertViewport.mapPoints(pts);

                // Example: at 2x zoom an eraserSize of 40 gives a content radius of 20, so the
                // brush keeps its on-screen size at any zoom.
                if (eraserMode) {
                    drawOnMask(pts, radius, paintEraser);
                } else {
                    drawOnMask(pts, radius, paintRestore);
                }

                // The layer is refreshed after each segment so the change shows while dragging.
                layer.updateCache();

                // The snapshot waits for onUp, giving one undo step per stroke rather than one per
                // move.
                recordUndo = true;
            }
            // マルチタッチなどのとき
            else {
                // スクロールを反映
                eraseOnSingleTap = false;
                // Painting stays off until the next onDown, even if the extra finger lifts; the
                // negative offset moves the content along with the fingers.
                editorView.getViewMatrix().postTranslate(-distanceX, -distanceY);
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zooms around the pinch focus and stops painting for the rest of this gesture.
            eraseOnSingleTap = false;
            editorView.getViewMatrix().postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public void onUp(MotionEvent e) {
            // Only gestures that painted store a snapshot; pans, zooms and taps add no undo step.
            if (recordUndo) {
                recordUndo();
            }
        }
    }

    /**
     * Fills the editor with the background colour and draws a circle of the current brush radius
     * at its centre.
     */
    public class OverlayView extends View {

        private final Paint paint = new Paint();
        private final int background = getResources().getColor(R.color.eraserOverlayBackground);

        public OverlayView(Context context) {
            super(context);
            paint.setColor(getResources().getColor(R.color.eraserOverlayPreview));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(background);
            canvas.drawCircle(getWidth() * 0.5f, getHeight() * 0.5f, eraserSize, paint);
        }
    }
}
