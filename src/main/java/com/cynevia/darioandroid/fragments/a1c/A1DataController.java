/*
 * Supplies A1C graph data to the shared graph controller. Each period's value comes from
 * A1CUtils.calc, the y axis runs from 0 to the largest value, and database change notifications
 * are forwarded to handleNotifyEvent.
 */
package com.cynevia.darioandroid.fragments.a1c;

import com.cynevia.darioandroid.graph.GraphDataController;
import com.cynevia.darioandroid.graph.model.ItemData;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbChange;

public class A1DataController extends GraphDataController
{
    @Override
    protected DarioNotificationObserver createDbEventObserver()
    {
        return new DarioNotificationObserver<DarioNotificationDbChange>(this, DarioNotificationDbChange.class)
        {
            @Override
            public void onNotify(DarioNotificationDbChange notificationData)
            {
                handleNotifyEvent(notificationData);
            }
        };
    }

    @Override
    protected Float calculateGraphValueForPeriod(long startTime, long endTime)
    {
        return A1CUtils.calc(startTime, endTime);
    }

    @Override
    protected float[] provideMinMaxAxesValues(ItemData[] itemsWithData)
    {
        // Null periods are skipped; if no item has a positive value, the axis range is {0, 0}.
        float maxValue = 0f;

        for (ItemData item : itemsWithData)
        {
            Float value = item.getValue();
            if (value != null && value > maxValue)
            {
                maxValue = value;
            }
        }
        return new float[]{0, maxValue};
    }

    @Override
    protected int getWeekIntervalsCount()
    {
        // Number of weekly periods the base controller builds for this graph.
        return 12;
    }
}
