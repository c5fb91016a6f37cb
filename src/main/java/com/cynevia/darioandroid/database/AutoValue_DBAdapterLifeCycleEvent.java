/*
 * Immutable value holding a required isAlive flag and an optional weak reference to a DBAdapter.
 * The private constructor means instances come only from the nested Builder, whose build() checks
 * that isAlive was set. equals, hashCode and toString cover both properties, so two events compare
 * by value. Holding the adapter through a WeakReference lets an event exist without keeping the
 * adapter from being garbage collected.
 */
package com.cynevia.darioandroid.database;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

final class AutoValue_DBAdapterLifeCycleEvent extends DBAdapterLifeCycleEvent {

  private final WeakReference<DBAdapter> db;

  private final Boolean isAlive;

  private AutoValue_DBAdapterLifeCycleEvent(
      @Nullable WeakReference<DBAdapter> db,
      Boolean isAlive) {
    this.db = db;
    this.isAlive = isAlive;
  }

  @Nullable
  @Override
  public WeakReference<DBAdapter> db() {
    return db;
  }

  @Override
  public Boolean isAlive() {
    return isAlive;
  }

  @Override
  public String toString() {
    return "DBAdapterLifeCycleEvent{"
        + "db=" + db + ", "
        + "isAlive=" + isAlive
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DBAdapterLifeCycleEvent) {
      DBAdapterLifeCycleEvent that = (DBAdapterLifeCycleEvent) o;
      // WeakReference does not override equals, so db matches only when both events hold the same
      // reference object, not merely the same adapter; isAlive is never null here because build()
      // requires it.
      return ((this.db == null) ? (that.db() == null) : this.db.equals(that.db()))
           && (this.isAlive.equals(that.isAlive()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each property is folded in by multiplying by 1000003 and XOR-ing its hash; a null db
    // contributes 0, so after the first step h is still 1000003.
    int h = 1;
    h *= 1000003;
    h ^= (db == null) ? 0 : this.db.hashCode();
    h *= 1000003;
    h ^= this.isAlive.hashCode();
    return h;
  }

  static final class Builder extends DBAdapterLifeCycleEvent.Builder {
    private WeakReference<DBAdapter> db;
    private Boolean isAlive;
    Builder() {
    }
    Builder(DBAdapterLifeCycleEvent source) {
      this.db = source.db();
      this.isAlive = source.isAlive();
    }
    @Override
    public DBAdapterLifeCycleEvent.Builder setDb(@Nullable WeakReference<DBAdapter> db) {
      this.db = db;
      return this;
    }
    @Override
    public DBAdapterLifeCycleEvent.Builder setIsAlive(Boolean isAlive) {
      this.isAlive = isAlive;
      return this;
    }
    @Override
    public DBAdapterLifeCycleEvent build() {
      // Collects the names of unset required properties; only isAlive is required, so a builder
      // given just setDb fails with "Missing required properties: isAlive".
      String missing = "";
      if (isAlive == null) {
        missing += " isAlive";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_DBAdapterLifeCycleEvent(
          db,
          isAlive);
    }
  }

}
