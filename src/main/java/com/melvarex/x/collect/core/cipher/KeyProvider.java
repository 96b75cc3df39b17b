package com.melvarex.x.collect.core.cipher;

/**
 * Supplies the raw cipher key bytes.
 */
public interface KeyProvider {
    byte[] getKey();
}
