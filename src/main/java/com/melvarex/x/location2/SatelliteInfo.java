/*
 * Copies one satellite's readings out of GpsSatellite into plain fields, so each snapshot holds
 * values of its own. Access is through getters only, since the fields and fillFrom are
 * package-private.
 */
package com.melvarex.x.location2;

import android.location.GpsSatellite;

public final class SatelliteInfo {

    boolean ephemeris;
    boolean almanac;
    boolean usedInFix;
    int prn;
    float snr;
    float elevation;
    float azimuth;

    /**
     * Only prn is set here; every other field stays false or 0 until fillFrom runs.
     */
    public SatelliteInfo(int svid) {
        prn = svid;
    }

    /**
     * Overwrites every field except prn, and does not check that the satellite's own prn matches
     * the stored one.
     */
    void fillFrom(GpsSatellite gpsSatellite) {

        ephemeris = gpsSatellite.hasEphemeris();
        almanac = gpsSatellite.hasAlmanac();
        usedInFix = gpsSatellite.usedInFix();
        snr = gpsSatellite.getSnr();
        elevation = gpsSatellite.getElevation();
        azimuth = gpsSatellite.getAzimuth();
    }

    public int getPrn() {
        return prn;
    }

    public float getSnr() {
        return snr;
    }

    public float getElevation() {
        return elevation;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public boolean hasEphemeris() {
        return ephemeris;
    }

    public boolean hasAlmanac() {
        return almanac;
    }

    public boolean isUsedInFix() {
        return usedInFix;
    }

    @Override
    public String toString() {
        // The labels carry an m prefix that the field names lack.
        return "GpsSatellite{" +
                "mSnr=" + snr +
                ", mHasEphemeris=" + ephemeris +
                ", mHasAlmanac=" + almanac +
                ", mUsedInFix=" + usedInFix +
                ", mPrn=" + prn +
                ", mElevation=" + elevation +
                ", mAzimuth=" + azimuth +
                '}';
    }
}
