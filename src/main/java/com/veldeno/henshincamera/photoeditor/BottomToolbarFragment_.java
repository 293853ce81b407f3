/*
 * Concrete subclass that supplies injection and view binding for BottomToolbarFragment. onCreate
 * injects the event bus and adapter beans while this fragment's notifier is active. onCreateView
 * inflates the layout when the parent provides none, and onViewCreated triggers onViewChanged,
 * which finds scrollView and calls init. Each @UiThread method is overridden to queue the parent's
 * body on the main thread. builder() creates instances with arguments.
 */
package com.veldeno.henshincamera.photoeditor;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.utils.CustomEventBus_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BottomToolbarFragment_ extends BottomToolbarFragment implements HasViews, OnViewChangedListener {
  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this fragment's notifier so the registration inside init_ attaches to it; the
    // previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView or after onDestroyView, when there is no view to search.
    return (contentView_ == null)?null:(T) contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // A Fragment's default onCreateView returns null, so the layout named in @EFragment is
    // inflated here in that case.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_photoeditor_bottom_toolbar, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops view references when the view is destroyed; they are looked up again on the next
    // onViewCreated.
    contentView_ = null;
    scrollView = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    eventBus = CustomEventBus_.getInstance_(getActivity());
    // getInstance_ always constructs a new adapter, so each fragment has its own.
    adapter = BottomToolbarAdapter_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding runs only after the view exists, so init sees a non-null scrollView.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    scrollView = ((RecyclerView) hasViews.internalFindViewById(R.id.scrollView));
    init();
  }

  @Override
  protected void toast(final CharSequence text) {
    // Queues the parent's toast on the main thread with zero delay, so callers may be on any
    // thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        BottomToolbarFragment_.super.toast(text);
      }
    }
    , 0);
  }

  @Override
  protected void toast(final int text) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        BottomToolbarFragment_.super.toast(text);
      }
    }
    , 0);
  }

  @Override
  protected void showProgress(final int text) {
    // The same main-thread handoff is used for showing the progress dialog.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        BottomToolbarFragment_.super.showProgress(text);
      }
    }
    , 0);
  }

  @Override
  protected void hideProgress() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        BottomToolbarFragment_.super.hideProgress();
      }
    }
    , 0);
  }

  @Override
  public void invalidate() {
    // The same handoff applies here, so adapter changes always reach the RecyclerView on the main
    // thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        BottomToolbarFragment_.super.invalidate();
      }
    }
    , 0);
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BottomToolbarFragment> {

    @Override
    public BottomToolbarFragment build() {
      BottomToolbarFragment_ fragment_ = new BottomToolbarFragment_();
      // Arguments gathered by the builder are attached before the fragment is returned.
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
