/*
 * Serializable summary of one observed cell, holding its network codes, area and cell ids,
 * operator name, first and last sighting times, and flags for registration and primary status plus
 * a signal figure. Fields are set one by one through setters, and no validation is done.
 */
package com.melvarex.cell.model;

import java.io.Serializable;

public class CellRecord implements Serializable {
    /**
     * mcc and mnc are Strings here but Integers in CellMetrics, so copying between the two classes
     * needs a conversion, and leading zeros survive only in this form.
     */
    private String mcc, mnc, operator;
    private Integer lac;
    /**
     * Long holds cell ids wider than int; timestamp and lastSeen are boxed and start null until
     * set.
     */
    private Long cellId, timestamp, lastSeen;
    /**
     * registered, primary and signal are primitives, so an unset record reads as false, false and
     * 0, and cannot be told apart from explicit values.
     */
    private boolean registered = false;
    private boolean primary =false;
    private int signal = 0;

    public String  getMcc() {
        return mcc;
    }

    public void setMcc(final String mcc) {
        this.mcc = mcc;
    }

    public String  getMnc() {
        return mnc;
    }

    public void setMnc(final String mnc) {
        this.mnc = mnc;
    }

    public Integer getLac() {
        return lac;
    }

    public void setLac(final Integer lac) {
        this.lac = lac;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(final String operator) {
        this.operator = operator;
    }

    public Long getCellId() {
        return cellId;
    }

    public void setCellId(final Long cellId) {
        this.cellId = cellId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(final Long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public boolean getRegistered() {
        return registered;
    }

    public void setRegistered(final boolean registered) {
        this.registered = registered;
    }

    public boolean getPrimary() {
        return primary;
    }

    public void setPrimary(final boolean primary) {
        this.primary = primary;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(final int signal) {
        this.signal = signal;
    }
}
