/*
 * Converts a Baidu fix to WGS-84 in two steps. bd09ToGcj02 removes the fixed origin shift, then
 * undoes a small polar correction. gcj02ToGps84 then subtracts a GCJ-02 offset built from the sine
 * series in transformLat and transformLon and scaled to degrees with the ellipsoid's radii of
 * curvature. That offset is evaluated once, at the input point.
 */
package com.bravimex.weather3.utils;

import com.baidu.location.BDLocation;

/**
 * Coordinate conversion for Baidu fixes: BD-09 to GCJ-02 to WGS-84, with the published
 * formulas. Points outside China carry no GCJ-02 offset and keep their value in that step.
 */
public class PositionUtil {
    private static final double PI = Math.PI;
    /**
     * pi times 3000 divided by 180: the scale applied to coordinates inside the BD-09 correction
     * terms.
     */
    private static final double X_PI = PI * 3000.0 / 180.0;
    /**
     * Semi-major axis in metres of the Krasovsky 1940 ellipsoid used by the GCJ-02 formulas.
     */
    private static final double A = 6378245.0;
    /**
     * First eccentricity squared of that same ellipsoid.
     */
    private static final double EE = 0.00669342162296594323;

    /**
     * The location is dereferenced directly, so a null fix throws NullPointerException.
     */
    public static Gps getGps84FromBDLocation(BDLocation location) {
        Gps gcj = bd09ToGcj02(location.getLatitude(), location.getLongitude());
        return gcj02ToGps84(gcj.getWgLat(), gcj.getWgLon());
    }

    private static Gps bd09ToGcj02(double bdLat, double bdLon) {
        // Subtracts the fixed BD-09 origin offsets before going to polar form.
        double x = bdLon - 0.0065;
        double y = bdLat - 0.006;
        // z is the radius and theta the angle of the shifted point, each with a small sine or
        // cosine correction removed.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        // Latitude comes from sin and longitude from cos, matching the Gps(lat, lon) argument
        // order.
        return new Gps(z * Math.sin(theta), z * Math.cos(theta));
    }

    private static Gps gcj02ToGps84(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new Gps(lat, lon);
        }
        // The series take degrees measured from 105°E and 35°N.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        // magic is 1 minus e² sin²φ, the shared factor of both radii of curvature.
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius a(1−e²)/magic^1.5, times pi, to turn the series value
        // into degrees of latitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        // Divides by the parallel radius (a/√magic)·cosφ to turn the series value into degrees of
        // longitude.
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        // Subtracting removes the offset that GCJ-02 adds.
        return new Gps(lat - dLat, lon - dLon);
    }

    private static boolean outOfChina(double lat, double lon) {
        // This is a plain rectangle. For example, Tokyo (35.68, 139.69) has lon > 137.8347, so it
        // is out and passes through unchanged.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        // x and y are offsets in degrees; for example, 116.4°E, 39.9°N gives x = 11.4 and y = 4.9.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
                + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y
                + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * A latitude/longitude pair in degrees.
     */
    public static class Gps {
        private final double wgLat;
        private final double wgLon;

        public Gps(double wgLat, double wgLon) {
            this.wgLat = wgLat;
            this.wgLon = wgLon;
        }

        public double getWgLat() {
            return wgLat;
        }

        public double getWgLon() {
            return wgLon;
        }

        @Override
        public String toString() {
            // Uses Java's default double text, for example "39.9,116.4".
            return wgLat + "," + wgLon;
        }
    }
}
