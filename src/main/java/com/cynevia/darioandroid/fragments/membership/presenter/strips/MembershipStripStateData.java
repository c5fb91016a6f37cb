/*
 * Mutable pair of remaining and total strip counts. decreaseStripsLeftCount subtracts with no
 * floor, so the remaining count can go negative; only the control's setData clamps it for display.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.strips;

public class MembershipStripStateData {

    private int stripsLeftCount;
    private int stripsAllCount;

    public MembershipStripStateData(int stripsLeftCount, int stripsAllCount) {
        this.stripsLeftCount = stripsLeftCount;
        this.stripsAllCount = stripsAllCount;
    }

    public int getStripsLeftCount() {
        return stripsLeftCount;
    }

    public int getStripsAllCount() {
        return stripsAllCount;
    }

    public void decreaseStripsLeftCount(int count){
        stripsLeftCount -= count;
    }

}
