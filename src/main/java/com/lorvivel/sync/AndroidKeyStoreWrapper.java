/*
 * Returns an RSA key pair kept in the Android key store under a given alias, generating it first
 * when the alias is absent. Generation uses KeyGenParameterSpec on API 23 and above and
 * KeyPairGeneratorSpec below that, each with a 2048-bit key and a self-signed certificate valid
 * for twenty years from now. The pair is then read back from the key store rather than taken from
 * the generator, so a newly made key and an older one are loaded the same way. Exceptions are
 * caught and logged, so callers get null instead of an exception when the pair cannot be read.
 */
package com.lorvivel.sync;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;

import com.lorvivel.android.utils.Logger;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class AndroidKeyStoreWrapper extends KeyStoreWrapper {

    public AndroidKeyStoreWrapper(Context context) {
        super(context);
    }

    @Override
    public KeyPair getKeyPair(@NonNull String alias) {
        KeyPair keyPair = null;
        try {
            // hasAlias also answers false when the store could not be queried, so that case tries
            // to generate a key too.
            if (!hasAlias(alias)) {
                try {
                    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    // On API 23 and above the key is limited to encrypt and decrypt with ECB,
                    // SHA-256 and PKCS#1 padding, which the cipher that uses it must match.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            Calendar start = Calendar.getInstance();
                            Calendar end = Calendar.getInstance();
                            // The certificate is valid from this moment until the same moment
                            // twenty years later, and the older spec below uses the same window.
                            end.add(Calendar.YEAR, 20);
                            // The certificate subject is CN= followed by the alias, with a fixed
                            // serial number.
                            kpg.initialize(new KeyGenParameterSpec.Builder(
                                    alias,
                                    KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                                    .setCertificateSubject(new X500Principal("CN=" + alias))
                                    .setCertificateSerialNumber(BigInteger.valueOf(1337))
                                    .setCertificateNotBefore(start.getTime())
                                    .setCertificateNotAfter(end.getTime())
                                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                                    .setDigests(KeyProperties.DIGEST_SHA256)
                                    .setKeySize(2048)
                                    .setEncryptionPaddings(
                                            KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                                    .build());
                        } catch (Exception e) {
                            // An init failure is only logged, and generateKeyPair below is still
                            // attempted.
                            logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "KeyStoreWrapper", "initGeneratorWithKeyGenParameterSpec()", e);
                        }
                    /*
                    * If running on a pre-M device, instead use KeyPairGeneratorSpec to set up
                    * the KeyPairGenerator.
                    */
                    } else {
                        // The older spec needs a context, which is read from the soft reference
                        // the base class keeps.
                        try {
                            Calendar start = Calendar.getInstance();
                            Calendar end = Calendar.getInstance();
                            end.add(Calendar.YEAR, 20);
                            KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(contextRef.get());
                            builder.setAlias(alias)
                                    .setSubject(new X500Principal("CN=" + alias))
                                    .setSerialNumber(BigInteger.valueOf(1337))
                                    .setKeySize(2048)
                                    .setStartDate(start.getTime())
                                    .setEndDate(end.getTime());

                            kpg.initialize(builder.build());
                        } catch (Exception e) {
                            logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "KeyStoreWrapper", "initGeneratorWithKeyPairGeneratorSpec()", e);
                        }
                    }
                    // The returned pair is not kept, because generation stores it under the alias
                    // and the lines below load it from there.
                    kpg.generateKeyPair();

                } catch (Exception e) {
                    logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "KeyStoreWrapper", "createAndroidKeyStoreAsymmetricKey()", e);
                }
            }

            // The private key is read with no password, and a missing certificate makes the next
            // line throw, which the outer catch turns into a null result.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
            PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();
            // If either half is missing, the missing half is logged and null is returned instead
            // of a partial pair. If both are missing, the message names the public key.
            if (privateKey == null || publicKey == null) {
                String p = publicKey == null ? "Public key is null" : "privateKey is null";
                logger.log(Logger.Level.ERROR, Logger.Category.ENCRYPTION, Logger.Type.DEFAULT,
                        "KeyStoreWrapper", "getAndroidKeyStoreAsymmetricKeyPair()",
                        p);
                return null;
            }
            keyPair = new KeyPair(publicKey, privateKey);
        } catch (Exception e) {
            logger.logException(Logger.Level.ERROR, Logger.Category.ENCRYPTION, "KeyStoreWrapper", "getAndroidKeyStoreAsymmetricKeyPair()", e);
        }
        return keyPair;
    }

}
