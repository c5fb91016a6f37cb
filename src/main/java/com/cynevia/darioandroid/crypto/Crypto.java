/*
 * Static helpers for MD5 hashing, HmacMD5 digests and AES string encryption. generateUserHash
 * takes the MD5 hex of the password, appends it to the lower-cased username, and hashes the result
 * again. generateUserDigest signs such a hash with HmacMD5, using the secret token as the key.
 * AESEncrypt and AESDecrypt use the raw bytes of the key string as the AES key and pass ciphertext
 * around as Base64 text.
 */
package com.cynevia.darioandroid.crypto;

import android.util.Base64;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.crypto.exception.AESDecryptException;

import java.security.Key;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class Crypto {

    public static final String AES = "AES";

    /**
     * Returns the lowercase hex MD5 of the input's default-charset bytes. Any failure, including a
     * null input, is printed and yields null.
     */
    public static String md5Encrypt(String input) {
        String resultString = null;
        try {
            resultString = new String(Hex.encodeHex(DigestUtils.md5(input.getBytes())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultString;
    }

    public static String generateUserHash(String username, String password, DarioPreferences preferences) {
        String result = null;
        // If either credential is null, no hashing happens and null is returned.
        if (username != null && password != null) {
            Locale locale = Locale.getDefault();
            // With preferences present, the user's chosen language decides how the username is
            // lower-cased, so the same account hashes the same way whatever the device locale is.
            if (preferences != null) {
                locale = new Locale(preferences.getUserLanguage());
            }
            result = md5Encrypt(username.toLowerCase(locale) + md5Encrypt(password));
        }
        return result;
    }

    public static String generateUserDigest(String userHash, String secretToken) {
        return getHMAC(userHash, secretToken);
    }

    /**
     * Cipher.getInstance("AES") picks the provider's default mode and padding. The key must be a
     * valid AES length (16, 24 or 32 bytes), otherwise init fails. On any failure the method
     * returns null instead of throwing. Base64.DEFAULT inserts line breaks into longer output.
     */
    public static String AESEncrypt(String value, String keyString) {
        String encryptedValue = null;
        try {
            Key key = generateKey(keyString.getBytes());
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryptedByteValue = cipher.doFinal(value.getBytes());
            encryptedValue = new String(Base64.encode(encryptedByteValue, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedValue;
    }

    /**
     * This is the inverse of AESEncrypt and must use the same key string. Unlike AESEncrypt, every
     * failure (bad Base64, wrong key, padding error) becomes an AESDecryptException. The plaintext
     * is decoded with the platform default charset.
     */
    public static String AESDecrypt(String value, String keyString) throws AESDecryptException {
        String result = null;
        try {
            Key key = generateKey(keyString.getBytes());
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] encryptedByteValue = cipher.doFinal(Base64.decode(value, Base64.DEFAULT));
            result = new String(encryptedByteValue);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AESDecryptException();
        }

        return result;
    }

    // generateKey() is used to generate a secret key for AES algorithm
    private static Key generateKey(byte[] keyString) throws Exception {
        Key key = new SecretKeySpec(keyString, AES);
        return key;
    }


    /**
     * Returns lowercase hex of the HmacMD5 of strToSign's bytes. Failures, such as a null
     * argument, are rethrown unchecked.
     */
    private static String getHMAC(String strToSign, String key) {
        try {
            // get an HmacMD5 key from the raw key bytes
            byte[] keyBytes = key.getBytes();
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacMD5");

            // get an HmacMD5 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(signingKey);

            return new String(new Hex().encode(mac.doFinal(strToSign.getBytes())), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
