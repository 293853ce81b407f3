/*
 * Serializable JSON model of a banner: its items plus the rotation_interval value, which is null
 * when the key is absent.
 */
package com.veldeno.henshincamera.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Banner implements Serializable {

    public BannerItem[] items;

    @SerializedName("rotation_interval")
    public Integer rotationInterval;
}
