/*
 * Concrete subclass that assembles the button in code. The constructor injects the event bus.
 * build() inflates bottom_toolbar_button into this view. The notifier then calls onViewChanged,
 * which finds the icon and text views and routes clicks on btnContainer to the parent's handler.
 */
package com.veldeno.henshincamera.photoeditor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.utils.CustomEventBus_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BottomToolbarButton_ extends BottomToolbarButton implements HasViews, OnViewChangedListener {
  /**
   * Keeps the layout from being inflated twice if onFinishInflate is called again after build.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public BottomToolbarButton_(Context context) {
    super(context);
    init_();
  }

  public static BottomToolbarButton build(Context context) {
    BottomToolbarButton_ instance = new BottomToolbarButton_(context);
    // The view is not created from XML, so onFinishInflate is called by hand to inflate and bind
    // children before the instance is returned.
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.bottom_toolbar_button, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Installs this instance's notifier while the listener registers, so registration lands on it,
    // then restores the previous notifier so other objects being built are unaffected.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    eventBus = CustomEventBus_.getInstance_(getContext());
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }


  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    icon = ((ImageView) hasViews.internalFindViewById(R.id.icon));
    text = ((TextView) hasViews.internalFindViewById(R.id.text));
    View view_btnContainer = hasViews.internalFindViewById(R.id.btnContainer);
    // A click listener is attached only when the layout actually contains a btnContainer view.
    if (view_btnContainer != null) {
      view_btnContainer.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          BottomToolbarButton_.this.btnContainer();
        }

      }

      );
    }
  }

}
