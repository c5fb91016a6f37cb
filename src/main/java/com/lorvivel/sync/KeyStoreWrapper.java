/*
 * Base for key pair lookups that opens the Android key store once at construction and shares it, a
 * logger and a soft reference to the context with subclasses. Failures to open the store or to
 * check an alias are logged rather than thrown.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.lorvivel.android.utils.Logger;

import java.lang.ref.SoftReference;
import java.security.KeyPair;
import java.security.KeyStore;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class KeyStoreWrapper {

    Logger logger;
    SoftReference<Context> contextRef;
    KeyStore keyStore;

    KeyStoreWrapper(Context context) {
        // The logger is assigned first because createKeyStore logs through it when loading fails.
        logger = Logger.getInstance(context);
        // Stays null when the store cannot be opened. hasAlias then catches the resulting
        // exception and answers false.
        keyStore = createKeyStore();
        contextRef = new SoftReference<>(context);
    }

    public abstract KeyPair getKeyPair(@NonNull String alias);

    private KeyStore createKeyStore() {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The store must be loaded before any alias or key can be read from it.
            keyStore.load(null);
        } catch (Exception e) {
            logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "KeyStoreWrapper", "createKeyStore()", e);
        }
        return keyStore;
    }

    final boolean hasAlias(String alias) {
        try {
            return keyStore.containsAlias(alias);
        } catch (Exception e) {
            logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "KeyStoreWrapper", "isAliasExist()", e);
        }
        // False also covers the case where the alias could not be checked at all.
        return false;
    }
}
