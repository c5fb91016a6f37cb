package com.cynevia.darioandroid.fatsecret.responses;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.cynevia.darioandroid.fatsecret.data.Serving;
import com.cynevia.darioandroid.fragments.entry.carbs.model.FatSecretCarbsServing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FillServingTest {

    /** A stored serving turned back into the food database's form keeps its metric amount apart from its iron. */
    @Test
    public void eachFieldComesFromItsOwnValue() {
        FatSecretCarbsServing entry = new FatSecretCarbsServing();
        entry.setIron("4");
        entry.setMetricServingAmount("150.000");
        FatsecretSearchBaseResponse.ServingJson json = new FatsecretSearchBaseResponse.ServingJson();

        FatsecretSearchBaseResponse.fillServing(json, entry);

        assertEquals("4", json.iron);
        assertEquals("150.000", json.metric_serving_amount);
    }

    /** A serving of the food database's answer that gives no fat or metric amount is parceled and read back. */
    @Test
    public void aServingWithoutFatIsParceled() {
        FatsecretSearchBaseResponse.ServingJson json = new FatsecretSearchBaseResponse.ServingJson();
        json.serving_id = "1";
        json.number_of_units = "1";
        json.carbohydrate = "25.1";
        json.calories = "95";
        Serving serving = Serving.servingFromResponse(json);

        Parcel parcel = Parcel.obtain();
        serving.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        assertEquals(25.1, Serving.CREATOR.createFromParcel(parcel).getCarbs(), 0);
    }

    /** A serving of the food database's answer that gives protein but no unit count is built. */
    @Test
    public void aServingWithoutAUnitCountIsBuilt() {
        FatsecretSearchBaseResponse.ServingJson json = new FatsecretSearchBaseResponse.ServingJson();
        json.serving_id = "1";
        json.carbohydrate = "25.1";
        json.protein = "3";

        Serving serving = Serving.servingFromResponse(json);

        assertEquals(25.1, serving.getCarbs(), 0);
    }
}
