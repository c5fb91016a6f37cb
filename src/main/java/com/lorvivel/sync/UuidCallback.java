/*
 * Callback interface delivering a UUID result through onUuid.
 */
package com.lorvivel.sync;

import java.util.UUID;

public interface UuidCallback {
    public void onUuid(final UUID uuid);
}
