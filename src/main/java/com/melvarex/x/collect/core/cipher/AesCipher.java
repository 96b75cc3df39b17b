/*
 * Encrypts and decrypts byte arrays with a cipher whose transformation and algorithm names come
 * from Constants, taking key bytes from a KeyProvider and the initialization vector from a
 * VectorProvider. Both public methods return null for null input and otherwise share one routine
 * that builds a fresh Cipher per call.
 */
package com.melvarex.x.collect.core.cipher;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvarex.location.collect.core.Constants;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher implements CipherTransform {

    private final KeyProvider keyProvider;
    private final VectorProvider vectorProvider;

    public AesCipher(KeyProvider keyProvider, VectorProvider vectorProvider) {
        this.keyProvider = keyProvider;
        this.vectorProvider = vectorProvider;
    }

    @Nullable
    private byte[] doCipher(@NonNull byte[] p, int cipherMode) throws Exception {
        if (vectorProvider == null) {
            return null;
        }
        if (keyProvider == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(Constants.ENCODED_CIPHER_MODE);
        cipher.init(cipherMode, new SecretKeySpec(keyProvider.getKey(), Constants.ENCODED_CIPHER_NAME),
                new IvParameterSpec(vectorProvider.getVector()));
        return cipher.doFinal(p);
    }

    @Override
    public byte[] encrypt(byte[] raw) throws Exception{
        if (raw == null) {
            return null;
        }
        return doCipher(raw, Cipher.ENCRYPT_MODE);
    }

    @Override
    public byte[] decrypt(byte[] encoded) throws Exception{
        if (encoded == null) {
            return null;
        }
        return doCipher(encoded, Cipher.DECRYPT_MODE);
    }
}
