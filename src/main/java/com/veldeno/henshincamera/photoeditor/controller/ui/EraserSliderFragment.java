/*
 * Bottom-toolbar panel for the eraser, with a float seek bar for brush size and a button that
 * switches between two modes. Every touch, value change, mode switch and OK press is passed on to
 * the SliderCallback controller, which must be set before the user can touch the panel. The
 * slider's range and starting value come from dimension resources. The starting mode comes from a
 * fragment argument, and the field then holds the current mode.
 */
package com.veldeno.henshincamera.photoeditor.controller.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.framework.HenshinCameraFragment;
import com.veldeno.henshincamera.widget.FloatSeekBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.SeekBarTouchStart;
import org.androidannotations.annotations.SeekBarTouchStop;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_photoeditor_bottom_toolbar_eraser_slider)
public class EraserSliderFragment extends HenshinCameraFragment {
    public interface SliderCallback {
        void onOkClicked();

        void onSliderTouchStarted();

        void onSliderChange(float value);

        void onSliderTouchStopped();

        void onEraserModeChange(boolean eraserMode);
    }

    /**
     * The handlers below call this without a null check, so setController must run before any view
     * event arrives.
     */
    private SliderCallback controller;

    @ViewById
    View btnMode;

    @ViewById
    FloatSeekBar seekBar;

    /**
     * Supplied as a fragment argument and flipped in place by btnMode, so it always holds the mode
     * the UI shows.
     */
    @FragmentArg
    boolean eraserMode;

    public void setController(SliderCallback controller) {
        this.controller = controller;
    }

    @AfterViews
    void initView() {
        // Resources.getDimension returns pixel values as floats, already scaled for the display,
        // so the slider works in pixels.
        final Resources res = getActivity().getResources();

        seekBar.setFloatMax(res.getDimension(R.dimen.eraserSizeMax));
        seekBar.setFloatMin(res.getDimension(R.dimen.eraserSizeMin));
        seekBar.setValue(res.getDimension(R.dimen.eraserSize));

        applyEraserMode();
    }

    /**
     * When true, shows the black icon with the restore title; when false, shows the white icon
     * with the adjust title.
     */
    private void applyEraserMode() {
        ((ImageView) btnMode.findViewById(R.id.modeIcon)).setImageResource(eraserMode ? R.drawable.ic_eraser_black_24dp : R.drawable.ic_eraser_white_24dp);
        ((TextView) btnMode.findViewById(R.id.modeTitle)).setText(eraserMode ? R.string.eraser_restore : R.string.adjust_eraser);
    }

    @SeekBarTouchStart
    void seekBarSeekBarTouchStarted() {
        controller.onSliderTouchStarted();
    }

    /**
     * Fires for any progress change the listener reports, because the fromUser flag is not checked
     * where the listener is attached.
     */
    @SeekBarProgressChange
    void seekBar() {
        controller.onSliderChange(seekBar.getValue());
    }

    @SeekBarTouchStop
    void seekBarSeekBarTouchStopped() {
        controller.onSliderTouchStopped();
    }

    /**
     * Flips the mode, refreshes the icon and title, then reports the new value. The controller
     * therefore always receives the state now shown on screen.
     */
    @Click
    void btnMode() {
        eraserMode = !eraserMode;
        applyEraserMode();
        controller.onEraserModeChange(eraserMode);
    }

    @Click
    void btnOk() {
        controller.onOkClicked();
    }
}
