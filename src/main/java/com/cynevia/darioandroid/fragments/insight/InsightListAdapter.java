/*
 * Shows each HypoData as a list row with its low count, its description and its date-range header.
 * Row views are recycled, and each row keeps its TextViews in a ViewHolder stored as the view's
 * tag.
 */
package com.cynevia.darioandroid.fragments.insight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;

import java.util.List;

public class InsightListAdapter extends ArrayAdapter<HypoData> {
    private final LayoutInflater inflater;


    public InsightListAdapter(Context context, int resource, List<HypoData> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HypoData item = getItem(position);
        ViewHolder holder;

        // Inflation happens only when there is no recycled row. The localized "lows" caption is
        // the same for every row, so it is set once here.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.insights_list_item, null);
            holder = new ViewHolder();
            holder.description = (TextView) convertView.findViewById(R.id.insights_item_description);
            holder.hypoCount = (TextView) convertView.findViewById(R.id.insights_item_text);
            holder.header = (TextView) convertView.findViewById(R.id.insights_item_header);
            holder.lows=(TextView) convertView.findViewById(R.id.insights_item_underhdr);
            holder.lows.setText(Dario.getInstance().getDarioResources().getString("IPLowCount"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null item leaves a recycled row showing the text of whatever item it last displayed.
        if (item != null){
            holder.hypoCount.setText(String.valueOf(item.getCount()));
            holder.description.setText(item.getDescription());
            holder.header.setText(item.getHeaderText());
        }
        return convertView;
    }

    /**
     * Caches the row's TextViews found at inflation, so recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder{
        public TextView description;
        public TextView hypoCount;
        public TextView header;
        public TextView lows;
    }
}
