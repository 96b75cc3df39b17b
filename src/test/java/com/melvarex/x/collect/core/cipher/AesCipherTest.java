/*
 * Checks that the AES cipher built from the app-key and vector providers round-trips text when the
 * app's meta-data carries an encoded key, and throws when it does not. Both tests build the cipher
 * the same way through the factory, so they differ only in the meta-data present when it is built
 * and used.
 */
package com.melvarex.x.collect.core.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.melvarex.location.collect.core.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each factory call takes the constructor arguments and their parameter types as separate
     * arrays. The application is passed for the Context parameter, and the key and vector built
     * first are then handed to the cipher.
     */
    private AesCipher appKeyCipher() throws Exception {
        CipherKey key = CipherFactory.createKey(AppKeyProvider.class, new Object[]{app}, Context.class);
        CipherIv iv = CipherFactory.createIv(AppVectorProvider.class, new Object[]{app}, Context.class);
        return CipherFactory.create(AesCipher.class, new Object[]{key, iv}, CipherKey.class, CipherIv.class);
    }

    @Test
    public void textEncryptedWithTheAppKeyDecryptsBack() throws Exception {
        Bundle meta = new Bundle();
        meta.putString(Constants.ENCODED_APP_KEY, "0123456789abcdef-0123456789ABCDEF");
        // The meta-data is set on this application's package info before appKeyCipher gives the
        // application to both providers.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        AesCipher cipher = appKeyCipher();

        byte[] sealed = cipher.encrypt("warning lines".getBytes("UTF-8"));

        // This only shows that the output differs from the plain text; the round trip below is the
        // check that matters.
        assertFalse("warning lines".equals(new String(sealed, "UTF-8")));
        assertEquals("warning lines", new String(cipher.decrypt(sealed), "UTF-8"));
    }

    @Test
    public void withoutTheAppKeyEncryptionFails() throws Exception {
        // Robolectric gives each test a fresh application, so no key meta-data exists here. Either
        // building the cipher or encrypting may throw, and any RuntimeException passes.
        try {
            appKeyCipher().encrypt(new byte[]{1});
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
