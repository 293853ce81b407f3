/*
 * Concrete LayerListItemView subclass that carries out the setup its annotations describe. Each
 * constructor assigns the event bus and layout params and registers the instance with its own
 * OnViewChangedNotifier. onFinishInflate inflates the row layout once and then fires that
 * notifier, which calls onViewChanged to find the thumbnail and eye views, attach the eye handler
 * and run init. The static build methods construct the row and call onFinishInflate at once, which
 * is how LayerListView creates rows in code.
 */
package com.veldeno.henshincamera.photoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.utils.CustomEventBus_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LayerListItemView_
        extends LayerListItemView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keeps the row layout from being inflated twice if onFinishInflate is reached more than once.
     */
    private boolean alreadyInflated_ = false;

    public LayerListItemView_(Context context) {
        super(context);
        init_();
    }

    public LayerListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LayerListItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static LayerListItemView build(Context context, AttributeSet attrs) {
        LayerListItemView_ instance = new LayerListItemView_(context, attrs);
        // A view constructed in code never gets onFinishInflate from an inflater, so without this
        // call the children, view fields and click handlers would stay unset.
        instance.onFinishInflate();
        return instance;
    }

    public static LayerListItemView build(Context context, AttributeSet attrs, int defStyle) {
        LayerListItemView_ instance = new LayerListItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static LayerListItemView build(Context context) {
        LayerListItemView_ instance = new LayerListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Adds the layout's children under this LinearLayout, which is passed as the root.
            inflate(getContext(), R.layout.photoeditor_layer_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is installed while the listener is registered, so registration
        // ties this object to it. The previous notifier is put back at the end so other views'
        // notifiers stay as they were.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The bus is in place before initLayoutParams, and so before any click can post.
        eventBus = CustomEventBus_.getInstance_(getContext());
        initLayoutParams();
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // internalFindViewById here is plain findViewById on this row.
        layerThumbnail = (ImageView) hasViews.internalFindViewById(R.id.layerThumbnail);
        layerShow = (ImageView) hasViews.internalFindViewById(R.id.layerShow);
        // The toggle handler is attached only when the layout actually contains the eye view.
        if (layerShow != null) {
            layerShow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LayerListItemView_.this.layerShow();
                }
            });
        }
        // Called last so the row click listener is set after the children exist.
        init();
    }

}
