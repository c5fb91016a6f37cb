package com.belnovel.mobile.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.belnovel.mobile.BelnovelMobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the set of passive peripherals in the preferences, serialized, so that a restarted
 * service finds it again.
 */
final class BLESharedPrefsManager {

    private static final String PREFERENCES = "belnovel_ble";
    private static final String KEY_PASSIVE_PERIPHERALS = "passive_peripherals";

    private BLESharedPrefsManager() {
    }

    private static SharedPreferences preferences() {
        return BelnovelMobile.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Null or empty clears the stored set.
     */
    static void setPassivePeripherals(Set<BluetoothPeripheral> peripherals) {
        if (peripherals == null || peripherals.isEmpty()) {
            preferences().edit().remove(KEY_PASSIVE_PERIPHERALS).apply();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(new HashSet<>(peripherals));
            }
            preferences().edit().putString(KEY_PASSIVE_PERIPHERALS, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            throw new IllegalStateException("Passive peripherals not stored", e);
        }
    }

    /**
     * An empty set when none are stored or the stored value cannot be read.
     */
    @SuppressWarnings("unchecked")
    static Set<BluetoothPeripheral> getPassivePeripherals() {
        String stored = preferences().getString(KEY_PASSIVE_PERIPHERALS, null);
        if (stored != null) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
                return (HashSet<BluetoothPeripheral>) in.readObject();
            } catch (Exception e) {
                android.util.Log.w("Belnovel", "Stored passive peripherals unreadable: " + e);
            }
        }
        return new HashSet<>();
    }
}
