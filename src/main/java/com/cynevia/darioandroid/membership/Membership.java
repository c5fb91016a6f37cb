/*
 * Holds the caller's map from plan code to membership plan, plus the shared hook map, and serves
 * lookups from both.
 */
package com.cynevia.darioandroid.membership;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class Membership {

    private Map<String, MembershipPlan> mMembershipPlanCodeToPlanMap;
    private Map<String,String> mMapOfAllHooks = new HashMap<>();

    public Membership(Map<String, String> allHooks, Map<String, MembershipPlan> membershipPlanCodeToPlanMap) {
        mMapOfAllHooks = allHooks;
        mMembershipPlanCodeToPlanMap = membershipPlanCodeToPlanMap;
    }

    /**
     * Returns null when no plan is stored under the code.
     */
    MembershipPlan getMembershipPlanCode(String planCode){
        return mMembershipPlanCodeToPlanMap.get(planCode);
    }

    Map<String,Object> getAllHooks(){
        // The returned view cannot be modified, but it still shows later changes made to the map
        // the constructor received.
        return Collections.unmodifiableMap(mMapOfAllHooks);
    }

}
