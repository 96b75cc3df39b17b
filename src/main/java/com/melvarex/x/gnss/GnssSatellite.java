package com.melvarex.x.gnss;

/**
 * 卫星信号状态
 */

public final class GnssSatellite {

    /**
     * GNSS 卫星编号。
     */
    int prn;

    /**
     * 如果卫星指示具有可用的星历，则为 True，否则为 false。
     */
    boolean hasEphemeris;

    /**
     * 如果卫星指示所有卫星中的有效年历，则为 True，否则为 false。
     */
    boolean hasAlmanac;

    /**
     * 如果此卫星用于当前定位，则为 True。
     */
    boolean usedInFix;

    /**
     * 此卫星的载波噪声密度比 （Cn0DB)。
     */
    float snr;

    /**
     * 此卫星的仰角，与地平线的度数。
     */
    float elevation;

    /**
     * 此卫星的方位角度。使用方位测量观察者与卫星之间的水平罗盘角度。
     */
    float azimuth;

    /**
     * 用于接收卫星信号的载波频率。
     */
    float carrierFrequency = 0.0f;


    public int getPrn() {
        return prn;
    }

    /**
     * Holds the satellite ID from GnssStatus.getSvid.
     */
    public void setPrn(int prn) {
        this.prn = prn;
    }

    public boolean isHasEphemeris() {
        return hasEphemeris;
    }

    public void setHasEphemeris(boolean hasEphemeris) {
        this.hasEphemeris = hasEphemeris;
    }

    public boolean isHasAlmanac() {
        return hasAlmanac;
    }

    public void setHasAlmanac(boolean hasAlmanac) {
        this.hasAlmanac = hasAlmanac;
    }

    public boolean isUsedInFix() {
        return usedInFix;
    }

    public void setUsedInFix(boolean usedInFix) {
        this.usedInFix = usedInFix;
    }

    public float getSnr() {
        return snr;
    }

    /**
     * Holds the carrier-to-noise density in dB-Hz from GnssStatus.getCn0DbHz.
     */
    public void setSnr(float snr) {
        this.snr = snr;
    }

    public float getElevation() {
        return elevation;
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }


    public float getCarrierFrequency() {
        return carrierFrequency;
    }

    /**
     * Set only when the platform reports a carrier frequency; otherwise it stays 0.0f.
     */
    public void setCarrierFrequency(float carrierFrequency) {
        this.carrierFrequency = carrierFrequency;
    }

    @Override
    public String toString() {
        // The labels carry an m prefix that the field names do not have.
        return "GnssSatellite{" +
                "mPrn=" + prn +
                ", mHasEphemeris=" + hasEphemeris +
                ", mHasAlmanac=" + hasAlmanac +
                ", mUsedInFix=" + usedInFix +
                ", mSnr=" + snr +
                ", mElevation=" + elevation +
                ", mAzimuth=" + azimuth +
                ", mCarrierFrequency=" + carrierFrequency +
                '}';
    }

}
