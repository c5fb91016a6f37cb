/*
 * Gson-mapped wrapper holding one Serving, read from or written to the JSON key "serving", with a
 * no-argument constructor Gson can use.
 */
package com.cynevia.darioandroid.barcode.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Servings {

    @SerializedName("serving")
    @Expose
    private Serving serving;
    
    public Servings() {
    }

    public Serving getServing() {
        return serving;
    }

    public void setServing(Serving serving) {
        this.serving = serving;
    }
}
