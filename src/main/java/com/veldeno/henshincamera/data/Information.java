/*
 * JSON model of one notice with per-language text, target platforms and a local read flag that
 * starts false.
 */
package com.veldeno.henshincamera.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Information implements Serializable {

    public String id;
    public Map<String, Map<String, String>> localization;
    public String title;

    @SerializedName("target_platforms")
    public List<String> targetPlatforms;

    @SerializedName("action_url")
    public String actionUrl;

    @SerializedName("updated_at")
    public String updatedAt;

    public Boolean once;

    public boolean read = false;

    /**
     * Returns the title in the device language when localization has one, otherwise the title
     * field.
     */
    @Override
    public String toString() {
        return LocalizationUtil.getString(localization, "title", title);
    }

    /**
     * Hashes by id when it is set, otherwise falls back to the identity hash.
     */
    @Override
    public int hashCode() {
        return id == null ? super.hashCode() : id.hashCode();
    }
}
