/*
 * Encrypts a string with the public key of the pair stored under its alias and decrypts with the
 * private key. The pair is fetched again from the key store wrapper on every call rather than
 * cached. When no pair can be obtained, both methods return null without calling the cipher.
 */
package com.lorvivel.sync;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import java.security.KeyPair;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class KeyStoreEncryptor {

    private KeyStoreWrapper keyStore;
    private AsymmetricCipher cipher;
    private String alias;

    public KeyStoreEncryptor(@NonNull KeyStoreWrapper keyStore, @NonNull AsymmetricCipher cipher, @NonNull String alias) {
        this.alias = alias;
        this.keyStore = keyStore;
        this.cipher = cipher;
    }

    public String encrypt(String inputStr) {
        // The alias is fixed at construction, so every call uses the same key pair.
        KeyPair keyPair = keyStore.getKeyPair(alias);
        if (keyPair != null) {
            return cipher.encrypt(inputStr, keyPair.getPublic());
        }
        return null;
    }

    public String decrypt(String inputStr) {
        KeyPair keyPair = keyStore.getKeyPair(alias);
        if (keyPair != null) {
            return cipher.decrypt(inputStr, keyPair.getPrivate());
        }
        return null;
    }
}
