/*
 * Pairs an Android Location with a list of GpsSatelliteInfo, and either may be null. Both are
 * stored by reference.
 */
package com.melvarex.x.gps;

import android.location.Location;

import java.util.List;

public class LocationData2 {

    private Location location;
    private List<GpsSatelliteInfo> satellites;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public List<GpsSatelliteInfo> getSatellites() {
        return satellites;
    }

    public void setSatellites(List<GpsSatelliteInfo> satellites) {
        this.satellites = satellites;
    }

    /**
     * Prints the full Location text but only the satellite count. A null location prints as empty
     * and a null list prints as 0.
     */
    public String toDebugString() {
        return "LocationData{" +
                "mLocation=" + (location == null ? "" : location.toString()) +
                ", mGpsSatellites=" + (satellites == null ? 0 : satellites.size()) +
                '}';
    }
}
