package com.veldeno.henshincamera.utils;

/**
 * Distances between coordinates on the WGS84 ellipsoid.
 */
public class CoordsUtils {
    private static final double A = 6378137.0;
    private static final double E2 = 0.00669438002301188;
    /** a(1 - e^2), the numerator of the meridian radius. */
    private static final double MNUM = 6335439.32708317;

    /**
     * Distance in metres between two points given in degrees, by the Hubeny formula.
     */
    public static double calcDistHubeny(double lat1, double lon1, double lat2, double lon2) {
        double dy = Math.toRadians(lat1 - lat2);
        double dx = Math.toRadians(lon1 - lon2);
        double p = Math.toRadians((lat1 + lat2) / 2);
        double sin = Math.sin(p);
        double w = Math.sqrt(1 - E2 * sin * sin);
        double m = MNUM / (w * w * w);
        double n = A / w;
        double dym = dy * m;
        double dxn = dx * n * Math.cos(p);
        return Math.sqrt(dym * dym + dxn * dxn);
    }
}
