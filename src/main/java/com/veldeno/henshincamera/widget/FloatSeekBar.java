package com.veldeno.henshincamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar whose position stands for a float between floatMin and floatMax (0 to 1 by default).
 * Set the range before the value.
 */
public class FloatSeekBar extends SeekBar {
    private static final int STEPS = 1000;

    private float floatMin = 0f;
    private float floatMax = 1f;

    public FloatSeekBar(Context context) {
        this(context, null);
    }

    public FloatSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public FloatSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMax(STEPS);
    }

    public void setFloatMin(float floatMin) {
        this.floatMin = floatMin;
    }

    public void setFloatMax(float floatMax) {
        this.floatMax = floatMax;
    }

    /**
     * Moves the bar to the step nearest to value; values outside the range stop at its ends.
     */
    public void setValue(float value) {
        setProgress(Math.round((value - floatMin) / (floatMax - floatMin) * STEPS));
    }

    public float getValue() {
        return floatMin + (floatMax - floatMin) * getProgress() / STEPS;
    }
}
