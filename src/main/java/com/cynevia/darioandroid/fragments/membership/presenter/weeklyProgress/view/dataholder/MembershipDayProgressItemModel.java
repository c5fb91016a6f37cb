/*
 * Describes one day in the weekly progress list: a title fixed at construction and up to three
 * MeasurementDataHolder slots (top, middle, bottom). Any slot left unset stays null, so readers
 * must handle a missing measurement in each position.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view.dataholder;

public class MembershipDayProgressItemModel {

    private CharSequence dayTitle;

    private MeasurementDataHolder topValueHolder;
    private MeasurementDataHolder middleValueHolder;
    private MeasurementDataHolder bottomValueHolder;

    /**
     * The title has no setter, so a different day label needs a new model.
     */
    public MembershipDayProgressItemModel(CharSequence dayTitle) {
        this.dayTitle = dayTitle;
    }

    public CharSequence getDayTitle() {
        return dayTitle;
    }

    public void setTopValueHolder(MeasurementDataHolder topValueHolder) {
        this.topValueHolder = topValueHolder;
    }

    public void setMiddleValueHolder(MeasurementDataHolder middleValueHolder) {
        this.middleValueHolder = middleValueHolder;
    }

    public void setBottomValueHolder(MeasurementDataHolder bottomValueHolder) {
        this.bottomValueHolder = bottomValueHolder;
    }

    public MeasurementDataHolder getTopValueHolder() {
        return topValueHolder;
    }

    public MeasurementDataHolder getMiddleValueHolder() {
        return middleValueHolder;
    }

    public MeasurementDataHolder getBottomValueHolder() {
        return bottomValueHolder;
    }
}
