/*
 * Stand-in for Play services Awareness' FenceUpdateRequest (play-services-awareness is not served):
 * fences to add, each with its key and PendingIntent, and keys to remove, applied in order.
 */
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FenceUpdateRequest {

    /** One step of a request: an added fence, or a removal when fence is null. */
    public static final class Update {
        public final String key;
        public final AwarenessFence fence;
        public final PendingIntent pendingIntent;

        Update(String key, AwarenessFence fence, PendingIntent pendingIntent) {
            this.key = key;
            this.fence = fence;
            this.pendingIntent = pendingIntent;
        }
    }

    private final List<Update> updates;

    private FenceUpdateRequest(List<Update> updates) {
        this.updates = Collections.unmodifiableList(updates);
    }

    public List<Update> getUpdates() {
        return updates;
    }

    public static final class Builder {
        private final List<Update> updates = new ArrayList<>();

        public Builder addFence(String key, AwarenessFence fence, PendingIntent pendingIntent) {
            updates.add(new Update(key, fence, pendingIntent));
            return this;
        }

        public Builder removeFence(String key) {
            updates.add(new Update(key, null, null));
            return this;
        }

        public FenceUpdateRequest build() {
            return new FenceUpdateRequest(new ArrayList<>(updates));
        }
    }
}
