/*
 * Carries the profile checklist entries from the load task to the control. The list is stored and
 * returned as passed and may be null.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.profile.model;

import com.cynevia.darioandroid.fragments.membership.presenter.profile.tool.MembershipProfileStatusItemModel;

import java.util.List;

public class MembershipProfileData {
    private List<MembershipProfileStatusItemModel> itemModels;

    public MembershipProfileData(List<MembershipProfileStatusItemModel> itemModels) {
        this.itemModels = itemModels;
    }

    public List<MembershipProfileStatusItemModel> getItemModels() {
        return itemModels;
    }
}
