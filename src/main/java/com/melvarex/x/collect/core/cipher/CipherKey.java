package com.melvarex.x.collect.core.cipher;

/**
 * A key handed out by CipherFactory.createKey; AesCipher takes it as its KeyProvider.
 */
public interface CipherKey extends KeyProvider {
}
