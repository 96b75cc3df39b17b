package com.melvarex.x.gnss;

import android.location.Location;

import java.util.List;

/**
 * 位置信息
 */

public class LocationData2 {


    /**
     * 位置信息，经纬度等
     */
    private Location location;

    /**
     * 卫星信息
     */
    private List<GnssSatellite> gnssSatellites;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Null until satellites are reported; a timeout may set an empty list instead.
     */
    public List<GnssSatellite> getGnssSatellites() {
        return gnssSatellites;
    }

    public void setGnssSatellites(List<GnssSatellite> gnssSatellites) {
        this.gnssSatellites = gnssSatellites;
    }

    @Override
    public String toString() {
        // Prints only the number of satellites, and an empty string when there is no location.
        return "LocationData{" +
                "mLocation=" + (location == null ? "" : location.toString()) +
                ", mGnssSatellites=" + (gnssSatellites == null ? 0 : gnssSatellites.size()) +
                '}';
    }
}
