/*
 * Shows a popup listing statistic rows (icon, time, date, value and units) under five tabs that
 * filter the rows by their tabIndex. The caller sets the header, colors, unit mode and strip
 * image, then passes rows to setAdapterData. The adapter keeps a full copy and a filtered copy of
 * the rows, and each tab title is updated with its count. Touching a tab highlights it on press
 * and toggles the filter on release through switchTab and StatisticsAdapter.setActiveTab.
 */
package com.cynevia.darioandroid.popups;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.MathUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatisticsDetailsPopup extends InfoDarioPopup{
    private StatisticsAdapter mAdapter = new StatisticsAdapter();
    private List<TextView> tabs = new ArrayList<TextView>(5);
    /**
     * Times use a 24-hour "HH:mm" pattern and dates use a month abbreviation plus day, both in the
     * default locale.
     */
    private SimpleDateFormat sdfHours = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat sdfMonthYears = new SimpleDateFormat("MMM dd");
    /**
     * Chooses whole-number or one-decimal values in getView; changing it does not notify the
     * adapter, so visible rows keep the old format until they are redrawn.
     */
    private boolean mIsMgdlUnit;
    private ImageView stripImage;

    private TextView mTab0;
    private TextView mTab1;
    private TextView mTab2;
    private TextView mTab3;
    private TextView mTab4;

    private DarioResources mRes;

    public StatisticsDetailsPopup(Context context){
        super(context);
        mRes = Dario.getInstance().getDarioResources();
        LayoutInflater inflater = LayoutInflater.from(context);
        mBasePopupLayout = (LinearLayout)
                inflater.inflate(R.layout.info_popup_dario3_layout_container, this, true);
        mContentContainer = (LinearLayout) mBasePopupLayout.findViewById(R.id.popup_content_container3);
        mBasePopupLayout.setVisibility(View.GONE);
        mContent = (LinearLayout) inflater.inflate(R.layout.statistic_details_popup3, null);
        mContentContainer.removeAllViews();
        mContentContainer.addView(mContent);
        TextView closeButton = (TextView) mContentContainer.findViewById(R.id.statistics_details_close_button);
        closeButton.setText(mRes.getString("DarioAlertViewCloseButtonTitle"));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        ListView listView = (ListView)mContent.findViewById(R.id.statistics_detail_content_listview);
        listView.setAdapter(mAdapter);

        // The tab bar is raised above its siblings so the list does not draw over it.
        mContentContainer.findViewById(R.id.statistics_details_tab).bringToFront();

        mTab0 = (TextView)mContentContainer.findViewById(R.id.statistics_details_statistic_tab0);
        mTab1 = (TextView)mContentContainer.findViewById(R.id.statistics_details_statistic_tab1);
        mTab2 = (TextView)mContentContainer.findViewById(R.id.statistics_details_statistic_tab2);
        mTab3 = (TextView)mContentContainer.findViewById(R.id.statistics_details_statistic_tab3);
        mTab4 = (TextView)mContentContainer.findViewById(R.id.statistics_details_statistic_tab4);

        tabs.add(mTab0);tabs.add(mTab1);tabs.add(mTab2);tabs.add(mTab3);tabs.add(mTab4);

        for(int i=0; i<tabs.size(); i++){
            // The tag holds the tab's index, 0 to 4, which switchTab uses as the filter value for
            // StatisticDetailRow.tabIndex.
            tabs.get(i).setTag(i);
            setTabSelector(tabs.get(i));
        }
        // setTabSelector leaves each tab transparent, so this call is what gives all tabs their
        // initial grey unselected look.
        resetTabsColors();

        stripImage = (ImageView)mContent.findViewById(R.id.statistics_details_strip_leftbottom);

    }

    public void resetTabsColors(){
        // Unselected tabs get a 5dp top and a 1dp bottom margin; switchTab sets the selected tab's
        // margins to zero so it stands taller than the others.
        int mL_T = (int) MathUtils.convertDpToPixel(5, getContext());
        int mL_B = (int) MathUtils.convertDpToPixel(1, getContext());
        for(TextView tab : tabs){
            tab.setBackgroundColor(getResources().getColor(R.color.stat_background_grey));
            tab.setTextColor(Color.WHITE);
            MarginLayoutParams params = (MarginLayoutParams) tab.getLayoutParams();
            params.setMargins(0, mL_T, 0, mL_B);
        }
    }

    public void setTabSelector(final TextView tab){
        tab.setBackgroundColor(Color.TRANSPARENT);
        tab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        resetTabsColors();
                        tab.setBackgroundColor(getResources().getColor(R.color.white));
                        tab.setTextColor(getResources().getColor(R.color.stat_background_grey));
                        break;
                    case MotionEvent.ACTION_UP:
                        switchTab((int)tab.getTag(), tab);
                        break;
                }
                return true;
            }
        });
    }

    public void switchTab(int index, View view){
        // Releasing the already active tab clears the filter (-1) and restores every tab's color:
        // with tab 2 active, touching tab 2 again shows all rows.
        if (mAdapter.getActiveTab() != -1 && index == mAdapter.getActiveTab()){
            mAdapter.setActiveTab(-1);
            resetTabsColors();
        }
        else{
            MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mAdapter.setActiveTab(index);
        }
    }

    public void setHeaderText(String text){
        TextView txt = (TextView)mContent.findViewById(R.id.statistics_details_statistic_name);
        txt.setText(text);
    }

    public void setHeaderBackgroundColor(int color){
        ((RelativeLayout)mContent.findViewById(R.id.statistics_details_header_background)).setBackgroundColor(color);
    }

    public String formatHours(Date date){
        return sdfHours.format(date);
    }

    public String formatDate(Date date){
        return sdfMonthYears.format(date);
    }

    public void setAdapterData(ArrayList<StatisticDetailRow> data){
        mAdapter.updateData(data);
        updateHeadersStatistics();
    }

    private void updateHeadersStatistics(){
        /* Do not update tab titles if the tabs are hidden */
        if (mContent.findViewById(R.id.statistics_details_tab).getVisibility() == View.GONE) return;
        // Counts the rows in the adapter's current list for each tabIndex, ignoring indices
        // outside 0 to 4; rows with indices 0, 0 and 3 give "(2)" on tab 0, "(1)" on tab 3 and
        // "(0)" elsewhere.
        int[] typeCount = new int[5];
        for(StatisticDetailRow row : mAdapter.getData()){
            if(row.tabIndex >= 0 && row.tabIndex < typeCount.length){
                typeCount[row.tabIndex]++;
            }
        }
        mTab0.setText(mRes.getString("DashboardStatisticsMealFasting") + "(" + typeCount[0] + ")");
        mTab1.setText(mRes.getString("DashboardStatisticsMealPre") + "(" + typeCount[1] + ")");
        mTab2.setText(mRes.getString("DashboardStatisticsMealPost") + "(" + typeCount[2] + ")");
        mTab3.setText(mRes.getString("DashboardStatisticsMealBedtime") + "(" + typeCount[3] + ")");
        mTab4.setText(mRes.getString("DashboardStatisticsMealGeneral") + "(" + typeCount[4] + ")");
    }

    public String formatFloat(float value){
        // Rounds to one decimal using the default locale, so 6.84 becomes "6.8", and some locales
        // use a comma as the separator.
        return String.format("%.1f", value);
    }

    public void setStripDrawable(Drawable drawable){
        if(drawable == null) stripImage.setBackgroundDrawable(null);
        else{
            stripImage.setBackgroundDrawable(drawable);
        }
    }

    public void setIsMgdlUnit(boolean mg_dl){
        mIsMgdlUnit = mg_dl;
    }

    private class StatisticsAdapter extends BaseAdapter{
        /**
         * mLocalData is the list the ListView shows, possibly filtered by tab, and mFullLocalData
         * keeps every row so a filter can be rebuilt.
         */
        ArrayList<StatisticDetailRow> mLocalData = new ArrayList<StatisticDetailRow>();
        ArrayList<StatisticDetailRow> mFullLocalData = new ArrayList<StatisticDetailRow>();
        int mSelectedTab = -1;

        public void updateData(ArrayList<StatisticDetailRow> data){
            // ArrayList.clone gives shallow copies: later changes to the caller's list do not
            // reach the adapter, but the row objects are shared.
            mLocalData = (ArrayList<StatisticDetailRow>) data.clone();
            mFullLocalData = (ArrayList<StatisticDetailRow>) data.clone();
            notifyDataSetChanged();
        }

        public ArrayList<StatisticDetailRow> getData (){
            return mLocalData;
        }

        /**
         * Rebuilds the visible list from the full list, keeping only rows whose tabIndex matches;
         * -1 keeps every row.
         */
        public void setActiveTab(int tabIndex){
            mSelectedTab = tabIndex;
            mLocalData.clear();
            for(StatisticDetailRow row : mFullLocalData){
                if(mSelectedTab != -1){
                    if(row.tabIndex != mSelectedTab) continue;
                }
                mLocalData.add(row);
            }
            notifyDataSetChanged();
        }

        public int getActiveTab(){
            return mSelectedTab;
        }

        @Override
        public int getCount() {
            return mLocalData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            if (mLocalData == null || i > mLocalData.size()) {
                return null;
            }
            View itemView = convertView;
            ViewHolder holder = null;
            if (convertView == null) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.statistic_details_row, null);
                // Creating new holder of View (On-create cached row view).
                holder = new ViewHolder();
                holder.image = (ImageView) itemView.findViewById(R.id.statistics_detail_row_image);
                holder.hours = (TextView) itemView.findViewById(R.id.statistics_detail_row_hours);
                holder.date = (TextView) itemView.findViewById(R.id.statistics_detail_row_date);
                holder.value = (TextView) itemView.findViewById(R.id.statistics_detail_row_value);
                holder.units = (TextView) itemView.findViewById(R.id.statistics_detail_row_units);
                itemView.setTag(holder);

            } else {
                 /* We got a reused objects */
                holder = (ViewHolder) itemView.getTag();
            }
            StatisticDetailRow item = mLocalData.get(i);
            holder.image.setImageDrawable(getResources().getDrawable(item.resourceId));

            // In mg/dL mode the value is rounded to a whole number (123.6 shows as "124");
            // otherwise it is shown with one decimal.
            if(mIsMgdlUnit) holder.value.setText(Math.round(item.value) + "");
            else holder.value.setText(formatFloat(item.value));
            holder.units.setText(item.units);
            holder.hours.setText(formatHours(item.date));
            holder.date.setText(formatDate(item.date));

            return itemView;
        }

    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        public ImageView image;
        public TextView hours;
        public TextView date;
        public TextView value;
        public TextView units;
    }

    /**
     * Plain data for one list row: resourceId is the drawable shown as the icon, and tabIndex
     * selects the tab that counts and filters the row.
     */
    public static class StatisticDetailRow{
        public int resourceId;
        public String units;
        public float value;
        public Date date;
        public int tabIndex;
    }
}
