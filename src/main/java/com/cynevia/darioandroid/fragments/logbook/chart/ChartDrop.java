/*
 * A chart point tagged with a DropType; the two-argument constructor tags it ORANGE.
 */
package com.cynevia.darioandroid.fragments.logbook.chart;

import android.graphics.Point;

import com.cynevia.darioandroid.fragments.logbook.tools.DropType;

public class ChartDrop extends Point{
    public DropType dropType;

    public ChartDrop(int x, int y) {
        this(x, y, DropType.ORANGE);
    }

    public ChartDrop(int x, int y, DropType type) {
        super(x, y);
        this.dropType = type;
    }
}
