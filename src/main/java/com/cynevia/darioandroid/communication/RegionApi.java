/*
 * Declares an Rx lookup of a meter's country by serial number.
 */
package com.cynevia.darioandroid.communication;

import rx.Single;

public interface RegionApi
{
    Single<RegionApiResponse> getCountryOfMeter(String meterSerialNumber);

}
