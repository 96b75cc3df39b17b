/*
 * Serializable, setter-filled bag of radio cell measurements and identifiers, covering identity
 * codes, channel numbers, signal readings, registration state and a capture time. Nearly every
 * field is a boxed value that starts null, so a reader can tell a field that was never filled from
 * one that was measured as zero. The fields declared further down follow the same pattern.
 */
package com.melvarex.cell.model;

import java.io.Serializable;

public class CellMetrics implements Serializable {
    /**
     * Boxed Integer with an explicit null start: a getter returning null means the value was not
     * supplied, while 0 is a real reading. Callers must null-check before unboxing.
     */
    private Integer lac = null, cid = null, psc = null, ci = null, bid = null, nid = null, sid = null;
    private Integer arfcn = null, bsic = null, rsrp = null, rsrq = null, rssi = null, ta = null, mcc = null, mnc = null;
    /**
     * level and asu are stored exactly as given; no range check or conversion between them is done
     * here.
     */
    private Integer level = null, asu = null;
    /**
     * Boxed Boolean, so it has three states: null for unknown, plus true and false.
     */
    private Boolean registered = null;
    /**
     * Typed as Object, so any identity object can be stored; readers must cast it to whatever type
     * the code that filled it put there.
     */
    private Object cellIdentity = null;

    public CellMetrics() {
    }

    public Integer getLac() {
        return lac;
    }

    public void setLac(final Integer lac) {
        this.lac = lac;
    }

    public Integer getCid() {
        return cid;
    }

    public void setCid(final Integer cid) {
        this.cid = cid;
    }

    public Integer getPsc() {
        return psc;
    }

    public void setPsc(final Integer psc) {
        this.psc = psc;
    }

    public Integer getCi() {
        return ci;
    }

    public void setCi(final Integer ci) {
        this.ci = ci;
    }

    public Integer getBid() {
        return bid;
    }

    public void setBid(final Integer bid) {
        this.bid = bid;
    }

    public Integer getNid() {
        return nid;
    }

    public void setNid(final Integer nid) {
        this.nid = nid;
    }

    public Integer getSid() {
        return sid;
    }

    public void setSid(final Integer sid) {
        this.sid = sid;
    }

    public Integer getArfcn() {
        return arfcn;
    }

    public void setArfcn(final Integer arfcn) {
        this.arfcn = arfcn;
    }

    public Integer getBsic() {
        return bsic;
    }

    public void setBsic(final Integer bsic) {
        this.bsic = bsic;
    }

    public Integer getRsrp() {
        return rsrp;
    }

    public void setRsrp(final Integer rsrp) {
        this.rsrp = rsrp;
    }

    public Integer getRsrq() {
        return rsrq;
    }

    public void setRsrq(final Integer rsrq) {
        this.rsrq = rsrq;
    }

    public Integer getRssi() {
        return rssi;
    }

    public void setRssi(final Integer rssi) {
        this.rssi = rssi;
    }

    public Integer getTa() {
        return ta;
    }

    public void setTa(final Integer ta) {
        this.ta = ta;
    }

    public Integer getMcc() {
        return mcc;
    }

    public void setMcc(final Integer mcc) {
        this.mcc = mcc;
    }

    public Integer getMnc() {
        return mnc;
    }

    public void setMnc(final Integer mnc) {
        this.mnc = mnc;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(final Integer level) {
        this.level = level;
    }

    public Integer getAsu() {
        return asu;
    }

    public void setAsu(final Integer asu) {
        this.asu = asu;
    }

    public Boolean getRegistered() {
        return registered;
    }

    public void setRegistered(final Boolean registered) {
        this.registered = registered;
    }

    public Object getCellIdentity() {
        return cellIdentity;
    }

    public void setCellIdentity(final Object cellIdentity) {
        this.cellIdentity = cellIdentity;
    }

    /**
     * dbm, snr, earfcn and pci are declared next to their accessors, but they keep the same
     * null-until-set rule as the fields above.
     */
    private Integer dbm = null;
    public void setDbm(final Integer dbm) {
        this.dbm = dbm;
    }
    public Integer getDbm() {
        return dbm;
    }

    private Integer snr = null;
    public void setSnr(final Integer snr) {
        this.snr = snr;
    }
    public Integer getSnr() {
        return snr;
    }

    private Integer earfcn = null;
    public void setEarfcn(final Integer earfcn) {
        this.earfcn = earfcn;
    }
    public Integer getEarfcn() {
        return earfcn;
    }

    private Integer pci = null;
    public void setPci(final Integer pci) {
        this.pci = pci;
    }
    public Integer getPci() {
        return pci;
    }

    /**
     * Unlike the other fields this is a primitive long with -1 as its unset marker, so callers
     * test for -1 instead of null.
     */
    private long timestamp = -1;
    public long getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * type, tac, uarfcn and the CDMA base station latitude and longitude follow the same rule.
     */
    private Integer type = null;
    public void setType(final Integer type) {
        this.type = type;
    }
    public Integer getType() {
        return type;
    }

    private Integer tac = null;
    public void setTac(final Integer tac) {
        this.tac = tac;
    }
    public Integer getTac() {
        return tac;
    }

    private Integer uarfcn = null;
    public void setUarfcn(final Integer uarfcn) {
        this.uarfcn = uarfcn;
    }
    public Integer getUarfcn() {
        return uarfcn;
    }

    /**
     * Stored as Integer here, while CellLocationInfo keeps its coordinates as Float, so moving a
     * value between the two classes needs an explicit conversion.
     */
    private Integer latitude = null;
    public void setLatitude(final Integer latitude) {
        this.latitude = latitude;
    }
    public Integer getLatitude() {
        return latitude;
    }

    private Integer longitude = null;
    public void setLongitude(final Integer longitude) {
        this.longitude = longitude;
    }
    public Integer getLongitude() {
        return longitude;
    }
}
