package com.veldeno.henshincamera.data;

import java.io.Serializable;

/**
 * An image's size in pixels, or a face's size as fractions of it; serialized into Item rows.
 */
public class Size implements Serializable {
    public float width;
    public float height;
}
