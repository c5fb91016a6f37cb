/*
 * Shows nutrition details for a food item inside a vertical panel that holds a swipeable
 * ViewPager, a row of page-indicator dots, a "for" line and a list of combo children. There are
 * two setData overloads. One lays a FatSecret serving out four facts per page. The other shows a
 * custom item's carbs, scaled by a count, on a single page and lists its children. Both build
 * every page view up front, size the dots to match, hand the pages to CarbsPageAdapter and keep
 * the selected dot in step with the page. The view takes its resources from the hosting
 * BaseActivity, so the context must be one.
 */
package com.cynevia.darioandroid.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.BaseActivity;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.fatsecret.responses.FatsecretSearchBaseResponse;
import com.cynevia.darioandroid.fragments.entry.CarbsItem;
import com.cynevia.darioandroid.fragments.entry.CustomCarbsItem;
import com.cynevia.darioandroid.fragments.entry.carbs.GetAndAddFoodItemsUseCaseFactory;
import com.cynevia.darioandroid.fragments.entry.carbs.IGetAndAddFoodItemsUseCase;
import com.cynevia.darioandroid.fragments.entry.utils.ServingUnitInfo;
import com.cynevia.darioandroid.fragments.entry.utils.ServingUnitsHelper;
import com.cynevia.darioandroid.fragments.entry.utils.ServingsFormatUtils;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.ImageUtils;
import com.cynevia.darioandroid.utils.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handles visual representation of FatSecret search object.
 */
public class SingleCarbsView extends LinearLayout {
    /**
     * Four fields are bound once by findView during init. mCircles is rebuilt on every setData and
     * must have an entry for each page index the pager reports.
     */
    private ViewPager mViewPager;
    private LinearLayout mCirclesLayout;
    private ImageView[] mCircles;
    private FontTextView mForValue;
    private LinearLayout mCombosChildren;
    /**
     * Obtained from the factory in init and passed to the image loaders of custom child items.
     */
    private IGetAndAddFoodItemsUseCase mGetAndAddFoodItems;

    public SingleCarbsView(Context context) {
        this(context, null);
    }

    public SingleCarbsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so init runs exactly once whichever one is used.
     */
    public SingleCarbsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private DarioResources mRes;

    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.drawer_bg);
        inflate(context, R.layout.single_carbs_layout, this);

        findView();
        // This cast throws ClassCastException unless the view is created with a BaseActivity
        // context. mRes supplies every label and unit string used below.
        mRes = ((BaseActivity)context).getRes();
        mGetAndAddFoodItems = GetAndAddFoodItemsUseCaseFactory.getAndAddFoodItemsUseCase();
    }

    /**
     * On ACTION_DOWN the parent is asked not to intercept touch events, so a scrolling parent
     * cannot take over horizontal swipes meant for the pager. On ACTION_UP or ACTION_CANCEL it may
     * intercept again. The event is then dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }

        return super.dispatchTouchEvent(event);
    }

    private void findView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mCirclesLayout = (LinearLayout) findViewById(R.id.circles);
        mForValue = (FontTextView) findViewById(R.id.for_value);
        mCombosChildren = (LinearLayout) findViewById(R.id.combos_children);
    }

    /**
     * Replaces all dots with initSize new bullets, each separated by a 9dp right margin converted
     * to pixels, and marks the first one selected. initSize must be at least 1, or indexing
     * mCircles[0] throws.
     */
    private void initCircles(int initSize) {
        mCirclesLayout.removeAllViews();
        mCircles = new ImageView[initSize];
        int margins = Math.round(MathUtils.convertDpToPixel(9, getContext()));
        for (int i = 0; i < initSize; i++) {
            mCircles[i] = new ImageView(getContext());
            mCircles[i].setImageResource(R.drawable.nutrition_data_bullet);

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = margins;
            mCirclesLayout.addView(mCircles[i], params);
        }
        mCircles[0].setSelected(true);
    }

    /**
     * Clears the selection on every dot and then selects one, so exactly one dot is selected.
     * position must be below the length of mCircles.
     */
    private void setSelectedCircle(int position) {
        for (ImageView circle : mCircles) {
            circle.setSelected(false);
        }

        mCircles[position].setSelected(true);
    }

    /**
     * The page is inflated with this view as the root for layout params but is not attached; the
     * pager adds it later. The holder is stored as the tag so fillPage and setData can reach the
     * eight slots without looking them up again.
     */
    private View createPage() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View page = inflater.inflate(R.layout.single_carbs_page_layout, this, false);

        PageViewHolder holder = new PageViewHolder();
        holder.leftTopLabel = (FontTextView) page.findViewById(R.id.left_top_label);
        holder.leftTopValue = (FontTextView) page.findViewById(R.id.left_top_value);
        holder.rightTopLabel = (FontTextView) page.findViewById(R.id.right_top_label);
        holder.rightTopValue = (FontTextView) page.findViewById(R.id.right_top_value);
        holder.leftBottomLabel = (FontTextView) page.findViewById(R.id.left_bottom_label);
        holder.leftBottomValue = (FontTextView) page.findViewById(R.id.left_bottom_value);
        holder.rightBottomLabel = (FontTextView) page.findViewById(R.id.right_bottom_label);
        holder.rightBottomValue = (FontTextView) page.findViewById(R.id.right_bottom_value);

        page.setTag(holder);

        return page;
    }

    /**
     * Prepends the localized "for" label and a space to the serving text.
     */
    private String getForvalue(String value) {
        return mRes.getString("DQDECForLabel") + " " + value;
    }

    /**
     * Shows the nutrition facts of one FatSecret result, four per swipeable page. getServings()
     * must be non-empty, and number_of_units must parse as a float when given; a missing one
     * shows as one unit.
     */
    public void setData(FatsecretSearchBaseResponse rawDetails) {
        // Only the first serving is shown
        FatsecretSearchBaseResponse.ServingJson serving = rawDetails.getServings().get(0);

        // When the serving has no measurement description, the generic servings title is used
        // instead. A serving of "0.5" units of "cup" therefore shows the label followed by the
        // formatted 0.5 and "cup".
        String measurement = serving.measurement_description == null ?
                mRes.getString("SPMainServingsTitle") : serving.measurement_description;
        mForValue.setText(getForvalue(ServingsFormatUtils.formatServingsValue(serving.number_of_units == null ? 1 : Float.valueOf(serving.number_of_units)) + " " + measurement));

        // Keyed by an internal nutrient id. Each value holds a resource key for its title, a unit
        // suffix and the raw value string, which is shown as is.
        TreeMap<String, NutritionData> values = new TreeMap<>();
        if(serving.calcium != null) {
            values.put("Calcium", new NutritionData("FDCalciumTitle", "%", serving.calcium));
        }
        if(serving.carbohydrate != null) {
            // Carbohydrate is the only nutrient converted. It is parsed as grams, which throws on
            // a non-numeric string, and wrapped as an SI carbs value. Its user-unit value is
            // divided by 1000 and formatted with that object's formatter, and the unit label comes
            // from the object as well.
            float grams = Float.parseFloat(serving.carbohydrate);
            ValueObject carbValue = ValueFactory.newObjectForCarbsWithInitialSIValue(mRes, DBAdapter.getInstance(getContext()), grams);
            values.put("carbs", new NutritionData("FELabelCarbsTitleText", carbValue.getLabelForUserUnits(), carbValue.getNumberFormatterForUserUnits().format(carbValue.getValueInUserUnits().floatValue()/1000.0f)));
        }
        if(serving.cholesterol != null) {
            values.put("cholesterol", new NutritionData("FDCholesterolTitle", "mg", serving.cholesterol));
        }
        if(serving.fiber != null) {
            values.put("fiber", new NutritionData("FDFiberTitle", "g", serving.fiber));
        }
        if(serving.iron != null) {
            values.put("iron", new NutritionData("FDIronTitle", "%", serving.iron));
        }
        if(serving.polyunsaturated_fat != null) {
            values.put("polyunsaturated_fat", new NutritionData("FDPolyunSaturatedFatTitle", "g", serving.polyunsaturated_fat));
        }
        if(serving.monounsaturated_fat != null) {
            values.put("monounsaturated_fat", new NutritionData("FDMonounsaturatedFatTitle", "g", serving.monounsaturated_fat));
        }
        if(serving.potassium != null) {
            values.put("potassium", new NutritionData("FDPotassiumTitle", "mg", serving.potassium));
        }
        if(serving.protein != null) {
            values.put("protein", new NutritionData("FDProteinTitle", "g", serving.protein));
        }
        if(serving.sodium != null) {
            values.put("sodium", new NutritionData("FDSodiumTitle", "mg", serving.sodium));
        }
        if(serving.saturated_fat != null) {
            values.put("saturated_fat", new NutritionData("FDSaturatedFatTitle", "g", serving.saturated_fat));
        }
        if(serving.sugar != null) {
            values.put("sugar", new NutritionData("FDSugarTitle", "g", serving.sugar));
        }
        if(serving.vitamin_a != null) {
            values.put("vitamin_a", new NutritionData("FDVitaminATitle", "%", serving.vitamin_a));
        }
        if(serving.vitamin_c != null) {
            values.put("vitamin_c", new NutritionData("FDVitaminCTitle", "%", serving.vitamin_c));
        }
        if(serving.trans_fat != null) {
            values.put("trans_fat", new NutritionData("FDNutritionTransFatTitle", "g", serving.trans_fat));
        }

        Set<String> keys = values.keySet();
        //Sort Keys
        ArrayList<String> stringsList = new ArrayList<>();
        // The key order of the TreeMap is taken, with "carbs" pulled out and reinserted at index
        // 0. "Calcium" is the only capitalized key, so it sorts ahead of every other nutrient.
        stringsList.addAll(keys);
        stringsList.remove("carbs");
        Collections.sort(stringsList);
        //Carbs in first place
        stringsList.add(0, "carbs");

        // Integer division plus one: 5 keys give 5/4+1 = 2 dots, and 3 keys give 1.
        int countOfPages = keys.size() / 4 + 1;
        initCircles(countOfPages);


        ArrayList<View> pages = new ArrayList<>(countOfPages);
        ArrayList<String> currentElementsList = new ArrayList<>();
        View currentPage = null;

        // Groups the keys into pages of four. A new page is created whenever the current group is
        // empty, and it is filled as soon as four keys are collected. With the keys carbs, fiber,
        // protein, sodium and sugar, page one is filled with the first four inside the loop, and
        // page two, holding only sugar, is filled after the loop.
        for (String key : stringsList) {
            if (currentElementsList.size() == 0) {
                currentPage = createPage();
                pages.add(currentPage);
            }

            currentElementsList.add(key);

            if (currentElementsList.size() == 4) {
                fillPage(currentPage, values, currentElementsList);
                currentElementsList = new ArrayList<>();
            }
        }

        //Fill remaining fields
        if(currentElementsList.size() != 0)
            fillPage(currentPage, values, currentElementsList);

        // Replacing the adapter resets the pager. The listener set on the next line replaces any
        // listener from an earlier setData.
        mViewPager.setAdapter(new CarbsPageAdapter(pages));
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectedCircle(position);
            }
        });
    }

    /**
     * Returns without changing anything when servingDetails is null. serving_id must be non-null,
     * because a switch on a null String throws NullPointerException. The carbs value is the
     * per-unit carbohydrate amount multiplied by count, treated as an SI value.
     */
    public void setData(CustomCarbsItem.ServingDetails servingDetails, float count, CopyOnWriteArrayList<CarbsItem> children) {
        if (servingDetails == null)
            return;

        String type = servingDetails.serving_id;
        String forValuePostfix;
        double value = servingDetails.
                nutritionValues.
                carbohydrate.
                kServingNutritionValueAmountPerServingUnitKey * count;
        ValueObject newObject = ValueFactory.newObjectForCarbsWithInitialSIValue(mRes, DBAdapter.getInstance(getContext()), value);

        String forValue;
        // "volume" and "weight" convert count through the matching value object into the user's
        // unit, taking the unit suffix and decimal count from ServingUnitsHelper. Any other id
        // shows the plain count with the item's label, or the generic servings title when there is
        // no label.
        switch (type) {
            case "volume": {
                ServingUnitInfo volumeInfo = ServingUnitsHelper.getVolumeInfo();
                Float volumeInUnits = ValueFactory.newObjectForVolumeWithInitialSIValue(mRes, count).getValueInUserUnits().floatValue();
                forValuePostfix = volumeInfo.getUnit();
                forValue = ServingsFormatUtils.formatServingsValue(volumeInUnits, volumeInfo.getFractionalSymbolsCount());
                break;
            }
            case "weight": {
                ServingUnitInfo weightInfo = ServingUnitsHelper.getWeightInfo();
                Float weightInUnits = ValueFactory.newObjectForWeightMilligrams(mRes, count).getValueInUserUnits().floatValue();
                forValuePostfix = weightInfo.getUnit();
                forValue = ServingsFormatUtils.formatServingsValue(weightInUnits, weightInfo.getFractionalSymbolsCount());
                break;
            }
            default: {
                forValuePostfix = servingDetails.label == null ? mRes.getString("SPMainServingsTitle") : servingDetails.label;
                forValue = ServingsFormatUtils.formatServingsValue(count);
                break;
            }
        }

        mForValue.setText(getForvalue(forValue + " " + forValuePostfix));

        // A custom item always gets exactly one page and one dot, and only the top-left slot is
        // filled, with the carbs title and the converted value plus its unit label.
        initCircles(1);
        ArrayList<View> pages = new ArrayList<>();
        View currentPage  = createPage();
        pages.add(currentPage);

        PageViewHolder holder = (PageViewHolder) currentPage.getTag();
        holder.leftTopLabel.setText(mRes.getString("ExtendedCarbsQuickCarbsCellTitle"));
        holder.leftTopValue.setText(newObject.getNumberFormatterForUserUnits().format(newObject.getValueInUserUnits()) + " " + newObject.getLabelForUserUnits());

        mViewPager.setAdapter(new CarbsPageAdapter(pages));
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectedCircle(position);
            }
        });

        // When children is null, the combos container is not cleared and keeps whatever it already
        // holds.
        if (children != null) {
            initChildren(children);
        }
    }

    /**
     * Clears the combos container, then inflates one row per child showing its name and an icon.
     * For a CustomCarbsItem it first installs a loader that fetches the image by the item's key
     * and caches the bitmap on the item. The bitmap is applied to the ImageView through
     * runOnUiThread, which requires the context to be an Activity. Empty and not-found loads leave
     * the icon as it is.
     */
    private void initChildren(CopyOnWriteArrayList<CarbsItem> children) {
        mCombosChildren.removeAllViews();
        for (CarbsItem child : children) {
            View itemView = inflate(getContext(), R.layout.cabs_child_view, null);
            ImageView image = (ImageView) itemView.findViewById(R.id.icon);
            FontTextView title = (FontTextView) itemView.findViewById(R.id.name);
            title.setText(child.getName());

            if (child instanceof CustomCarbsItem) {
                ((CustomCarbsItem) child).setImageLoader(new CustomCarbsItem.ImageLoader() {
                    @Override
                    public void loadImage(ImageView image, int position, CustomCarbsItem item) {
                        ImageUtils.loadImageReference(item.getKey(), mGetAndAddFoodItems, new ImageUtils.ImageReferenceLoadListener() {
                            @Override
                            public void onImageBitmapLoaded(Bitmap bitmap) {
                                item.imageBitmap = bitmap;

                                ((Activity)getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        image.setImageBitmap(item.imageBitmap);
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
                });
            }

            // Asks the child to draw its own icon into the row's ImageView. For custom items this
            // happens after the loader above is set.
            child.fillIcon(image, 0);
            mCombosChildren.addView(itemView);
        }
    }

    /**
     * Serves the prebuilt page views by index. Each page view is added to the container on
     * instantiation and removed on destroy, and that same View is returned as the page key, so
     * isViewFromObject only needs to compare the two for equality.
     */
    private class CarbsPageAdapter extends PagerAdapter {
        List<View> pages = null;

        public CarbsPageAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = pages.get(position);
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

    }

    /**
     * Fills up to four slots in column order: key 0 goes top-left, key 1 bottom-left, key 2
     * top-right and key 3 bottom-right. Slots without a key are made INVISIBLE rather than GONE,
     * so the grid keeps its shape. keys must be non-empty, and each key must be present in values.
     */
    private void fillPage(View page, TreeMap<String, NutritionData> values, ArrayList<String> keys) {
        PageViewHolder holder = (PageViewHolder) page.getTag();

        String key = keys.get(0);
        holder.leftTopLabel.setText(mRes.getString(values.get(key).name));
        holder.leftTopValue.setText(values.get(key).value + " " + values.get(key).units);

        if (keys.size() > 1) {
            String key2 = keys.get(1);
            holder.leftBottomLabel.setText(mRes.getString(values.get(key2).name));
            holder.leftBottomValue.setText(values.get(key2).value + " " + values.get(key2).units);
        }
        else {
            holder.leftBottomLabel.setVisibility(View.INVISIBLE);
            holder.leftBottomValue.setVisibility(View.INVISIBLE);
        }

        if (keys.size() > 2) {
            String key3 = keys.get(2);
            holder.rightTopLabel.setText(mRes.getString(values.get(key3).name));
            holder.rightTopValue.setText(values.get(key3).value + " " + values.get(key3).units);

        }
        else {
            holder.rightTopLabel.setVisibility(View.INVISIBLE);
            holder.rightTopValue.setVisibility(View.INVISIBLE);
        }

        if (keys.size() > 3) {
            String key4 = keys.get(3);
            holder.rightBottomLabel.setText(mRes.getString(values.get(key4).name));
            holder.rightBottomValue.setText(values.get(key4).value + " " + values.get(key4).units);

        }
        else {
            holder.rightBottomLabel.setVisibility(View.INVISIBLE);
            holder.rightBottomValue.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds one nutrient row. name is a resource key resolved through mRes when the row is shown,
     * value is the display string and units is the suffix added after a space.
     */
    private static class NutritionData {
        public String name;
        public String units;
        public String value;

        NutritionData(String name, String units, String value) {
            this.name = name;
            this.units = units;
            this.value = value;
        }
    }

    /**
     * Holds the label and value views of the four slots on one page, cached as the page's tag.
     */
    private static class PageViewHolder {
        public FontTextView leftTopLabel;
        public FontTextView leftTopValue;
        public FontTextView rightTopLabel;
        public FontTextView rightTopValue;
        public FontTextView leftBottomLabel;
        public FontTextView leftBottomValue;
        public FontTextView rightBottomLabel;
        public FontTextView rightBottomValue;
    }
}
