/*
 * Immutable description of one status row: a resource key for its title, whether the item is
 * filled, and the tag of the screen the adapter opens when the row is not filled.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.profile.tool;

public class MembershipProfileStatusItemModel {

    private String  titleResourceKey;
    private boolean isFilled;
    private String  screenTag;

    public MembershipProfileStatusItemModel(String titleResourceKey, boolean isFilled, String screenTag) {
        this.titleResourceKey = titleResourceKey;
        this.isFilled = isFilled;
        this.screenTag = screenTag;
    }


    public String getTitleResourceKey() {
        return titleResourceKey;
    }

    public boolean isFilled() {
        return isFilled;
    }

    public String getScreenTag() {
        return screenTag;
    }




}
