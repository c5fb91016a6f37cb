/*
 * Contract to change the current region and test whether a region is supported.
 */
package com.cynevia.darioandroid.resource;

public interface RegionChangeManager {
    public void changeRegion(String val);
    public boolean isRegionSupported(String regionToTest);
}
