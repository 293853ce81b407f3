/*
 * JSON wrapper for a set of notices with its own update time and version, plus a filter that keeps
 * the notices aimed at Android.
 */
package com.veldeno.henshincamera.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Informations {

    @SerializedName("updated_at")
    public String updatedAt;

    public Information[] informations;

    public String version;

    private static final String PLATFORM_NAME = "android";

    public static final String CACHE_FILE_NAME = "info.json";

    /**
     * Keeps the input order; a null informations array or any null targetPlatforms list throws
     * NullPointerException, and an empty array gives an empty list.
     */
    public List<Information> getInformationsForAndroid() {
        List<Information> result = new ArrayList<>();
        for (Information information : informations) {
            if (information.targetPlatforms.contains(PLATFORM_NAME)) {
                result.add(information);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "Informations [updatedAt=" + updatedAt + ", informations="
                + Arrays.toString(informations) + ", version=" + version + "]";
    }
}
