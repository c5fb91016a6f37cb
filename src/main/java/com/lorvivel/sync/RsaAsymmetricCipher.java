package com.lorvivel.sync;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Base64;

import com.lorvivel.android.utils.Logger;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 padding, as the keystore key pair allows; the cipher text is Base64 text.
 * Returns null when the operation fails, after logging it.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class RsaAsymmetricCipher extends AsymmetricCipher {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private final Logger logger;

    public RsaAsymmetricCipher(Logger logger) {
        this.logger = logger;
    }

    @Override
    public String encrypt(String inputStr, Key key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(inputStr.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "RsaAsymmetricCipher", "encrypt()", e);
            return null;
        }
    }

    @Override
    public String decrypt(String inputStr, Key key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(inputStr, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "RsaAsymmetricCipher", "decrypt()", e);
            return null;
        }
    }
}
