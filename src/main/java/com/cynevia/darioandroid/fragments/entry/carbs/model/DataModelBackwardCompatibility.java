/*
 * Wraps one CarbsEntity with a favorite flag and a modification time kept as text, for Gson under
 * the keys data, favorite and modifiedAt.
 */
package com.cynevia.darioandroid.fragments.entry.carbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataModelBackwardCompatibility {

    @SerializedName("data")
    @Expose
    private CarbsEntity data;
    @SerializedName("favorite")
    @Expose
    private Boolean favorite;
    /**
     * Held as a raw string; nothing in this class parses or checks it.
     */
    @SerializedName("modifiedAt")
    @Expose
    private String modifiedAt;

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public void setData(CarbsEntity data) {
        this.data = data;
    }

    public CarbsEntity getData() {
        return data;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }
}
