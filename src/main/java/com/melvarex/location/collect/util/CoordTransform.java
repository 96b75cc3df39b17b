/*
 * Converts longitude/latitude pairs between the WGS-84, GCJ-02 and BD-09 coordinate systems and
 * measures great-circle distance in meters. The two GCJ-02 conversions share one path: a
 * bounding-box check, then transformLat and transformLng evaluated at offsets from (105, 35), then
 * a scaling of those offsets into degrees using the ellipsoid constants. The BD-09 conversions
 * apply a small polar perturbation plus a fixed shift. The WGS-84/BD-09 pair chains through
 * GCJ-02. Every method reads the shared static fields.
 */
package com.melvarex.location.collect.util;

public class CoordTransform {
    /**
     * These fields are static but not final, so assigning any of them changes every conversion.
     */
    private static double X_PI = 52.35987755982988D;
    private static double PI = 3.141592653589793D;
    private static double SEMI_MAJOR_AXIS = 6378245.0D;
    private static double ECCENTRICITY_SQ = 0.006693421622965943D;
    private static double EARTH_RADIUS_KM = 6371.393D;

    /**
     * Outside this box both GCJ-02 conversions return the input unchanged.
     */
    public static boolean isOutOfChina(double lng, double lat) {
        return lng < 72.004D || lng > 137.8347D || lat < 0.8293D || lat > 55.8271D;
    }

    /**
     * Callers pass offsets from (105, 35), not raw coordinates.
     */
    public static double transformLat(double x, double y) {
        // Math.abs keeps the square root defined for points west of 105 or south of 35, where the
        // offset is negative.
        double ret = -100.0D + 2.0D * x + 3.0D * y + 0.2D * y * y + 0.1D * x * y + 0.2D * Math.sqrt(Math.abs(x));
        ret += (20.0D * Math.sin(6.0D * x * PI) + 20.0D * Math.sin(2.0D * x * PI)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(y * PI) + 40.0D * Math.sin(y / 3.0D * PI)) * 2.0D / 3.0D;
        ret += (160.0D * Math.sin(y / 12.0D * PI) + 320.0D * Math.sin(y * PI / 30.0D)) * 2.0D / 3.0D;
        return ret;
    }

    public static double transformLng(double x, double y) {
        double ret = 300.0D + x + 2.0D * y + 0.1D * x * x + 0.1D * x * y + 0.1D * Math.sqrt(Math.abs(x));
        ret += (20.0D * Math.sin(6.0D * x * PI) + 20.0D * Math.sin(2.0D * x * PI)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(x * PI) + 40.0D * Math.sin(x / 3.0D * PI)) * 2.0D / 3.0D;
        ret += (150.0D * Math.sin(x / 12.0D * PI) + 300.0D * Math.sin(x / 30.0D * PI)) * 2.0D / 3.0D;
        return ret;
    }

    public static double[] wgs84ToGcj02(double lng, double lat) {
        if (isOutOfChina(lng, lat)) {
            return new double[]{lng, lat};
        } else {
            // Both offsets are evaluated at the input point before any scaling.
            double dLat = transformLat(lng - 105.0D, lat - 35.0D);
            double dLng = transformLng(lng - 105.0D, lat - 35.0D);
            double radLat = lat / 180.0D * PI;
            double magic = Math.sin(radLat);
            // magic is 1 - e² sin²(lat), so at the equator it is exactly 1 and grows smaller
            // toward the poles.
            magic = 1.0D - ECCENTRICITY_SQ * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // The divisor is meters per degree of latitude; at the equator it is 6378245 × (1 -
            // 0.006693) × π/180, about 110576 m.
            dLat = dLat * 180.0D / (SEMI_MAJOR_AXIS * (1.0D - ECCENTRICITY_SQ) / (magic * sqrtMagic) * PI);
            // Meters per degree of longitude shrink with cos(lat), so the same raw offset moves
            // the longitude further near the poles.
            dLng = dLng * 180.0D / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * PI);
            return new double[]{lng + dLng, lat + dLat};
        }
    }

    /**
     * 2*lng - (lng + dLng) is lng - dLng, with the offset taken at the given GCJ-02 point, so a
     * round trip through wgs84ToGcj02 does not return exactly the start.
     */
    public static double[] gcj02ToWgs84(double lng, double lat) {
        if (isOutOfChina(lng, lat)) {
            return new double[]{lng, lat};
        } else {
            double dLat = transformLat(lng - 105.0D, lat - 35.0D);
            double dLng = transformLng(lng - 105.0D, lat - 35.0D);
            double radLat = lat / 180.0D * PI;
            double magic = Math.sin(radLat);
            magic = 1.0D - ECCENTRICITY_SQ * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            dLat = dLat * 180.0D / (SEMI_MAJOR_AXIS * (1.0D - ECCENTRICITY_SQ) / (magic * sqrtMagic) * PI);
            dLng = dLng * 180.0D / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * PI);
            return new double[]{2.0D * lng - (lng + dLng), 2.0D * lat - (lat + dLat)};
        }
    }

    /**
     * The BD-09 conversions have no bounding-box check and shift every point.
     */
    public static double[] gcj02ToBd09(double lng, double lat) {
        // Works in polar form: the radius is nudged by sin(lat·X_PI) and the angle by
        // cos(lng·X_PI) before the fixed shift is added.
        double z = Math.sqrt(lng * lng + lat * lat) + 2.0E-5D * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 3.0E-6D * Math.cos(lng * X_PI);
        lng = z * Math.cos(theta) + 0.0065D;
        lat = z * Math.sin(theta) + 0.006D;
        return new double[]{lng, lat};
    }

    public static double[] bd09ToGcj02(double lng, double lat) {
        // The fixed shift is removed first and the perturbations are evaluated at the shifted
        // point, so this is only an approximate inverse of gcj02ToBd09.
        double x = lng - 0.0065D;
        double y = lat - 0.006D;
        double z = Math.sqrt(x * x + y * y) - 2.0E-5D * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 3.0E-6D * Math.cos(x * X_PI);
        lng = z * Math.cos(theta);
        lat = z * Math.sin(theta);
        return new double[]{lng, lat};
    }

    /**
     * Goes through GCJ-02, so points outside the box get only the BD-09 shift.
     */
    public static double[] wgs84ToBd09(double lng, double lat) {
        double[] gcj;
        // The left operand is evaluated first, so gcj is already assigned when gcj[1] is read.
        return gcj02ToBd09((gcj = wgs84ToGcj02(lng, lat))[0], gcj[1]);
    }

    public static double[] bd09ToWgs84(double lng, double lat) {
        double[] gcj;
        return gcj02ToWgs84((gcj = bd09ToGcj02(lng, lat))[0], gcj[1]);
    }

    /**
     * Result is in meters, rounded to a whole number but returned as a double.
     */
    public static double haversineDistance(double lng1, double lat1, double lng2, double lat2) {
        double x1 = toRadians(lng1);
        double x2 = toRadians(lng2);
        double xx1 = x1 - x2;
        double y1 = toRadians(lat1);
        double y2 = toRadians(lat2);
        double yy1 = y1 - y2;
        // Two points one degree of latitude apart give an angle of 0.0174533 rad, about 111202 m.
        double a1 = Math.pow(Math.sin(yy1 / 2.0D), 2.0D);
        double a2 = Math.cos(y1) * Math.cos(y2) * Math.pow(Math.sin(xx1 / 2.0D), 2.0D);
        double asin = Math.asin(Math.sqrt(Math.abs(a1 + a2))) * 2.0D;
        // The radius is in km, hence the factor 1000.
        double meters = asin * EARTH_RADIUS_KM * 1000.0D;
        // Math.round returns a long, which is widened back to double.
        return Math.round(meters);
    }

    private static double toRadians(double degrees) {
        return degrees * 3.141592653589793D / 180.0D;
    }
}
