/*
 * Stand-in for com.salesforce.marketingcloud.registration.RegistrationManager (Marketing Cloud SDK,
 * not served by any registry): keeps the contact key and the attributes in the process; each
 * commit of an editor applies its changes and tells the registration listeners on the main looper.
 */
package com.salesforce.marketingcloud.registration;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegistrationManager {

    public interface RegistrationEventListener {
        void onRegistrationReceived(Registration registration);
    }

    private final String deviceId = UUID.randomUUID().toString();
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<RegistrationEventListener> listeners = new CopyOnWriteArrayList<>();
    private String contactKey;

    public synchronized String getContactKey() {
        return contactKey;
    }

    public synchronized Map<String, String> getAttributes() {
        return new LinkedHashMap<>(attributes);
    }

    public void registerForRegistrationEvents(RegistrationEventListener listener) {
        listeners.add(listener);
    }

    public Editor edit() {
        return new Editor();
    }

    @Override
    public synchronized String toString() {
        return "Registration { contactKey = " + contactKey + ", attributes = " + attributes + " }";
    }

    /** Collects changes; nothing changes before commit. */
    public class Editor {
        private final List<Object[]> changes = new ArrayList<>();

        public Editor setContactKey(String key) {
            changes.add(new Object[]{"contactKey", key});
            return this;
        }

        public Editor setAttribute(String key, String value) {
            changes.add(new Object[]{"set", key, value});
            return this;
        }

        /** Removes the attributes with the given keys. */
        public Editor clearAttributes(String... keys) {
            for (String key : keys) {
                changes.add(new Object[]{"clear", key});
            }
            return this;
        }

        public boolean commit() {
            final Registration registration;
            synchronized (RegistrationManager.this) {
                for (Object[] change : changes) {
                    if (change[0].equals("contactKey")) {
                        contactKey = (String) change[1];
                    } else if (change[0].equals("set")) {
                        attributes.put((String) change[1], (String) change[2]);
                    } else {
                        attributes.remove(change[1]);
                    }
                }
                Set<Attribute> current = new LinkedHashSet<>();
                for (Map.Entry<String, String> e : attributes.entrySet()) {
                    current.add(new Attribute(e.getKey(), e.getValue()));
                }
                registration = new Registration(deviceId, FirebaseInstanceId.getInstance().getToken(),
                        contactKey, current, Locale.getDefault().toString());
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (RegistrationEventListener listener : listeners) {
                        listener.onRegistrationReceived(registration);
                    }
                }
            });
            return true;
        }
    }
}
