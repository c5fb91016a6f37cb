/*
 * Lists every stored event definition, sorted by name, and lets the user fire any of them as a
 * detected event. Tapping a row builds a DetectedEvent from that definition's code and name,
 * stamps it with the current time in seconds, and passes it to the Tracker singleton.
 */
package com.lorvivel.dashboard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.sync.DetectedEvent;
import com.lorvivel.sync.EventDefinitionTableHandler;
import com.lorvivel.sync.EventSimulationAdapter;
import com.lorvivel.sync.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EventSimulationActivity extends Activity {

    protected ListView eventsList;
    protected ArrayList<EventDefinition> events;
    protected EventSimulationAdapter adapter;

    /**
     * Orders definitions by name, with null or empty-named entries after all named ones and equal
     * to each other; for example "b", null, "a" sorts to "a", "b", null.
     */
    private Comparator<EventDefinition> eventNameComparator = new Comparator<EventDefinition>() {
        @Override
        public int compare(EventDefinition lhs, EventDefinition rhs) {
            return !(lhs == null || TextUtils.isEmpty(lhs.mName)) ?
                    (!(rhs == null || TextUtils.isEmpty(rhs.mName)) ? lhs.mName.compareTo(rhs.mName) : -1)
                    : ((rhs == null || TextUtils.isEmpty(rhs.mName)) ? 0 : 1);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorvivel_sdk_activity_event_simulation);
        eventsList = (ListView) findViewById(R.id.events_list);

        events = EventDefinitionTableHandler.getInstance().getAllEventDefinitions(this);
        adapter = new EventSimulationAdapter(this, events);
        // Sorts the list in place; the click handler reads `events` by row position, so this order
        // is what each position refers to.
        Collections.sort(events, eventNameComparator);
        eventsList.setAdapter(adapter);

        eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                EventDefinition eventDefinition = events.get(position);
                DetectedEvent event = new DetectedEvent();
                event.name = eventDefinition.mCode;
                event.unit = eventDefinition.mName;
                // Converts milliseconds to whole seconds by integer division, so 12345678 ms
                // becomes 12345.
                event.timestamp = System.currentTimeMillis() / 1000;

                getClass().getSimpleName();
                new StringBuilder("Simulation event : ").append(eventDefinition.mDisplayName);
                Tracker.getInstance(EventSimulationActivity.this).onEventDetected(event, true);

            }
        });

    }

}
