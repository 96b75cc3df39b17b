package com.melvarex.x.collect.core.cipher;

/**
 * Supplies the raw initialisation vector bytes.
 */
public interface VectorProvider {
    byte[] getVector();
}
