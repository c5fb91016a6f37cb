/*
 * Builds a horizontal strip of carbohydrate detail cells for logbook entries, stacking two cells
 * per column with 2-pixel dividers between cells and after each column. Combo meals are laid out
 * first. Each combo cell shows the summed net weight of the plain entries whose ccid matches the
 * combo's id, and those entries are then removed from the list so the plain-entry pass that
 * follows does not draw them again. Every cell is inflated from one shared layout and filled with
 * a formatted value, a units label, a name and a serving. Its icon may be replaced later by an
 * asynchronous image load that posts back to the UI thread.
 */
package com.cynevia.darioandroid.fragments.logbook.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventCarbsConsumption;
import com.cynevia.darioandroid.database.event.DarioEventComboCarbsConsumption;
import com.cynevia.darioandroid.database.event.EventPrototype.CarbsEventPrototype;
import com.cynevia.darioandroid.fragments.entry.carbs.GetAndAddFoodItemsUseCaseFactory;
import com.cynevia.darioandroid.fragments.entry.carbs.IGetAndAddFoodItemsUseCase;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;

import rx.functions.Action1;

public class CarbsDetailsView extends LinearLayout {


    /**
     * Mutable copy of the plain entries. initCombo removes entries from it before init draws
     * whatever is left.
     */
    private final ArrayList<DarioEventCarbsConsumption> mCarbsConsumptionEvents;
    /**
     * Null when no combo array was passed, which skips the combo pass entirely.
     */
    private final ArrayList<DarioEventComboCarbsConsumption> mComboCarbsConsumptionEventsArray;
    /**
     * Fetches food and quick-carb images for the cells. Both image loaders use it, so it must be
     * set before any cell is built.
     */
    private IGetAndAddFoodItemsUseCase mGetAndAddFoodItemsUseCase;
    private DarioResources mRes;
    private LayoutInflater mFactory;



    public CarbsDetailsView(Context context, DarioEventCarbsConsumption[] carbsConsumptionEvents, DarioEventComboCarbsConsumption[] comboCarbsConsumptionEvents) {
        super(context);
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and initCombo
        // removes elements. A null array throws here.
        mCarbsConsumptionEvents = new ArrayList<>(Arrays.asList(carbsConsumptionEvents));
        if (comboCarbsConsumptionEvents != null) {
            mComboCarbsConsumptionEventsArray = new ArrayList<>(Arrays.asList(comboCarbsConsumptionEvents));
        } else {
            mComboCarbsConsumptionEventsArray = null;
        }
        mFactory = LayoutInflater.from(context);
        init(context);
    }



    private void init(Context context) {
        // The resources and the use case are set before any cell is built, because both build
        // methods and both image loaders read them.
        mRes = Dario.getInstance().getDarioResources();
        mGetAndAddFoodItemsUseCase = GetAndAddFoodItemsUseCaseFactory.getAndAddFoodItemsUseCase();
        setBackgroundResource(R.drawable.drawer_bg);
        setOrientation(HORIZONTAL);

        // The combo pass must run first. It removes consumed entries and may place one plain entry
        // under the last combo, and the loop below draws only what remains.
        if (mComboCarbsConsumptionEventsArray != null) {
            initCombo(context);
        }

        // One column per pair, rounding up. With 5 entries, (5+1)/2 = 3 columns hold entries 0-1,
        // 2-3 and 4 alone.
        for (int i=0; i<(mCarbsConsumptionEvents.size()+1)/2; i++) {

            LinearLayout vLayout = new LinearLayout(context);
            vLayout.setOrientation(VERTICAL);


            {
                // A null cell, from an entry whose prototype data threw while building, leaves the
                // slot empty, but the column is still added.
                View topView = buildCarbsConsumptionView(mCarbsConsumptionEvents.get(i*2));
                if (topView != null)
                    vLayout.addView(topView);
            }



            // added second child if exists
            if (!(i*2+1 >= mCarbsConsumptionEvents.size())) {

                // A 2-pixel horizontal divider goes between the two stacked cells only when a
                // second entry exists.
                View emptyView = new View(context);
                emptyView.setBackgroundResource(R.color.dario_b17);
                vLayout.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

                View botView = buildCarbsConsumptionView(mCarbsConsumptionEvents.get(i*2+1));
                if (botView != null)
                    vLayout.addView(botView);
            }

            addView(vLayout);

            // The vertical divider is added after every column, including the last one.
            View emptyView = new View(context);
            emptyView.setBackgroundResource(R.color.dario_b17);
            addView(emptyView, new ViewGroup.LayoutParams(2, LayoutParams.MATCH_PARENT));
        }


    }

    private void initCombo(Context context) {

        ArrayList<DarioEventCarbsConsumption> removedEvents = new ArrayList<>();

        // Combos are paired the same way, two per column. Each combo's weight is collected from
        // the plain entries just before its cell is built.
        for (int i=0; i<(mComboCarbsConsumptionEventsArray.size()+1)/2; i++) {

            LinearLayout vLayout = new LinearLayout(context);
            vLayout.setOrientation(VERTICAL);

            DarioEventComboCarbsConsumption topEvent = mComboCarbsConsumptionEventsArray.get(i*2);
            float weight = 0;

            // find sum of weights
            for (DarioEventCarbsConsumption darioEventCarbsConsumption : mCarbsConsumptionEvents) {
                // Entries without a ccid never belong to a combo. Each match is collected in
                // removedEvents and removed later, so the list is not changed while it is being
                // iterated.
                if (darioEventCarbsConsumption.getCcid() != null) {
                    if (darioEventCarbsConsumption.getCcid().equals(topEvent.getId())) {
                        removedEvents.add(darioEventCarbsConsumption);
                        weight += darioEventCarbsConsumption.getCarbsNetWeight();
                    }
                }
            }


            {
                View topView = buildComboCarbsConsumptionView(topEvent, weight);
                if (topView != null)
                    vLayout.addView(topView);
            }



            // added second child if exists
            if (!(i*2+1 >= mComboCarbsConsumptionEventsArray.size())) {

                View emptyView = new View(context);
                vLayout.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

                // Reset so that the bottom combo sums only its own entries, not the top combo's as
                // well.
                weight = 0;
                DarioEventComboCarbsConsumption botEvent = mComboCarbsConsumptionEventsArray.get(i*2+1);
                // find sum of weights
                for (DarioEventCarbsConsumption darioEventCarbsConsumption : mCarbsConsumptionEvents) {
                    if (darioEventCarbsConsumption.getCcid() != null) {
                        if (darioEventCarbsConsumption.getCcid().equals(botEvent.getId())) {
                            removedEvents.add(darioEventCarbsConsumption);
                            weight += darioEventCarbsConsumption.getCarbsNetWeight();
                        }
                    }
                }

                View botView = buildComboCarbsConsumptionView(botEvent, weight);
                if (botView != null)
                    vLayout.addView(botView);
            } else {

                // Runs only on the last iteration when the combo count is odd, so removedEvents
                // already holds every combo's entries. The first remaining plain entry then fills
                // the empty bottom slot and is removed so init does not draw it again. Example:
                // combos A, B and C with entries p1 (ccid A), p2 (ccid C), p3 and p4 give the
                // columns A/B and C/p3, and init then draws p4 alone.
                mCarbsConsumptionEvents.removeAll(removedEvents);
                if (mCarbsConsumptionEvents.size() != 0) { // draw not combo event, at bottom

                    View emptyView = new View(context);
                    emptyView.setBackgroundResource(R.color.dario_b17);
                    vLayout.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

                    DarioEventCarbsConsumption botEvent = mCarbsConsumptionEvents.get(0);

                    View botView = buildCarbsConsumptionView(botEvent);
                    if (botView != null)
                        vLayout.addView(botView);
                    mCarbsConsumptionEvents.remove(botEvent);
                }
            }

            addView(vLayout);


            View emptyView = new View(context);
            emptyView.setBackgroundResource(R.color.dario_b17);
            addView(emptyView, new ViewGroup.LayoutParams(2, LayoutParams.MATCH_PARENT));
        }

        // With an even combo count the else branch never runs, so the consumed entries are removed
        // here instead.
        if (mComboCarbsConsumptionEventsArray.size()%2 == 0)
            mCarbsConsumptionEvents.removeAll(removedEvents);
    }

    /**
     * Builds a cell for a combo using the weight summed by initCombo. The combo's own metadata
     * supplies only the name, the serving and the image.
     */
    private View buildComboCarbsConsumptionView(DarioEventComboCarbsConsumption event, float weight) {

        View rootView = mFactory.inflate(R.layout.carbs_details_layout, this, false);

        CarbsEventPrototype eventPrototype = CarbsEventPrototype.fromMetadata(event.getMetadata());

        // The weight is passed as the SI value, and the ValueObject converts and labels it in the
        // user's units, so the text follows the user's unit setting.
        ValueObject object = ValueFactory.newObjectForCarbsWithInitialSIValue(mRes, DBAdapter.getInstance(getContext()), weight);

        String valueText = object.getNumberFormatterForUserUnits().format(object.getValueInUserUnits());
        String valueUnits = object.getLabelForUserUnits();

        FontTextView valueView = (FontTextView) rootView.findViewById(R.id.value);
        valueView.setText(valueText);
        FontTextView unitsView = (FontTextView) rootView.findViewById(R.id.units);
        unitsView.setText(valueUnits);
        ImageView iconImageView = (ImageView) rootView.findViewById(R.id.icon);
        iconImageView.setImageResource(R.drawable.carbs);

        // Without a prototype only the summed value and the default icon are shown.
        if (eventPrototype == null)
            return rootView;

        // The image is looked up only when the prototype's runtime class is exactly
        // CarbsEventPrototype and not a subclass. Otherwise the default carbs icon stays.
        if (eventPrototype.getClass() == CarbsEventPrototype.class) {

            CarbsEventPrototype carbsEP = eventPrototype;
            if (carbsEP.getClass() == CarbsEventPrototype.class) {
                loadImage(rootView, eventPrototype.kEventPrototypeUID);
            }
        }

        String name = eventPrototype.getFormattedName();
        FontTextView nameTextView = (FontTextView) rootView.findViewById(R.id.name);
        nameTextView.setText(name);

        // The serving text is built by the prototype around the localized servings title.
        String serving = eventPrototype.getFormattedServing(mRes.getString("SPMainServingsTitle"));
        FontTextView servingTextView = (FontTextView) rootView.findViewById(R.id.serving);
        servingTextView.setText(serving);

        return rootView;
    }

    /**
     * Builds a cell for one plain entry. Returns null if any step of the named-food path throws.
     */
    private View buildCarbsConsumptionView(DarioEventCarbsConsumption event) {

        View rootView = mFactory.inflate(R.layout.carbs_details_layout, this, false);

        JsonObject eventObject = event.getMetadata();
        CarbsEventPrototype eventPrototype = CarbsEventPrototype.fromMetadata(eventObject);
        // Entries without a parseable prototype are treated as quick carbs, so the try block
        // further down only ever runs with a non-null prototype.
        boolean isQuickCarbs = true;
        if (eventPrototype != null)
            isQuickCarbs = eventPrototype.kCarbsEventPrototypeIsQuickCarbsKey;

        ValueObject object = ValueFactory.newObjectForCarbsWithInitialSIValue(mRes, DBAdapter.getInstance(getContext()), event.getCarbsNetWeight());

        String valueText = object.getNumberFormatterForUserUnits().format(object.getValueInUserUnits());
        String valueUnits = object.getLabelForUserUnits();

        FontTextView valueView = (FontTextView) rootView.findViewById(R.id.value);
        valueView.setText(valueText);
        FontTextView unitsView = (FontTextView) rootView.findViewById(R.id.units);
        unitsView.setText(valueUnits);


        // QUICK CARBS
        if (isQuickCarbs) {

            ImageView iconImageView = (ImageView) rootView.findViewById(R.id.icon);
            iconImageView.setImageResource(R.drawable.carbs);

            if (eventObject != null) {

                // The image id is read from the first element of the metadata's externalData
                // array. A missing array, an empty array or a null id leaves the default icon.
                JsonArray array = (JsonArray) eventObject.get("externalData");
                if (array != null) {
                    if (array.size() > 0 && array.get(0) != null) {
                        JsonObject qcObject = (JsonObject) array.get(0);
                        JsonElement qcImageIdElement = qcObject.get("id");

                        if (qcImageIdElement != null && !qcImageIdElement.isJsonNull()) {
                            String id = qcImageIdElement.getAsString();

                            loadQuickCarbsImageById(rootView, id);
                        }
                    }
                }

            }
            FontTextView nameTextView = (FontTextView) rootView.findViewById(R.id.name);
            nameTextView.setText(mRes.getString("ExtendedCarbsQuickCarbsCellTitle"));
            // Quick carbs have no serving, so that line is hidden and a generic localized title
            // replaces the food name.
            View servingView = rootView.findViewById(R.id.serving);
            servingView.setVisibility(GONE);
            return rootView;
        }

        // not quick carbs
        try {

            ImageView iconImageView = (ImageView) rootView.findViewById(R.id.icon);
            iconImageView.setImageResource(R.drawable.carbs);

            if (eventPrototype.getClass() == CarbsEventPrototype.class) {

                CarbsEventPrototype carbsEP = eventPrototype;
                if (carbsEP.getClass() == CarbsEventPrototype.class) {
                    loadImage(rootView, eventPrototype.kEventPrototypeUID);
                }
            }

            String name = eventPrototype.getFormattedName();
            FontTextView nameTextView = (FontTextView) rootView.findViewById(R.id.name);
            nameTextView.setText(name);

            String serving = eventPrototype.getFormattedServing(mRes.getString("SPMainServingsTitle"));
            FontTextView servingTextView = (FontTextView) rootView.findViewById(R.id.serving);
            servingTextView.setText(serving);
        } catch (Exception e) {
            // not valid event
            return null;
        }

        return rootView;
    }

    /**
     * Fetches a quick-carb bitmap by id through the use case and sets it on this cell's icon.
     * Errors are only logged, which leaves the default icon in place.
     */
    private void loadQuickCarbsImageById(final View topEventView, final String id) {

        // The callback may arrive off the main thread, so the bitmap is applied through
        // runOnUiThread. This requires the view's context to be an Activity.
        mGetAndAddFoodItemsUseCase.getImageOfQuickCarb(id).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(final Bitmap bitmap) {

                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ImageView iconImageView = (ImageView) topEventView.findViewById(R.id.icon);
                        iconImageView.setImageBitmap(bitmap);
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                DarioUtils.logException("Load image by id:" + id, throwable);
            }
        });
    }




    /**
     * Resolves a food image by prototype UID through ImageUtils and replaces the icon when a
     * bitmap arrives. The not-found and after-load callbacks do nothing, which keeps the default
     * icon.
     */
    private void loadImage(final View topEventView, final String uid) {

        ImageUtils.loadImageReference(uid, mGetAndAddFoodItemsUseCase, new ImageUtils.ImageReferenceLoadListener() {
            @Override
            public void onImageBitmapLoaded(final Bitmap imageBitmap) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ImageView iconImageView = (ImageView) topEventView.findViewById(R.id.icon);
                        iconImageView.setImageBitmap(imageBitmap);
                    }
                });
            }

            @Override
            public void onNonFound() {

            }

            @Override
            public void onAfterLoad() {

            }

        });
    }
}
