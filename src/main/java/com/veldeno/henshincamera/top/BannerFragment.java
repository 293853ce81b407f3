/*
 * Shows banner images that rotate in a ViewFlipper and reacts to flings and taps on it.
 * applyBanners adds one image view per banner item, tags each view with its item, and starts
 * automatic flipping when there is more than one. The shared listener reports the visible item
 * whenever an in-animation ends. A fast horizontal fling moves one image forward or back with a
 * slide animation, then puts the fade animations back. A tap reports the current item, then either
 * loads a linked category through the API or opens the action URL in another activity.
 */
package com.veldeno.henshincamera.top;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPI;
import com.veldeno.henshincamera.api.HenshinAPIS3;
import com.veldeno.henshincamera.data.Banner;
import com.veldeno.henshincamera.data.BannerItem;
import com.veldeno.henshincamera.data.Category;
import com.veldeno.henshincamera.event.BannerShowEvent;
import com.veldeno.henshincamera.event.BannerSwipeEvent;
import com.veldeno.henshincamera.event.BannerTapEvent;
import com.veldeno.henshincamera.event.SelectCategoryEvent;
import com.veldeno.henshincamera.framework.HenshinCameraFragment;
import com.veldeno.henshincamera.utils.VolleyUtils;
import com.veldeno.henshincamera.widget.BannerImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;

/**
 * バナー
 */
@EFragment(R.layout.fragment_banner)
public class BannerFragment extends HenshinCameraFragment {

    @FragmentArg
    Banner banner;

    @ViewById
    ViewFlipper viewFlipper;

    @Bean(HenshinAPIS3.class)
    HenshinAPI api;

    @Bean
    VolleyUtils v;

    private GestureDetectorCompat gestureDetector;

    @AfterInject
    public void init() {
        //フリックイベント
        gestureDetector = new GestureDetectorCompat(
                getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    // GestureDetector reports velocities in pixels per second, so a fling must
                    // reach 1000 px/s in either horizontal direction.
                    final float threshold = 1000.0f;

                    @Override
                    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

                        // フリックイベント
                        if (viewFlipper.getChildCount() > 1 && (!(velocityX < threshold) || !(velocityX > -threshold))) {
                            viewFlipper.stopFlipping();
                            // 右
                            if (velocityX > threshold) {
                                viewFlipper.setInAnimation(getActivity(), R.anim.back_to_category_list_in);
                                viewFlipper.setOutAnimation(getActivity(), R.anim.back_to_category_list_out);
                                // setInAnimation loads a new Animation object, so the listener is
                                // attached again. Without this, the manually shown item would post
                                // no show event.
                                viewFlipper.getInAnimation().setAnimationListener(listener);
                                viewFlipper.showNext();
                            }
                            // 左
                            else if (velocityX < -threshold) {
                                viewFlipper.setInAnimation(getActivity(), R.anim.into_category_details_in);
                                viewFlipper.setOutAnimation(getActivity(), R.anim.into_category_details_out);
                                viewFlipper.getInAnimation().setAnimationListener(listener);
                                viewFlipper.showPrevious();
                            }
                            viewFlipper.startFlipping();
                            // The fades are set back after the manual step, so later automatic
                            // flips use fade rather than slide.
                            viewFlipper.setInAnimation(getActivity(), android.R.anim.fade_in);
                            viewFlipper.setOutAnimation(getActivity(), android.R.anim.fade_out);
                            viewFlipper.getInAnimation().setAnimationListener(listener);
                            // The swipe event is posted for every fling that passes the outer
                            // test, and returning true consumes the fling.
                            eventBus.post(new BannerSwipeEvent());
                            return true;
                        }
                        return false;
                    }
                });
    }

    @AfterViews
    void applyBanners() {
        // コンテンツあるなら
        if (banner.items.length != 0) {
            // Flipperにコンテンツを追加
            for (BannerItem item : banner.items) {
                // The view measures itself as the drawable's bounds mapped through its image
                // matrix. For example, a 200x100 drawable under a 2x scale measures 400x200.
                // Without a drawable it falls back to normal measuring. r is reused so each
                // measure pass allocates nothing.
                BannerImageView imageView = new BannerImageView(getActivity()) {
                    final RectF r = new RectF();

                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        Matrix m = getImageMatrix();
                        Drawable d = getDrawable();
                        if (d != null) {
                            r.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                            m.mapRect(r);
                            setMeasuredDimension((int) r.width(), (int) r.height());
                        } else {
                            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                        }
                    }
                };
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                String imageUrl = api.relativePathToURL(item.imagePath, item.imageUrl);

                imageView.setImageUrl(imageUrl, v.getDefaultImageLoader());
                // The tag carries the item, so the animation listener and the click handler can
                // read back the item that is on screen.
                imageView.setTag(item);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                viewFlipper.addView(imageView);
            }
            // 表示イベント発行
            eventBus.post(new BannerShowEvent(banner.items[0]));
            // 複数コンテンツあるなら
            if (viewFlipper.getChildCount() > 1) {
                // アニメーションがあるので終了時にリスナを登録
                viewFlipper.getInAnimation().setAnimationListener(listener);
                // viewFlipper起動
                viewFlipper.startFlipping();
                //interval設定
                viewFlipper.setFlipInterval(banner.rotationInterval * 1000);
            }
        }
    }

    private final Animation.AnimationListener listener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // This local is a BannerItem and shadows the Banner field of the same name.
            BannerItem banner = (BannerItem) viewFlipper.getCurrentView().getTag();
            // 表示イベント発行
            eventBus.post(new BannerShowEvent(banner));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    @Click
    void viewFlipper() {
        // A current view with no tag does nothing. A tagged item with no actionUrl posts only the
        // tap event.
        BannerItem banner = (BannerItem) viewFlipper.getCurrentView().getTag();

        if (banner != null) {
            eventBus.post(new BannerTapEvent(banner));

            if (banner.actionUrl != null) {
                Uri uri = Uri.parse(banner.actionUrl);

                // Only links on this one host are checked against the category path. If the path
                // does not match, nothing opens.
                if ("henshin.vendor.example".equals(uri.getHost())) {
                    Pattern p = Pattern.compile("/h/categories/(.+)/category.json");
                    Matcher m = p.matcher(uri.getPath());

                    // find matches anywhere in the path, and the greedy group takes everything
                    // between the two fixed parts. For example, /h/categories/a/b/category.json
                    // gives the id a/b.
                    if (m.find()) {
                        String id = m.group(1);

                        api.category(id, new Response.Listener<Category>() {
                            @Override
                            public void onResponse(Category category) {
                                // The event carries the loaded category and the flipper view.
                                eventBus.post(new SelectCategoryEvent(category,viewFlipper));
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                            }
                        });
                    }
                } else {
                    // Links on any other host go to whichever activity handles ACTION_VIEW for
                    // that URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }

        }
    }

    @Touch
    boolean viewFlipper(MotionEvent event) {
        // gestureDetector is created in init, which must run before any touch reaches this method.
        return gestureDetector.onTouchEvent(event);
    }
}
