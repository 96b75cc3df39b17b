/*
 * Shifts longitude/latitude pairs between three coordinate systems and measures great-circle
 * distance. wgs84ToGcj02 adds an offset built from transformLat and transformLon, scaled from arc
 * length to degrees with the ellipsoid constants a and ee. gcj02ToWgs84 subtracts that same
 * offset. gcj02ToBd09 and bd09ToGcj02 apply and undo a small polar perturbation plus a fixed
 * shift. wgs84ToBd09 and bd09ToWgs84 chain these steps through GCJ-02.
 */
package com.melvarex.x.location.coordinate;

public class CoordinateConverter {
    /**
     * Multiplied by a coordinate inside sin and cos in the BD-09 conversions, so it sets how fast
     * their small perturbation oscillates.
     */
    private static double accuracy = 52.35987755982988;
    private static double pi = 3.141592653589793;
    /**
     * Used below as the ellipsoid's equatorial radius, in the same units as the transform results.
     */
    private static double a = 6378245.0;
    /**
     * Used below as the squared eccentricity in the curvature terms.
     */
    private static double ee = 0.00669342162296594323;
    /**
     * Radius in kilometres; calculateDistance multiplies it by 1000 to get metres.
     */
    private static double AVERAGE_RADIUS_OF_EARTH = 6371.393;

    /**
     * A plain bounding box: a point outside either range is left unshifted by the WGS/GCJ
     * conversions. The BD-09 conversions never call this check.
     */
    public static boolean isOutOfChina(double longitude, double latitude) {
        if(longitude < 72.004 || longitude > 137.8347) {
            return true;
        } else if(latitude < 0.8293 || latitude > 55.8271) {
            return true;
        }
        return false;
    }

    /**
     * Returns a latitude offset as an arc length in the units of a. x and y are offsets from
     * longitude 105 and latitude 35, and the callers scale the result to degrees.
     */
    public static double transformLat(double x, double y) {
        double ret = -100.0 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Longitude counterpart of transformLat, with the same inputs. Its sine series runs on x
     * instead of y.
     */
    public static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    public static double[] wgs84ToGcj02(double longitude, double latitude) {
        if (isOutOfChina(longitude, latitude)) {
            return new double[]{longitude, latitude};
        }
        // Both offsets are evaluated at the input point, measured from longitude 105 and latitude
        // 35.
        double dLat = transformLat(longitude - 105.0, latitude - 35.0);
        double dLon = transformLon(longitude - 105.0, latitude - 35.0);
        double radLat = latitude / 180.0 * pi;
        double magic = Math.sin(radLat);
        // magic becomes 1 - ee·sin²(lat). It feeds both radius-of-curvature terms below.
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius a(1-ee)/magic^1.5 times pi/180, turning the arc length
        // into degrees of latitude.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        // Uses the parallel's radius a/sqrt(magic)·cos(lat) instead, so the longitude shift in
        // degrees grows toward the poles.
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = latitude + dLat;
        double mgLon = longitude + dLon;
        return new double[]{mgLon, mgLat};
    }

    /**
     * Computes the forward offset at the given GCJ-02 point and subtracts it, i.e. 2·input minus
     * the shifted point. The result is approximate because the offset is taken at the GCJ-02
     * point, not at the unknown WGS-84 one.
     */
    public static double[] gcj02ToWgs84(double longitude, double latitude) {
        if (isOutOfChina(longitude, latitude)) {
            return new double[]{longitude, latitude};
        }
        double dLat = transformLat(longitude - 105.0, latitude - 35.0);
        double dLon = transformLon(longitude - 105.0, latitude - 35.0);
        double radLat = latitude / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = latitude + dLat;
        double mgLon = longitude + dLon;
        return new double[]{longitude * 2 - mgLon, latitude * 2 - mgLat};
    }

    public static double[] gcj02ToBd09(double longitude, double latitude) {
        // Works in polar form: a tiny radial term and a tiny angular term are added, then the
        // point is shifted by 0.0065 and 0.006.
        double z = Math.sqrt(longitude * longitude + latitude * latitude) + 0.00002 * Math.sin(latitude * accuracy);
        double theta = Math.atan2(latitude, longitude) + 0.000003 * Math.cos(longitude * accuracy);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new double[]{bd_lon, bd_lat};
    }

    public static double[] bd09ToGcj02(double longitude, double latitude) {
        // Removes the fixed shift first, so the perturbation terms are computed from the unshifted
        // values.
        double x = longitude - 0.0065;
        double y = latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * accuracy);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * accuracy);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new double[]{gg_lng, gg_lat};
    }

    /**
     * Goes through GCJ-02, so points outside the box get only the BD-09 step.
     */
    public static double[] wgs84ToBd09(double lng, double lat) {
        double[] gcj02 = wgs84ToGcj02(lng, lat);
        return gcj02ToBd09(gcj02[0], gcj02[1]);
    }

    /**
     * Reverse chain of wgs84ToBd09: BD-09 to GCJ-02 first, then to WGS-84.
     */
    public static double[] bd09ToWgs84(double lng, double lat) {
        double[] gcj02 = bd09ToGcj02(lng, lat);
        return gcj02ToWgs84(gcj02[0], gcj02[1]);
    }

    /**
     * Haversine distance, rounded to whole metres but returned as a double. Example: two points
     * one degree of latitude apart on the same meridian give temp = 0.0174533 rad, times 6371.393
     * × 1000 ≈ 111202 m.
     */
    public static double calculateDistance(double lng1, double lat1, double lng2, double lat2) {
        double PIx = toRadians(lng1);
        double PIy = toRadians(lng2);
        double lngDelta = PIx - PIy;
        double latDelta = toRadians(lat1) - toRadians(lat2);

        double temp = 2 * Math.asin(Math.sqrt(Math.abs((Math.pow(Math.sin(latDelta / 2), 2) +
                Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.pow(Math.sin(lngDelta / 2), 2)))));
        //单位米
        return Math.round(temp * AVERAGE_RADIUS_OF_EARTH * 1000);
    }

    private static double toRadians(double degrees) {
        return (degrees * pi) / 180;
    }


}
