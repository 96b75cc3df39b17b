/*
 * Contract for receiving a report made of a source, code, name, value and payload.
 */
package com.melvarex.collect.report;

public interface EventSink {

    void report(String source, int code, String name, String value, Object payload);
}
