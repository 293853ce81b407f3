/*
 * Generic bottom-toolbar slider for a float setting. The minimum, maximum and default come from
 * the SliderCallback controller, and the starting position comes from a fragment argument. Each
 * value change goes to the controller, Reset moves the slider to the controller's default, and OK
 * is passed on unchanged.
 */
package com.veldeno.henshincamera.photoeditor.controller.ui;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.framework.HenshinCameraFragment;
import com.veldeno.henshincamera.widget.FloatSeekBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_photoeditor_bottom_toolbar_slider)
public class NormalSliderFragment extends HenshinCameraFragment {
    /**
     * initView already calls getMaxValue and getMinValue, so the controller must be set before the
     * views are created.
     */
    private SliderCallback controller;

    @ViewById
    FloatSeekBar seekBar;

    @FragmentArg
    float initValue;

    public void setController(SliderCallback controller) {
        this.controller = controller;
    }

    @AfterViews
    void initView() {
        seekBar.setFloatMax(controller.getMaxValue());
        seekBar.setFloatMin(controller.getMinValue());
        seekBar.setValue(initValue);
    }

    @SeekBarProgressChange
    void seekBar() {
        controller.onSliderChange(seekBar.getValue());
    }

    /**
     * The controller is not notified directly. The new value reaches onSliderChange only through
     * the seek bar's progress listener.
     */
    @Click
    void btnReset() {
        seekBar.setValue(controller.getDefaultValue());
    }

    @Click
    void btnOk() {
        controller.onOkClicked();
    }

    public interface SliderCallback {
        void onOkClicked();

        float getDefaultValue();

        float getMaxValue();

        float getMinValue();

        void onSliderChange(float value);
    }
}
