/*
 * Static matrix helpers that write into caller-supplied objects to avoid allocating.
 */
package com.veldeno.henshincamera.utils;

import android.graphics.Matrix;

public class MatrixUtils {
    /**
     * reuse needs at least two entries; it is overwritten with the mapped point and returned.
     */
    public static float[] mapPoints(Matrix matrix, float x, float y, float[] reuse) {
        reuse[0] = x;
        reuse[1] = y;
        matrix.mapPoints(reuse);
        return reuse;
    }

    public static Matrix invert(Matrix matrix, Matrix reuse) {
        matrix.invert(reuse);
        return reuse;
    }
}
