package com.veldeno.henshincamera.data;

import java.io.Serializable;

/**
 * A point as fractions of an image's size; serialized into Item rows.
 */
public class Coordinate implements Serializable {
    public float x;
    public float y;
}
