/*
 * Holds a mutable snapshot of one GPS satellite whose PRN is fixed at construction. copyFrom
 * refreshes every other field from an android.location.GpsSatellite, so one instance can be
 * updated repeatedly. The fields are package-private, so only code in this package can change
 * them, and outside code reads them through the getters.
 */
package com.melvarex.x.gps;

import android.location.GpsSatellite;

public final class GpsSatelliteInfo {
    float snr;
    int prn;
    float elevation;
    float azimuth;
    boolean hasEphemeris;
    boolean hasAlmanac;
    boolean usedInFix;

    public GpsSatelliteInfo(int prn) {
        this.prn = prn;
    }

    /**
     * Overwrites all fields except prn, which stays as given to the constructor. The satellite
     * must be non-null.
     */
    void copyFrom(GpsSatellite gpsSatellite) {
        hasEphemeris = gpsSatellite.hasEphemeris();
        hasAlmanac = gpsSatellite.hasAlmanac();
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
        return hasEphemeris;
    }

    public boolean hasAlmanac() {
        return hasAlmanac;
    }

    public boolean usedInFix() {
        return usedInFix;
    }

    /**
     * The labels use m-prefixed names rather than the field names of this class.
     */
    public String toDebugString() {
        return "GpsSatellite{" +
                "mSnr=" + snr +
                ", mHasEphemeris=" + hasEphemeris +
                ", mHasAlmanac=" + hasAlmanac +
                ", mUsedInFix=" + usedInFix +
                ", mPrn=" + prn +
                ", mElevation=" + elevation +
                ", mAzimuth=" + azimuth +
                '}';
    }
}
