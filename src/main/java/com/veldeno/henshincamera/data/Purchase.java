/*
 * Serializable purchase model; Item.isPriced needs a non-null id, and getLocalizedName falls back
 * to name.
 */
package com.veldeno.henshincamera.data;

import java.io.Serializable;
import java.util.Map;

public class Purchase implements Serializable {

    public String id;
    public String name;
    public String[] items;
    public Map<String, Map<String, String>> localization;

    public String getLocalizedName() {
        return LocalizationUtil.getString(localization, "name", name);
    }
}
