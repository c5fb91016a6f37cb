/*
 * Turns one glucose measurement event into values used to draw it on the timeline. It computes a
 * vertical proportion from the glucose value and a horizontal proportion from the time of day. It
 * also picks one of five vertical bands and the drop type that goes with that band. The band comes
 * from the event's status when one is set; otherwise it comes from alert levels and a target range
 * read from the event's JSON metadata. All of this is done once in the constructor, so the public
 * fields are filled as soon as it returns.
 */
package com.cynevia.darioandroid.fragments.logbook.timeline;

import com.google.gson.reflect.TypeToken;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.fragments.logbook.tools.DropType;
import com.cynevia.darioandroid.fragments.logbook.tools.TimeLineDtsHelper;
import com.cynevia.darioandroid.metadata.MetadataDarioEvent;
import com.cynevia.darioandroid.metadata.MetadataExtraGlucoseMeasurement;
import com.cynevia.darioandroid.metadata.MetadataRanges;
import com.cynevia.darioandroid.utils.GlucoseUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

class CachedData {

    /**
     * Number of vertical bands; yPosition runs from 0 at the top to this value minus one at the
     * bottom.
     */
    public static final int Y_POSITION_COUNT = 5;

    public float proportionY;
    public float proportionX;
    public DropType dropType;
    public int yPosition;
    /**
     * Set only when the band is taken from metadata ranges; in every other case it stays 0.
     */
    public float glucoseValue = 0;

    public CachedData(DarioEventBase eventBase) {
        // The caller must pass a glucose measurement; any other event type fails this cast.
        DarioEventGlucoseMeasurement item = (DarioEventGlucoseMeasurement) eventBase;
        proportionY = (item.getGlucoseValue() - 0.55f) / 32.79f;

        /**
         * Y position from highest to lowest.
         */
        yPosition = 2;
        // A known status maps straight to a band, from HIGH at 0 at the top down to LOW at 4 at
        // the bottom.
        GlucoseUtils.Status status = item.getStatus();
        if (status != null) {
            switch (status) {
                case LOW:
                    yPosition = 4;
                    break;
                case BELOW:
                    yPosition = 3;
                    break;
                case IN_RANGE:
                    yPosition = 2;
                    break;
                case ABOVE:
                    yPosition = 1;
                    break;
                case HIGH:
                    yPosition = 0;
                    break;
            }
        } else {
            MetadataDarioEvent<MetadataExtraGlucoseMeasurement> data = MetadataDarioEvent.fromJson(item.getMetadata(), new TypeToken<MetadataDarioEvent<MetadataExtraGlucoseMeasurement>>() {
            });

            // With no status, the band comes from the metadata; if the metadata or its ranges are
            // absent, the default middle band 2 is kept.
            if (data != null) {
                MetadataRanges ranges = data.getData().getExtra().getMetadataRanges();
                if (ranges != null) {
                    glucoseValue = item.getGlucoseValue();
                    // Example with hypo alert 70, hyper alert 250 and range [80, 180]: 60 gives 4,
                    // 260 gives 0, 75 gives 3, 200 gives 1 and 120 keeps 2. A hyper alert level of
                    // 0 or less turns off the top-band check.
                    if (glucoseValue < ranges.getHypoAlertLevel()) {
                        yPosition = 4;
                    } else if (ranges.getHyperAlertLevel() > 0 && glucoseValue > ranges.getHyperAlertLevel()) {
                        yPosition = 0;
                    } else {
                        ArrayList<Float> range = ranges.getGeneralRangePropertyRangeExtremumsArray();
                        // The range needs at least a lower and an upper bound; with fewer entries
                        // the value stays in band 2.
                        if (range != null && range.size() > 1) {
                            if (glucoseValue < range.get(0)) {
                                yPosition = 3;
                            }

                            if (glucoseValue > range.get(1)) {
                                yPosition = 1;
                            }
                        }
                    }
                }
            }
        }


        // Each band gets its own drop type; the default branch only covers values outside 0..4.
        switch (yPosition) {
            case 0:
                dropType = DropType.PURPLE;
                break;
            case 1:
                dropType = DropType.HYPER;
                break;
            case 2:
                dropType = DropType.GREEN;
                break;
            case 3:
                dropType = DropType.HYPO;
                break;
            case 4:
                dropType = DropType.RED;
                break;
            default:
                dropType = DropType.GREEN;
                break;
        }

        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(TimeLineDtsHelper.getDts(eventBase));

        // Milliseconds since local midnight in the default time zone, with the millisecond field
        // left out.
        long timeInDay = cal.get(Calendar.HOUR_OF_DAY) * (60 * 60 * 1000L)
                + cal.get(Calendar.MINUTE) * (60 * 1000L)
                + cal.get(Calendar.SECOND) * 1000L;

        // Share of the day that has passed, in [0, 1); for example 06:00:00 gives 21,600,000 /
        // 86,400,000 = 0.25.
        proportionX = (float) timeInDay / (float) (24 * 60 * 60 * 1000L);
    }
}
