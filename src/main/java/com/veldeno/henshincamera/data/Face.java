/*
 * Serializable face center and size, stored inside an Item column as a serialized value.
 */
package com.veldeno.henshincamera.data;

import java.io.Serializable;

public class Face implements Serializable {

    public Coordinate center;
    public Size size;

    @Override
    public String toString() {
        return "Face [center=" + center + ", size=" + size + "]";
    }
}
