/*
 * Serializable place model with regions, item strings and per-language names; getLocalizedName
 * uses the "name" key, while toString prints the raw fields.
 */
package com.veldeno.henshincamera.data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

public class Location implements Serializable {

    public String id;
    public String name;
    /**
     * Item.hasLocation counts a location only when this array is non-empty.
     */
    public Region[] regions;
    public String[] items;
    public Map<String, Map<String, String>> localization;

    public String getLocalizedName() {
        return LocalizationUtil.getString(localization, "name", name);
    }

    @Override
    public String toString() {
        return "Location{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", regions=" + Arrays.toString(regions) +
                ", items=" + Arrays.toString(items) +
                ", localization=" + localization +
                '}';
    }
}
