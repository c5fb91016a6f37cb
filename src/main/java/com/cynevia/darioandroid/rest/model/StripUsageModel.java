/*
 * Test-strip usage figures returned by the strips usage endpoint, with snake_case keys mapped to
 * fields. Only modified is a primitive, so it reads 0 when its key is missing. The boxed counts
 * and dates stay null in that case.
 */
package com.cynevia.darioandroid.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StripUsageModel {

    @Expose
    public int modified;

    @Expose
    @SerializedName(value = "last_measurement_date")
    public Integer lastMeasurementDate;

    @Expose
    @SerializedName(value = "last_shipment_date")
    public Integer lastShipmentDate;


    @Expose
    @SerializedName(value = "strips_shipped")
    public Integer stripsShipped;

    @Expose
    @SerializedName(value = "strips_uses_since_last_shipment")
    public Integer stripsUsesSinceLastShipment;

    @Expose
    @SerializedName(value = "lifetime_strips_uses")
    public Integer lifetimeStripsUses;


    @Expose
    @SerializedName(value = "lifetime_strips_shipped")
    public Integer lifetimeStripsShipped;


    /**
     * When {@link #lastShipmentDate} filled and strips shipped {@link #stripsShipped} greater than 0
     * we consider local data as valid.
     */
    public boolean isValid() {
        // Both null checks must run first, because unboxing a null stripsShipped in the comparison
        // would throw; for example, lastShipmentDate set with stripsShipped 0 gives false.
        return lastShipmentDate != null &&
                stripsShipped != null && stripsShipped > 0;
    }
}
