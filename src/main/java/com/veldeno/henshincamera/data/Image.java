/*
 * One image variant, located by a path and a URL, with its size.
 */
package com.veldeno.henshincamera.data;

import java.io.Serializable;

public class Image implements Serializable {

    public Size size;
    public String path;
    public String url;
}
