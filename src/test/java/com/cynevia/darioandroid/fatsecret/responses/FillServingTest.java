package com.cynevia.darioandroid.fatsecret.responses;

import static org.junit.Assert.assertEquals;

import com.cynevia.darioandroid.fragments.entry.carbs.model.FatSecretCarbsServing;

import org.junit.Test;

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
}
