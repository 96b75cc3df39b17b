/*
 * No-op implementation of all three cipher interfaces: encrypt and decrypt hand back the very same
 * array, and key and vector are zero length.
 */
package com.melvarex.x.collect.core.cipher;

class PassThroughCipher implements CipherTransform, KeyProvider, VectorProvider {

    @Override
    public byte[] encrypt(byte[] raw){
        return raw;
    }

    @Override
    public byte[] decrypt(byte[] encoded){
        return encoded;
    }

    @Override
    public byte[] getKey(){
        return new byte[0];
    }

    @Override
    public byte[] getVector(){
        return new byte[0];
    }
}
