/*
 * Compares two time strings for newest-first ordering. A null or empty string sorts after a
 * present one. Other strings are parsed by the injected strategy and compared as Joda DateTimes.
 */
package com.cynevia.darioandroid.baseBusinessLogicEntities;

import com.cynevia.darioandroid.baseBusinessLogicEntities.time.TimeFormatConverterStrategy;
import com.cynevia.darioandroid.utils.DarioUtils;

import org.joda.time.DateTime;

public class ModificationTimeComparisonLogic {

    /**
     * Strategy that turns each non-empty time string into a DateTime.
     */
    TimeFormatConverterStrategy timeLogicConverter;

    public ModificationTimeComparisonLogic(TimeFormatConverterStrategy timeLogicConverter) {
        this.timeLogicConverter = timeLogicConverter;
    }

    /**
     * @return positive number if lhsTimeString is earlier than rhsTimeString, negative if it is later
     */
    public int compare(String lhsTimeString, String rhsTimeString) {
        //Compare strings
        if (lhsTimeString == null && rhsTimeString == null) {
            return 0;
        }
        if (lhsTimeString == null) {
            return 1;
        }
        if (rhsTimeString == null) {
            return -1;
        }

        //Compare raw values
        if (lhsTimeString.isEmpty()) {
            return 1;
        }
        if (rhsTimeString.isEmpty()) {
            return -1;
        }

        DateTime lhsTime;
        DateTime rhsTime;

        try {
            lhsTime = timeLogicConverter.convert(lhsTimeString);
            rhsTime = timeLogicConverter.convert(rhsTimeString);
        } catch (Exception e) {
            DarioUtils.logException("exception when comparing time " + lhsTimeString + " to time " + rhsTimeString, e);
            // A parse exception makes the pair count as equal instead of breaking the sort.
            return 0;
        }

        if (rhsTime.isEqual(lhsTime)) {
            return 0;
        }

        // For example, under the epoch strategy lhs "1000" and rhs "2000" give 1, because rhs is
        // later, so lhs sorts after rhs.
        if (rhsTime.isAfter(lhsTime)) {
            return 1;
        }

        return -1;
    }
}
