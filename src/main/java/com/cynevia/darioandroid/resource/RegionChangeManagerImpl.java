/*
 * Changes the region by writing a srgn static-data event through the database adapter, then asks
 * DarioResources to switch to the current language with the new region. It skips the change when
 * the adapter is gone, the value is null, or the value equals the current region. A region counts
 * as supported when it is a key of the regionList options.
 */
package com.cynevia.darioandroid.resource;

import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.utils.locale.LocaleChangeUtils;

import java.lang.ref.WeakReference;

/**
 * Region to Country change manager
 */
public class RegionChangeManagerImpl implements RegionChangeManager {

    /**
     * A weak reference, so this object does not keep the adapter from being collected.
     */
    private final WeakReference<DBAdapter> mWeakDbRef;
    private DarioResources mRes;

    public RegionChangeManagerImpl(DBAdapter dbAdapter, DarioResources res) {
        mWeakDbRef = new WeakReference<>(dbAdapter);
        mRes = res;
    }

    @Override
    public void changeRegion(String val) {
        if (mWeakDbRef.get() == null)
            return;
        if (val == null || val.equals(LocaleChangeUtils.getCurrentRegion()))
            return;

        mWeakDbRef.get().setStaticData(DarioEventFactory.getNewStaticDataChangeEvent("srgn", val, null, null));
        mRes.changeLocale(LocaleChangeUtils.getCurrentLanguage(), val);

    }


    @Override
    public boolean isRegionSupported(String regionToTest) {
        // Checks only the keys of the regionList options map, not its values.
        return mRes.getOptions("regionList").keySet().contains(regionToTest);
    }
}
