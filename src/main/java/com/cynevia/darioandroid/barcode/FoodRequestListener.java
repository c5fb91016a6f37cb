/*
 * Callback pair through which a food lookup reports a response or an exception.
 */
package com.cynevia.darioandroid.barcode;

import com.cynevia.darioandroid.barcode.model.FoodResponse;

public interface FoodRequestListener {
    void onSuccess(FoodResponse foodsResponse);

    void onFail(Exception error);
}
