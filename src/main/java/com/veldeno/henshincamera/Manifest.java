/*
 * Exposes the app's C2D_MESSAGE permission name as a constant.
 */
package com.veldeno.henshincamera;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.veldeno.henshincamera.permission.C2D_MESSAGE";
    }
}
