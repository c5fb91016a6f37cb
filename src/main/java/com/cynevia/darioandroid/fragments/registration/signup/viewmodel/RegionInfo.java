package com.cynevia.darioandroid.fragments.registration.signup.viewmodel;

/**
 * Immutable pair of a region key and its phone prefix; the key is passed to libphonenumber as the
 * default region when parsing.
 */
public class RegionInfo
{
    private String regionKey;
    private String phonePrefix;

    public RegionInfo(String regionKey, String phonePrefix)
    {
        this.regionKey = regionKey;
        this.phonePrefix = phonePrefix;
    }

    public String getRegionKey()
    {
        return regionKey;
    }

    public String getPhonePrefix()
    {
        return phonePrefix;
    }

    /**
     * Used for logging and debugging only.
     */
    @Override
    public String toString()
    {
        return "RegionInfo{" +
                "regionKey='" + regionKey + '\'' +
                ", phonePrefix='" + phonePrefix + '\'' +
                '}';
    }
}
