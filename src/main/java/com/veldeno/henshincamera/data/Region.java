/*
 * Serializable holder for a circular area (latitude, longitude, radius), with a readable toString;
 * unset fields print as null.
 */
package com.veldeno.henshincamera.data;

import java.io.Serializable;

public class Region implements Serializable {
    public Float latitude;
    public Float longitude;
    public Float radius;

    @Override
    public String toString() {
        return "Region [latitude=" + latitude + ", longitude=" + longitude + ", radius=" + radius + "]";
    }
}
