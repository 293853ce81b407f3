// Stand-in for the Crashlytics kit (served by no registry here): only handed to Fabric.with.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
