package com.lorvivel.sync;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

/**
 * EventSimulationAdapter class to show the names of event definitions in the simulation list.
 */
public final class EventSimulationAdapter extends ArrayAdapter<EventDefinition> {


    /**
     * Instantiates a new event simulation adapter.
     *
     * @param context the context the adapter used.
     * @param items   the items that will be filled in the layout's items.
     */
    public EventSimulationAdapter(final Context context, final ArrayList<EventDefinition> items) {
        super(context, R.layout.lorvivel_sdk_event_simulation_item, items);
    }

    /**
     * Reuses convertView when one is given. Its tag must hold the ViewHolder set when it was
     * inflated.
     */
    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        // Get the data item for this position
        final EventDefinition item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            // If there's no view to re-use, inflate a brand new view for row
            viewHolder = new ViewHolder();
            // Passing parent with attachToRoot false applies the row's layout params and leaves
            // attaching the row to the list.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lorvivel_sdk_event_simulation_item, parent, false);
            viewHolder.label = (TextView) convertView.findViewById(R.id.event_simulation_text);

            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every call, because a recycled row still shows the previous item's name.
        viewHolder.label.setText(item.mName);

        return convertView;
    }



    /**
     * Caches the label lookup so findViewById runs once per inflated row.
     */
    public static final class ViewHolder {

        public TextView label;

        /**
         * Only code in this package can create holders.
         */
        protected ViewHolder() {
        }


    }

}
