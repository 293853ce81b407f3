/*
 * Serializable JSON model of one banner entry: an id, an image path and an image URL, and the URL
 * read from action_url.
 */
package com.veldeno.henshincamera.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerItem implements Serializable {

    public String id;

    @SerializedName("image_path")
    public String imagePath;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("action_url")
    public String actionUrl;
}
