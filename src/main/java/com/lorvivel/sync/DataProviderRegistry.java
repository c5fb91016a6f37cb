package com.lorvivel.sync;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.HashMap;

/**
 * Singleton holding at most one provider per DataType. Registering a type stops and replaces the
 * previous provider for it.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class DataProviderRegistry {
    public static final Object lock = new Object();
    public HashMap<DataProvider.DataType, DataProvider> providers;
    private static Object instanceLock = new Object();
    private static DataProviderRegistry instance;

    private DataProviderRegistry() {
        this.providers = new HashMap<>(5);
    }

    public static DataProviderRegistry getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new DataProviderRegistry();
            }
            return instance;
        }
    }

    /**
     * The old provider is stopped before the new one is stored under the same type.
     */
    public final void registerProvider(DataProvider provider) {
        synchronized (DataProviderRegistry.lock) {
            final DataProvider oldProvider = this.providers.get(provider.getDataType());
            if (oldProvider != null) {
                oldProvider.stop();
                this.providers.remove(oldProvider.getDataType());
            }
            this.providers.put(provider.getDataType(), provider);
        }
    }


    /**
     * Registers every argument in order. A type repeated within the batch keeps the later provider
     * and stops the earlier one.
     */
    public final void registerProviders(DataProvider... array) {
        synchronized (lock) {
            for (int i = 0; i < array.length; ++i) {
                final DataProvider provider = array[i];
                final DataProvider oldProvider = this.providers.get(provider.getDataType());
                if (oldProvider != null) {
                    oldProvider.stop();
                    this.providers.remove(oldProvider.getDataType());
                }
                this.providers.put(provider.getDataType(), provider);
            }
        }
    }

    /**
     * Get a data provider
     *
     * @param dataType {@link DataProvider.DataType} to fetch
     * @return requested data provider
     */
    public final DataProvider getProvider(final DataProvider.DataType dataType) {
        return this.providers.get(dataType);
    }

    /**
     * Starts only inactive providers, so repeated calls don't restart running ones.
     */
    public final void startAll() {
        synchronized (DataProviderRegistry.lock) {
            for (DataProvider next : providers.values()) {
                if (!next.isActive()) {
                    next.start();
                }
            }
        }
    }

    /**
     * Starts collection on the provider directly without registering it here.
     */
    public static void enableToggle(final AbstractDataProvider abstractDataProvider) {
        abstractDataProvider.startCollection(true);
    }

    /**
     * Get and act on a data provider
     *
     * @param collectNewData   passed on to the provider's sync
     * @param dataTypeToSync   {@link DataProvider.DataType} to fetch
     * @param forcedSyncSource the sync source passed on to the provider
     * @return the provider's sync result code, or -1 if no provider is registered for the type
     */
    public final int syncProvider(final boolean collectNewData, final DataProvider.DataType dataTypeToSync, final SyncSource forcedSyncSource) {
        final DataProvider providerToSync = this.providers.get(dataTypeToSync);
        if (providerToSync != null) {
            return providerToSync.sync(collectNewData, forcedSyncSource);
        }
        return -1;
    }

}
