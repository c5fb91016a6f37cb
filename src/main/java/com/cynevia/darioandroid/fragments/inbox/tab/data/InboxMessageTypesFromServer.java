/*
 * Holds a category and tag pair that Gson reads from server JSON under the keys "category" and
 * "tag". The fields are public as well as having getters, and toString prints both values in
 * quotes.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.data;

import com.google.gson.annotations.SerializedName;

public class InboxMessageTypesFromServer {
    @SerializedName("category")
    public String category;
    @SerializedName("tag")
    public String tag;

    public String getCategory() {
        return category;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "InboxMessageTypesFromServer{" +
                "category='" + category + '\'' +
                ", tag='" + tag + '\'' +
                '}';
    }
}
