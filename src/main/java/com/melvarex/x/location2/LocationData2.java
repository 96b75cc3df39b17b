/*
 * Holds one GPS sample: the latest Location and the satellite list from a status snapshot. Either
 * may be null until it is set.
 */
package com.melvarex.x.location2;

import android.location.Location;

import java.util.List;

public class LocationData2 {
    private Location location;
    private List<SatelliteInfo> satellites;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public List<SatelliteInfo> getSatellites() {
        return satellites;
    }

    public void setSatellites(List<SatelliteInfo> satellites) {
        this.satellites = satellites;
    }

    @Override
    public String toString() {
        // Prints the number of satellites, or 0 when the list is null, rather than the satellites
        // themselves.
        return "LocationData{" +
                "mLocation=" + (location == null ? "" : location.toString()) +
                ", mGpsSatellites=" + (satellites == null ? 0 : satellites.size()) +
                '}';
    }
}
