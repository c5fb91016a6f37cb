/*
 * Holds a Context for address lookups and declares the callback that receives the resulting list
 * of Address objects.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.location.Address;

import java.util.List;

public final class AddressLookup {
    public Context context;

    public AddressLookup(Context context) {
        this.context = context;
    }

    public static interface AddressCallback {
        void onAddresses(List<Address> list);
    }
}
