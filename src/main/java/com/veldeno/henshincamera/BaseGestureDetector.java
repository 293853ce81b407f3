/*
 * Turns touch gestures on a transformed item image into matrix edits, which subclasses apply
 * through the abstract hooks. A CompositeGestureDetector created in init forwards every touch to
 * the GestureListener from createGestureListener. onDown maps the touch into the item's own pixel
 * space through the inverse of getTransformMatrix, then picks a scroll mode by how close the touch
 * lands to a corner or an edge midpoint. Each later onScroll uses that mode, plus the stored
 * distance, angle or item-space position, to move the item, to scale and rotate it together, or to
 * stretch one side; pinch and twist go to onScale and onRotate. The listener keeps per-gesture
 * state, so onDown has to run before the other callbacks of a gesture.
 */
package com.veldeno.henshincamera;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.veldeno.android.view.CompositeGestureDetector;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.utils.OnScaleHelper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.DimensionRes;

@EBean
abstract class BaseGestureDetector {
    /**
     * Modes chosen in onDown: default moves the item, scale-rotate comes from grabbing a corner,
     * and the other four stretch one side from its edge midpoint.
     */
    private static final int SCROLL_DEFAULT = 0;
    private static final int SCROLL_SCALE_ROTATE = 1;
    private static final int SCROLL_SCALE_TOP = 2;
    private static final int SCROLL_SCALE_RIGHT = 3;
    private static final int SCROLL_SCALE_BOTTOM = 4;
    private static final int SCROLL_SCALE_LEFT = 5;

    @RootContext
    Context ctx;
    @Bean
    OnScaleHelper onScaleHelper;
    @DimensionRes
    float selectedLayerCornerTouchSize;
    private CompositeGestureDetector gd;

    @AfterInject
    void init() {
        // The listener is created once, here, after injection has set ctx; onTouchEvent before
        // this would find gd unset.
        gd = new CompositeGestureDetector(ctx, createGestureListener());
    }

    public void onTouchEvent(MotionEvent event) {
        gd.onTouchEvent(event);
    }

    private static float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * atan2 gets dx first, so the angle is measured from the +y axis toward +x: a point straight
     * below the centre gives 0 and one to its right gives 90.
     */
    private static float getAngle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(x2 - x1, y2 - y1));
    }

    protected abstract Matrix getTransformMatrix();

    protected abstract Item getItem();

    protected abstract void scrollItem(float dx, float dy);

    protected abstract void scaleAndRotate(float scale, float rotate, float focusX, float focusY);

    protected abstract void preScale(float scaleX, float scaleY, float px, float py);

    protected abstract void postScale(float scaleX, float scaleY, float px, float py);

    protected abstract void postRotate(float degrees, float px, float py);

    protected abstract void preRotate(float degrees, float px, float py);

    protected abstract boolean isFlipped();

    protected abstract GestureListener createGestureListener();

    public class GestureListener extends CompositeGestureDetector.SimpleOnCompositeGestureListener {
        /**
         * Reused buffers for mapPoints, overwritten by each calc call and read right after it.
         */
        private final float[] touchPositionInItemCoords = new float[2];
        private final float[] center = new float[2];
        private Matrix toItemLocalCoordsMatrix = new Matrix();
        private Item item;
        // for scaling and rotating by dragging a corner
        private float prevDist;
        private float prevAngle;
        // for scroll
        private int scrollMode;
        private float prevPositionInItemCoordsX;
        private float prevPositionInItemCoordsY;

        @Override
        public boolean onDown(MotionEvent e) {
            // The item is fetched once per gesture, here; onScroll, onScale and onRotate read this
            // field, so they rely on an earlier onDown.
            item = getItem();
            float touchX = e.getX();
            float touchY = e.getY();

            // 接触位置を写真の座標系に変換 (画像の左上を(0, 0)とする)
            calcTouchPositionInItemCoords(touchX, touchY);
            final float itemLocalX = touchPositionInItemCoords[0];
            final float itemLocalY = touchPositionInItemCoords[1];

            prevPositionInItemCoordsX = itemLocalX;
            prevPositionInItemCoordsY = itemLocalY;

            // Item-local space runs from (0, 0) to the full image size, the same box calcCenterXY
            // takes its midpoint from.
            float width = item.images.full.size.width;
            float height = item.images.full.size.height;

            // Corners are tested before edges, so on a small item a touch within range of both a
            // corner and an edge midpoint picks scale-rotate.
            if (getDistance(itemLocalX, itemLocalY, 0, 0) < selectedLayerCornerTouchSize ||
                    getDistance(itemLocalX, itemLocalY, width, 0) < selectedLayerCornerTouchSize ||
                    getDistance(itemLocalX, itemLocalY, 0, height) < selectedLayerCornerTouchSize ||
                    getDistance(itemLocalX, itemLocalY, width, height) < selectedLayerCornerTouchSize) {
                // 写真の四隅を移動しようとしている場合、回転または拡縮のための初期値を設定する

                scrollMode = SCROLL_SCALE_ROTATE;

                // calcCenterXY()で画像の中心点の座標 (X, Y)に反映される
                calcCenterXY(item, getTransformMatrix());

                float centerX = getCenterX();
                float centerY = getCenterY();

                // 中心と接触位置の距離と角度を算出 (拡縮と回転を利用するのに利用)
                prevDist = getDistance(centerX, centerY, touchX, touchY);
                prevAngle = getAngle(centerX, centerY, touchX, touchY);
            } else if (!item.scaleProportionally) {
                // 縦横比が自由に変えられるアイテムなら

                float centerX = width * 0.5f;
                float centerY = height * 0.5f;

                // Midpoints are tested in the order top, right, bottom, left, and the first hit
                // wins. Only items whose aspect ratio may change get side stretching.
                if (getDistance(itemLocalX, itemLocalY, centerX, 0) < selectedLayerCornerTouchSize) {
                    scrollMode = SCROLL_SCALE_TOP;
                } else if (getDistance(itemLocalX, itemLocalY, width, centerY) < selectedLayerCornerTouchSize) {
                    scrollMode = SCROLL_SCALE_RIGHT;
                } else if (getDistance(itemLocalX, itemLocalY, centerX, height) < selectedLayerCornerTouchSize) {
                    scrollMode = SCROLL_SCALE_BOTTOM;
                } else if (getDistance(itemLocalX, itemLocalY, 0, centerY) < selectedLayerCornerTouchSize) {
                    scrollMode = SCROLL_SCALE_LEFT;
                } else {
                    scrollMode = SCROLL_DEFAULT;
                }

            } else {
                scrollMode = SCROLL_DEFAULT;
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returning false leaves multi-finger motion to onScale and onRotate.
            if (e2.getPointerCount() != 1) {
                // 指が1本でない場合は処理しない
                return false;
            }

            if (scrollMode == SCROLL_DEFAULT) {
                // スタンプの移動処理
                scrollItem(-distanceX, -distanceY);
            } else if (scrollMode == SCROLL_SCALE_ROTATE) {
                // 指の位置からスタンプの縮尺と回転量を算出する

                // 指の位置
                float newX = e2.getX();
                float newY = e2.getY();

                // calcCenterXY()で画像の中心点の座標 (X, Y)に反映される
                calcCenterXY(item, getTransformMatrix());

                // 今までの計算を間略化するために変数に入れる
                float centerX = getCenterX();
                float centerY = getCenterY();

                // 画像の中心点と指の移動後の位置の距離と角度を算出
                float newDist = getDistance(centerX, centerY, newX, newY);
                float newAngle = getAngle(centerX, centerY, newX, newY);

                // 画像の中心点と指の位置の距離を縮尺に利用する
                float scale = newDist / prevDist;

                // 前回の角度は40度、新しい角度は45度なら-5度にする
                float angle = prevAngle - newAngle;

                scaleAndRotate(scale, angle, centerX, centerY);

                prevDist = newDist;
                prevAngle = newAngle;
            } else {
                // 指のX座標、Y座標を画像の座標系に変換する
                calcTouchPositionInItemCoords(e2.getX(), e2.getY());

                // 前回からの移動距離を調べる
                float moveX = touchPositionInItemCoords[0] - prevPositionInItemCoordsX;
                float moveY = touchPositionInItemCoords[1] - prevPositionInItemCoordsY;

                float width = item.images.full.size.width;
                float height = item.images.full.size.height;

                // Each pivot is the midpoint of the opposite edge, so that edge stays fixed.
                // preScale acts in item space, so the stretch follows the item's own axes even
                // when it is rotated.
                switch (scrollMode) {
                    case SCROLL_SCALE_TOP: {
                        // Dragging the top edge upward gives a negative moveY, which grows the
                        // height. Example: height 200 and moveY -20 give a scale of 220/200 = 1.1.
                        float newHeight = height - moveY;
                        // A zero or negative size, from dragging past the opposite edge, is
                        // skipped, so the item cannot collapse or flip.
                        if (newHeight > 0) {
                            float scaleYT = newHeight / height;
                            preScale(1, scaleYT, width * 0.5f, height);
                        }
                        break;
                    }
                    case SCROLL_SCALE_RIGHT: {
                        float newWidth = width + moveX;
                        if (newWidth > 0) {
                            // Example: width 200 with the finger mapped to x 230 gives moveX 30
                            // and a scale of 1.15 about x 0, which moves the right edge to the
                            // finger.
                            float scaleXR = newWidth / width;
                            preScale(scaleXR, 1, 0, height * 0.5f);
                        }
                        break;
                    }
                    case SCROLL_SCALE_BOTTOM: {
                        float newHeight = height + moveY;
                        if (newHeight > 0) {
                            float scaleYB = newHeight / height;
                            preScale(1, scaleYB, width * 0.5f, 0);
                        }
                        break;
                    }
                    case SCROLL_SCALE_LEFT: {
                        float newWidth = width - moveX;
                        if (newWidth > 0) {
                            float scaleXL = newWidth / width;
                            preScale(scaleXL, 1, width, height * 0.5f);
                        }
                        break;
                    }
                }
            }

            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleX;
            float scaleY;

            // Items that keep their proportions use the detector's single factor on both axes. For
            // the others, OnScaleHelper supplies separate X and Y factors, and the event is
            // dropped when it declines.
            if (item.scaleProportionally) {
                scaleY = detector.getScaleFactor();
                scaleX = scaleY;
            } else {
                if (!onScaleHelper.detectScaleXY(gd.getCurrentEvent(), detector)) {
                    return false;
                }
                scaleX = onScaleHelper.getScaleX();
                scaleY = onScaleHelper.getScaleY();
            }

            // The face centre is stored as a fraction of the image size; for example 0.5 on a
            // width of 400 gives px 200 in item-local space, which is where preScale's pivot
            // lives.
            float px = item.face.center.x * item.images.full.size.width;
            float py = item.face.center.y * item.images.full.size.height;

            preScale(scaleX, scaleY, px, py);

            return true;
        }

        @Override
        public boolean onRotate(float degrees, float focusX, float focusY) {
            // The detector's focus point is not used; rotation is always about the item's
            // on-screen centre.
            calcCenterXY(item, getTransformMatrix());
            postRotate(degrees, getCenterX(), getCenterY());

            return true;
        }

        /**
         * Maps the item's local midpoint through the given matrix into screen coordinates, for
         * getCenterX and getCenterY to read.
         */
        void calcCenterXY(Item item, Matrix matrix) {
            center[0] = item.images.full.size.width * 0.5f;
            center[1] = item.images.full.size.height * 0.5f;
            matrix.mapPoints(center);
        }

        void calcTouchPositionInItemCoords(float touchX, float touchY) {
            // The inverse is rebuilt on each call because the matrix changes during a gesture.
            // Matrix.invert leaves the previous inverse in place when the matrix cannot be
            // inverted.
            getTransformMatrix().invert(toItemLocalCoordsMatrix);
            touchPositionInItemCoords[0] = touchX;
            touchPositionInItemCoords[1] = touchY;
            toItemLocalCoordsMatrix.mapPoints(touchPositionInItemCoords);
        }

        float getCenterX() {
            return center[0];
        }

        float getCenterY() {
            return center[1];
        }
    }
}
