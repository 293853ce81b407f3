/*
 * Groups an item's thumbnail, preview, full image and watermark; toString leaves the watermark
 * out.
 */
package com.veldeno.henshincamera.data;

import java.io.Serializable;

public class Images implements Serializable {

    public Image thumbnail;
    public Image preview;
    public Image full;
    public Watermark watermark;

    @Override
    public String toString() {
        return "Images [thumbnail=" + thumbnail + ", preview=" + preview + ", full=" + full + "]";
    }
}
