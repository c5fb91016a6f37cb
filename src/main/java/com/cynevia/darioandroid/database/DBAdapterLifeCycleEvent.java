/*
 * Declares an immutable event reporting whether a DBAdapter is alive, with an optional weak
 * reference to it; builder() returns the concrete builder, whose build() throws
 * IllegalStateException when isAlive was never set.
 */
package com.cynevia.darioandroid.database;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public abstract class DBAdapterLifeCycleEvent {

    public static Builder builder() {
        return new AutoValue_DBAdapterLifeCycleEvent.Builder();
    }

    public abstract static class Builder {

        @android.support.annotation.Nullable
        public abstract Builder setDb(WeakReference<DBAdapter> db);

        public abstract Builder setIsAlive(Boolean isAllive);

        @android.support.annotation.Nullable
        public abstract DBAdapterLifeCycleEvent build();
    }

    public abstract Boolean isAlive();

    @android.support.annotation.Nullable
    public abstract WeakReference<DBAdapter> db();

}
