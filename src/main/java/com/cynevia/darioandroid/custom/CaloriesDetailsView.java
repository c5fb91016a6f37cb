/*
 * Builds a horizontal strip of calories-burnt entries, two per column, separated by 2px divider
 * lines. Each entry is inflated from a shared row layout and shows the energy in the user's units.
 * An event without a parsable prototype is shown as a quick entry with a fixed icon and title. For
 * any other event, the image path and localized name come from the METValues options, keyed by the
 * prototype's database name.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.database.event.DarioEventCaloriesBurnt;
import com.cynevia.darioandroid.database.event.EventPrototype.LocalizationCaloriesEventPrototype;
import com.cynevia.darioandroid.resource.DarioResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CaloriesDetailsView extends LinearLayout {

    private final ArrayList<DarioEventCaloriesBurnt> mCaloriesBurntEvents;
    private LayoutInflater mFactory;
    private HashMap<String, Object> mMetValues;
    private DarioResources mRes;

    public CaloriesDetailsView(Context context, DarioEventCaloriesBurnt[] burntEventsArray) {
        super(context);
        // The array is copied into a list, so later changes to the caller's array do not affect
        // the view.
        mCaloriesBurntEvents = new ArrayList<DarioEventCaloriesBurnt>(Arrays.asList(burntEventsArray));
        mFactory = LayoutInflater.from(context);
        init(context);
    }

    private void init(Context context) {
        mRes = Dario.getInstance().getDarioResources();
        // Looked up once and reused for every entry built below.
        mMetValues = mRes.getOptions("METValues");
        setBackgroundResource(R.drawable.drawer_bg);
        setOrientation(LinearLayout.HORIZONTAL);
        // Events are paired into (n + 1) / 2 columns. For example, 5 events give columns [0,1],
        // [2,3] and [4]. A vertical divider follows every column, including the last.
        for (int i = 0; i < (mCaloriesBurntEvents.size() + 1) / 2; i++) {
            int medianIndex = 2 * i;
            LinearLayout columnLayout = new LinearLayout(context);
            columnLayout.setOrientation(LinearLayout.VERTICAL);
            View firstEventView = buildCaloriesBurntView(mCaloriesBurntEvents.get(medianIndex));
            // If an entry cannot be built, it is left out and the column may hold only the divider
            // and the second entry.
            if (firstEventView != null) {
                columnLayout.addView(firstEventView);
            }
            int secondEventViewIndex = medianIndex + 1;

            // The lower entry and its 2px horizontal divider appear only when there is a partner
            // event. The divider is added even if that entry then fails to build.
            if (secondEventViewIndex < mCaloriesBurntEvents.size()) {
                View middleLine = new View(context);
                middleLine.setBackgroundResource(R.color.dario_b17);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 2);
                columnLayout.addView(middleLine, layoutParams);

                View secondEventView = buildCaloriesBurntView(mCaloriesBurntEvents.get(secondEventViewIndex));
                if (secondEventView != null) {
                    columnLayout.addView(secondEventView);
                }
            }
            addView(columnLayout);
            View verticalLine = new View(context);
            verticalLine.setBackgroundResource(R.color.dario_b17);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    2, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(verticalLine, layoutParams);
        }
    }

    /**
     * Inflated without attaching, so the caller decides where the row goes. The serving field of
     * the shared layout is hidden because it does not apply here.
     */
    private View buildCaloriesBurntView(DarioEventCaloriesBurnt eventCaloriesBurnt) {
        View itemView = mFactory.inflate(R.layout.carbs_details_layout, this, false);
        View typeTextView = itemView.findViewById(R.id.serving);
        typeTextView.setVisibility(View.GONE);

        LocalizationCaloriesEventPrototype prototype = LocalizationCaloriesEventPrototype.fromMetadata(eventCaloriesBurnt.getMetadata());
        String dataName;
        HashMap<String, Object> dataItem;
        boolean quickEvent = false;
        if (prototype == null) {
            quickEvent = true;
        }

        // Converts the raw energy to the user's unit system and formats the number and its label
        // with that unit's formatter.
        ValueObject energyBurnt = ValueFactory.newObjectForBurntCalories(mRes, eventCaloriesBurnt.getEnergyBurnt());

        String numberInUserUnits = energyBurnt.getNumberFormatterForUserUnits().format(energyBurnt.getValueInUserUnits());
        String labelForUserUnits = energyBurnt.getLabelForUserUnits();

        ((FontTextView) itemView.findViewById(R.id.value)).setText(numberInUserUnits);
        ((FontTextView) itemView.findViewById(R.id.units)).setText(labelForUserUnits);
        if (quickEvent) {
            ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(R.drawable.burnt_cal);
            dataName = mRes.getString("ExtendedCaloriesQuickCaloriesCellTitle");
            ((FontTextView) itemView.findViewById(R.id.name)).setText(dataName);
            return itemView;
        } else {
            // Any failure in this lookup returns null, which makes the caller skip the entry.
            // Failures include a missing METValues entry, a wrong value type, or an image stream
            // that cannot be read.
            try {
                dataItem = (HashMap<String, Object>) mMetValues.get(prototype.kCaloriesEventPrototypeDatabaseNameKey);
                Bitmap bitmap = BitmapFactory.decodeStream(Dario.getInstance().getDarioResources().getFileInputStreamFromPath((String) dataItem.get("image")));
                ((ImageView) itemView.findViewById(R.id.icon)).setImageBitmap(bitmap);
                dataName = (String) dataItem.get("localization");
                ((FontTextView) itemView.findViewById(R.id.name)).setText(dataName);
                return itemView;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
