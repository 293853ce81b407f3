/*
 * Gson-mapped root object holding a version, the updated_at string, one banner and an array of
 * categories.
 */
package com.veldeno.henshincamera.data;

import com.google.gson.annotations.SerializedName;

public class Root {
    public String version;
    @SerializedName("updated_at")
    public String updatedAt;
    public Banner banner;
    public Category[] categories;
}
