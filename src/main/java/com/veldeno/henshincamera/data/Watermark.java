/*
 * Serializable description of a watermark: a size, url and path strings, alignment names and a
 * required flag.
 */
package com.veldeno.henshincamera.data;

import java.io.Serializable;

public class Watermark implements Serializable {
    public Size size;
    public String url;
    public String path;
    public String[] alignments;
    public boolean required;
}
