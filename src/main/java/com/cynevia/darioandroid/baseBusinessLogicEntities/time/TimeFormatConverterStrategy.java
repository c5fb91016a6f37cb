/*
 * Strategy interface that converts a time string into a Joda DateTime.
 */
package com.cynevia.darioandroid.baseBusinessLogicEntities.time;

import org.joda.time.DateTime;

public abstract class TimeFormatConverterStrategy {

    public abstract DateTime convert(String timeString);

}
