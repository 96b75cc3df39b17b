/*
 * Serializable pair of an event type code and a string value; the three public constants are the
 * type codes, and the value parameters carry the nested EventValue marker annotation.
 */
package com.melvarex.cell.model;

import java.io.Serializable;

public class CellEvent implements Serializable {

    public static final String TYPE_LOCATION = "1";

    public static final String TYPE_SIGNAL = "2";

    public static final String TYPE_NEIGHBOR = "3";

    private String type;

    private String  value;

    public CellEvent(final String type, @EventValue final String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(@EventValue final String value) {
        this.value = value;
    }

    /**
     * Declares no elements and no retention, so Java's default class-file retention applies.
     */
    @interface EventValue {
    }
}
