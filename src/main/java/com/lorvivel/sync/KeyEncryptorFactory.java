/*
 * Builds a KeyStoreEncryptor for an alias from a new Android key store wrapper and a new RSA
 * cipher, both bound to the given context, on each call.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.lorvivel.android.utils.Logger;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class KeyEncryptorFactory {

    public static KeyStoreEncryptor create(Context context, String alias) {
        KeyStoreWrapper keyStoreWrapper = new AndroidKeyStoreWrapper(context);
        AsymmetricCipher asymmetricRsaEncryption = new RsaAsymmetricCipher(Logger.getInstance(context));
        return new KeyStoreEncryptor(keyStoreWrapper, asymmetricRsaEncryption, alias);
    }

}
