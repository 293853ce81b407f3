// Stand-in for Fabric's kit base class (the Fabric SDK is served by no registry here).
package io.fabric.sdk.android;

public abstract class Kit {
}
