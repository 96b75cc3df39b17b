/*
 * Holds one cell reading as a mutable bean. The alias setters at the top write straight through to
 * the inherited CellMetrics fields, so a value set under either name is read back under the other.
 * Every other property is a private field with a plain getter and setter. No setter checks or
 * converts its argument, so units and ranges are whatever the collector passes, and boxed types
 * keep "not reported" (null) apart from a real 0.
 */
package com.melvarex.x.i.model;

import com.melvarex.cell.model.CellMetrics;

/**
 * One cell as the collectors in x.i report it: the CellMetrics fields (type, ids, dbm, level,
 * rsrp, rsrq, rssi, timestamp) plus the signal values of each radio type, the SIM's carrier name
 * and slot, and the simple name of the CellInfo class it was read from. Fields stay null until set.
 * asuLevel, timingAdvance, baseStationId, networkId, systemId and rssnr are CellMetrics' asu, ta,
 * bid, nid, sid and snr under the names the collectors use.
 */
public class BaseStationInfo extends CellMetrics {

    /**
     * No getAsuLevel is declared, so a value set here is read back only through the inherited
     * getAsu().
     */
    public void setAsuLevel(final Integer asuLevel) {
        setAsu(asuLevel);
    }

    /**
     * Likewise read back only through the inherited getTa().
     */
    public void setTimingAdvance(final Integer timingAdvance) {
        setTa(timingAdvance);
    }

    /**
     * The base-station, network and system ids have setters only; read them through getBid(),
     * getNid() and getSid().
     */
    public void setBaseStationId(final Integer baseStationId) {
        setBid(baseStationId);
    }

    public void setNetworkId(final Integer networkId) {
        setNid(networkId);
    }

    public void setSystemId(final Integer systemId) {
        setSid(systemId);
    }

    /**
     * Unlike the other aliases this one has a getter. Because getRssnr returns getSnr, rssnr and
     * snr are one stored value, and the last of setRssnr or setSnr to run wins.
     */
    public void setRssnr(final Integer rssnr) {
        setSnr(rssnr);
    }
    public Integer getRssnr() {
        return getSnr();
    }

    /**
     * A cell whose registration was never read counts as not registered.
     */
    public boolean isRegistered() {
        // Comparing against Boolean.TRUE rather than unboxing keeps a null from throwing, so null
        // and FALSE both give false.
        return Boolean.TRUE.equals(getRegistered());
    }

    private Integer cqi = null;
    public void setCqi(final Integer cqi) {
        this.cqi = cqi;
    }
    public Integer getCqi() {
        return cqi;
    }

    private Integer bitErrorRate = null;
    public void setBitErrorRate(final Integer bitErrorRate) {
        this.bitErrorRate = bitErrorRate;
    }
    public Integer getBitErrorRate() {
        return bitErrorRate;
    }

    /**
     * CDMA and EVDO values sit in separate fields, so a cell reporting both keeps both instead of
     * one overwriting the other.
     */
    private Integer cdmaDbm = null;
    public void setCdmaDbm(final Integer cdmaDbm) {
        this.cdmaDbm = cdmaDbm;
    }
    public Integer getCdmaDbm() {
        return cdmaDbm;
    }

    private Integer cdmaEcio = null;
    public void setCdmaEcio(final Integer cdmaEcio) {
        this.cdmaEcio = cdmaEcio;
    }
    public Integer getCdmaEcio() {
        return cdmaEcio;
    }

    private Integer evdoDbm = null;
    public void setEvdoDbm(final Integer evdoDbm) {
        this.evdoDbm = evdoDbm;
    }
    public Integer getEvdoDbm() {
        return evdoDbm;
    }

    private Integer evdoEcio = null;
    public void setEvdoEcio(final Integer evdoEcio) {
        this.evdoEcio = evdoEcio;
    }
    public Integer getEvdoEcio() {
        return evdoEcio;
    }

    private Integer evdoSnr = null;
    public void setEvdoSnr(final Integer evdoSnr) {
        this.evdoSnr = evdoSnr;
    }
    public Integer getEvdoSnr() {
        return evdoSnr;
    }

    /**
     * The WCDMA values are stored apart from the inherited rsrp, rsrq and rssi, so a WCDMA reading
     * leaves those null unless a collector fills them too.
     */
    private Integer wcdmaRscp = null;
    public void setWcdmaRscp(final Integer wcdmaRscp) {
        this.wcdmaRscp = wcdmaRscp;
    }
    public Integer getWcdmaRscp() {
        return wcdmaRscp;
    }

    private Integer wcdmaEcno = null;
    public void setWcdmaEcno(final Integer wcdmaEcno) {
        this.wcdmaEcno = wcdmaEcno;
    }
    public Integer getWcdmaEcno() {
        return wcdmaEcno;
    }

    private Integer wcdmaRssi = null;
    public void setWcdmaRssi(final Integer wcdmaRssi) {
        this.wcdmaRssi = wcdmaRssi;
    }
    public Integer getWcdmaRssi() {
        return wcdmaRssi;
    }

    private Integer signalStrength = null;
    public void setSignalStrength(final Integer signalStrength) {
        this.signalStrength = signalStrength;
    }
    public Integer getSignalStrength() {
        return signalStrength;
    }

    private Integer wcdmaSignalStrength = null;
    public void setWcdmaSignalStrength(final Integer wcdmaSignalStrength) {
        this.wcdmaSignalStrength = wcdmaSignalStrength;
    }
    public Integer getWcdmaSignalStrength() {
        return wcdmaSignalStrength;
    }

    private Integer wcdmaRscpAsu = null;
    public void setWcdmaRscpAsu(final Integer wcdmaRscpAsu) {
        this.wcdmaRscpAsu = wcdmaRscpAsu;
    }
    public Integer getWcdmaRscpAsu() {
        return wcdmaRscpAsu;
    }

    private Integer bandwidth = null;
    public void setBandwidth(final Integer bandwidth) {
        this.bandwidth = bandwidth;
    }
    public Integer getBandwidth() {
        return bandwidth;
    }

    /**
     * The only Long field. An NR cell identity is 36 bits wide, so it would not fit the Integer
     * used for the other ids.
     */
    private Long nci = null;
    public void setNci(final Long nci) {
        this.nci = nci;
    }
    public Long getNci() {
        return nci;
    }

    private Integer nrarfcn = null;
    public void setNrarfcn(final Integer nrarfcn) {
        this.nrarfcn = nrarfcn;
    }
    public Integer getNrarfcn() {
        return nrarfcn;
    }

    /**
     * The csi* fields here and the ss* fields below hold the two NR measurement sets separately,
     * so either set can be present while the other stays null.
     */
    private Integer csiRsrp = null;
    public void setCsiRsrp(final Integer csiRsrp) {
        this.csiRsrp = csiRsrp;
    }
    public Integer getCsiRsrp() {
        return csiRsrp;
    }

    private Integer csiRsrq = null;
    public void setCsiRsrq(final Integer csiRsrq) {
        this.csiRsrq = csiRsrq;
    }
    public Integer getCsiRsrq() {
        return csiRsrq;
    }

    private Integer csiSinr = null;
    public void setCsiSinr(final Integer csiSinr) {
        this.csiSinr = csiSinr;
    }
    public Integer getCsiSinr() {
        return csiSinr;
    }

    private Integer ssRsrp = null;
    public void setSsRsrp(final Integer ssRsrp) {
        this.ssRsrp = ssRsrp;
    }
    public Integer getSsRsrp() {
        return ssRsrp;
    }

    private Integer ssRsrq = null;
    public void setSsRsrq(final Integer ssRsrq) {
        this.ssRsrq = ssRsrq;
    }
    public Integer getSsRsrq() {
        return ssRsrq;
    }

    private Integer ssSinr = null;
    public void setSsSinr(final Integer ssSinr) {
        this.ssSinr = ssSinr;
    }
    public Integer getSsSinr() {
        return ssSinr;
    }

    private String carrierName = null;
    public void setCarrierName(final String carrierName) {
        this.carrierName = carrierName;
    }
    public String getCarrierName() {
        return carrierName;
    }

    /**
     * A boxed Integer, so a reading from slot 0 stays distinct from one whose slot was never set.
     */
    private Integer simSlotIndex = null;
    public void setSimSlotIndex(final Integer simSlotIndex) {
        this.simSlotIndex = simSlotIndex;
    }
    public Integer getSimSlotIndex() {
        return simSlotIndex;
    }

    /**
     * Held as plain text rather than a Class reference, so the bean keeps nothing of the CellInfo
     * object it was read from.
     */
    private String cellClassName = null;
    public void setCellClassName(final String cellClassName) {
        this.cellClassName = cellClassName;
    }
    public String getCellClassName() {
        return cellClassName;
    }
}
