// Stand-in for Fabric's entry point (the Fabric SDK is served by no registry here): keeps the
// kits it is started with and logs the start.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static volatile List<Kit> kits = Collections.emptyList();

    public static void with(Context context, Kit... kits) {
        Fabric.kits = Collections.unmodifiableList(Arrays.asList(kits));
        Log.i("Fabric", "started with " + kits.length + " kits for " + context.getPackageName());
    }

    /** The kit of this type that the last with() was given, or null. */
    public static <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
