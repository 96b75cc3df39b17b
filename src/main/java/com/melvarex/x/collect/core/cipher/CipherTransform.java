/*
 * Turns bytes into encoded bytes and back; both steps may throw.
 */
package com.melvarex.x.collect.core.cipher;

public interface CipherTransform {

    byte[] encrypt(byte[] raw) throws Exception;

    byte[] decrypt(byte[] encoded) throws Exception;
}
