/*
 * Contract for turning a string into an encrypted string with a given key and back again.
 */
package com.lorvivel.sync;

import android.os.Build;
import android.support.annotation.RequiresApi;

import java.security.Key;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class AsymmetricCipher {

    public abstract String encrypt(String inputStr, Key key);

    public abstract String decrypt(String inputStr, Key key);

}
