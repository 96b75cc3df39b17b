package com.melvarex.x.collect.core.cipher;

/**
 * An IV handed out by CipherFactory.createIv; AesCipher takes it as its VectorProvider.
 */
public interface CipherIv extends VectorProvider {
}
