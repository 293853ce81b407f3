/*
 * Looks up a per-language string with a fallback: localization {"ja": {"title": "A"}} gives "A"
 * for key title on a Japanese device, and the default for other languages, missing keys or a null
 * map.
 */
package com.veldeno.henshincamera.data;

import java.util.Locale;
import java.util.Map;

public class LocalizationUtil {

    /**
     * Read once when the class loads, so later changes to the default locale are not seen.
     */
    private static final Locale locale = Locale.getDefault();

    public static String getString(Map<String, Map<String, String>> localization, String key, String defaultValue) {
        if (localization != null) {
            Map<String, String> item = localization.get(locale.getLanguage());
            if (item != null) {
                String string = item.get(key);
                if (string != null) {
                    return string;
                }
            }
        }
        return defaultValue;
    }
}
