/*
 * Animator evaluator that blends two matrices entry by entry; with fraction 0.25, a start entry of
 * 2 and an end entry of 6 give 2×0.75 + 6×0.25 = 3.
 */
package com.veldeno.henshincamera.utils;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class MatrixEvaluator implements TypeEvaluator<Matrix> {
    /**
     * The same result matrix and arrays are reused on every call, so a caller that keeps a result
     * must copy it before the next evaluate.
     */
    private final Matrix evaluated = new Matrix();
    private final float[] values = new float[9];
    private final float[] startValues = new float[9];
    private final float[] endValues = new float[9];

    @Override
    public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
        startValue.getValues(startValues);
        endValue.getValues(endValues);
        for (int i = 0; i < values.length; i++) {
            values[i] = startValues[i] * (1 - fraction) + endValues[i] * fraction;
        }
        evaluated.setValues(values);

        return evaluated;
    }
}
