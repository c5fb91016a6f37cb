/*
 * CarbsItem holds one food-database food for the carbs entry screens: the food, the chosen serving
 * and amount, and the serving details response once it has been loaded. loadDetails fetches that
 * response through FoodDbClient only when none is cached. It then either fills the SingleCarbsView
 * that setDetailsView stored in a FrameLayout's tag, or notifies a DataLoader. The carbohydrate
 * amount comes from currentServing, currentServingValue and mCoefToKg, and the coefficient must be
 * set first. toEventPrototype and fromEventPrototype convert the item to and from the stored event
 * prototype form, keyed by the food id.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.SingleCarbsView;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.EventPrototype.CarbsEventPrototype;
import com.cynevia.darioandroid.database.event.EventPrototype.FatSecretCarbsEventPrototype;
import com.cynevia.darioandroid.fatsecret.FoodDbClient;
import com.cynevia.darioandroid.fatsecret.data.Food;
import com.cynevia.darioandroid.fatsecret.responses.FatsecresSearchResponse;
import com.cynevia.darioandroid.fatsecret.responses.FatsecretSearchBaseResponse;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.MathUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Sorting uses mDate through compareTo, but equals and hashCode use mId, so ordering and set or
 * map membership rely on different fields.
 */
public class CarbsItem extends ExtendedItem implements Comparable<CarbsItem> {


    private static final float OzInKg = 33.814022f;
    private static final float metricCoef = 1000;
    private static final String mlUnit = "ml";
    private static final String ozUnit = "oz";
    private static final String gramsUnit = "g";

    /**
     * Only read and written through its accessors and toString; the serving calculations do not
     * use it.
     */
    private Float carbsNetWeight;
    private boolean mIsOpen = false;
    /**
     * Multiplier from kilograms to the user's units. fromEventPrototype sets it from the value
     * object's conversion coefficient; until it is set it stays 0 and every calculated serving
     * value is 0.
     */
    protected float mCoefToKg;
    protected String mUnitsLabel;
    /**
     * Guard that lets the container-based loadDetails run once; only notifyContainerChange clears
     * it.
     */
    protected boolean mIsDetailsStartedLoading = false;
    private Food mFood;
    /**
     * Sort key for compareTo; a null date on either side throws NullPointerException there.
     */
    protected Date mDate;

    /**
     * Serving details for the food; null until loaded by loadDetails or restored by
     * fromEventPrototype, and getServings, initServing and toEventPrototype depend on it.
     */
    public FatsecretSearchBaseResponse response;
    public FatsecretSearchBaseResponse.ServingJson currentServing;
    /**
     * Number of chosen servings; it multiplies the carbohydrate of currentServing.
     */
    public float currentServingValue;

    public Food getmFood() {
        return mFood;
    }

    public FatsecretSearchBaseResponse.ServingJson getCurrentServing() {
        return currentServing;
    }

    public int compareTo(CarbsItem that) {
        return this.mDate.compareTo(that.mDate);
    }


    public CarbsItem(String fname) {
        mName = fname;
    }

    /**
     * The food id string is parsed as an integer, so a non-numeric id throws
     * NumberFormatException.
     */
    public CarbsItem(Food fname) {
        mName = fname.getName();
        mId = Integer.valueOf(fname.getId());
        mFood = fname;
    }


    public void setCoefToKg(float coef) {
        mCoefToKg = coef;
    }


    public String getServingName() {
        if (currentServing != null && currentServing.measurement_description != null)
            return currentServing.measurement_description;
        else
            return "";
    }

    public float getServingValue() {
        return currentServingValue;
    }


    /**
     * Returns null while no response is loaded, so callers must check before indexing.
     */
    public List<FatsecretSearchBaseResponse.ServingJson> getServings() {
        if (response == null)
            return null;


        return response.getServings();
    }


    /**
     * Requires a loaded response, otherwise throws NullPointerException; it resets the amount to
     * one serving of the first entry.
     */
    public void initServing() {
        currentServing = response.getServings().get(0);//hope, there is none with size 0
        currentServingValue = 1;
    }


    public boolean isOpen() {
        return mIsOpen;
    }

    public void setIsOpen(boolean isOpen) {
        mIsOpen = isOpen;
    }

    /**
     * Clears both the open state and the load guard, so the next container-based loadDetails binds
     * the item again.
     */
    public void notifyContainerChange() {
        mIsDetailsStartedLoading = false;
        mIsOpen = false;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public Date getmDate() {
        return mDate;
    }


    public boolean isDetailsStartedLoading() {
        return mIsDetailsStartedLoading;
    }


    public void loadDetails(final FrameLayout container, FoodDbClient foodDbClient, DBAdapter dbHelper, DarioResources dr) {
        loadDetails(container, foodDbClient, dbHelper, dr, null);
    }


    /**
     * The guard is set before any work, so the cached response is bound at once and a network
     * request is issued at most once. A NullPointerException from any step is caught and logged,
     * for example when the container tag holds no view. An empty failure callback leaves the view
     * without data.
     */
    public void loadDetails(final FrameLayout container, FoodDbClient foodDbClient, DBAdapter dbHelper, DarioResources dr, FoodDbClient.OnLoadListener _listener) {
        if (mIsDetailsStartedLoading)
            return;

        try {
            mIsDetailsStartedLoading = true;

            final SingleCarbsView carbsView = (SingleCarbsView) container.getTag();

            if (response != null) {
                carbsView.setData(response);
                return;
            }


            // With no client, the guard stays set, so later calls return at once until
            // notifyContainerChange.
            if (foodDbClient == null)
                return;


            FoodDbClient.OnLoadListener listener;

            // A caller-supplied listener replaces the default one, so it must store the response
            // and update the view itself; otherwise response stays null.
            listener = _listener != null
                    ? _listener
                    : new FoodDbClient.OnLoadListener() {
                @Override
                public void onReceiveFatsecretResponse(final FatsecretSearchBaseResponse response) {
                    // The container's context is cast to Activity, and the cached field and the
                    // view are updated inside the posted Runnable on the UI thread.
                    Activity ctx = (Activity) container.getContext();
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CarbsItem.this.response = response;
                            carbsView.setData(response);
                        }
                    });
                }

                @Override
                public void onFailWithException(Exception ex) {
                }
            };

            foodDbClient.loadFoodDetails(mFood, listener);
        } catch (NullPointerException ex) {
            DarioUtils.logE("problem loading food data, i guess corrupted");
        }
    }


    /**
     * This variant has no guard, so each call made before a response arrives issues another
     * request. The response is stored and onDataLoaded is called on whatever thread the client
     * calls back on. On failure the DataLoader is never notified.
     */
    public void loadDetails(final FoodDbClient client, final DataLoader dataLoader) {

        if (response != null) {
            dataLoader.onDataLoaded();
            return;
        }

        FoodDbClient.OnLoadListener listener;
        listener = new FoodDbClient.OnLoadListener() {
            @Override
            public void onReceiveFatsecretResponse(final FatsecretSearchBaseResponse response) {
                CarbsItem.this.response = response;
                dataLoader.onDataLoaded();
            }

            @Override
            public void onFailWithException(Exception ex) {
            }
        };

        client.loadFoodDetails(mFood, listener);
    }


    /**
     * Selects the serving at the given position of the servings list.
     *
     * @param pos
     */
    public void updateServingFromPosition(int pos) {
        // Changes only the serving, not currentServingValue; a position outside the list throws
        // IndexOutOfBoundsException.
        if (getServings() == null)
            return;
        currentServing = getServings().get(pos);
    }


    /**
     * The first call creates a hidden SingleCarbsView and keeps it in the tag. Only later calls
     * apply mIsOpen, so an item that is already open still starts hidden.
     */
    public void setDetailsView(FrameLayout container) {

        if (container.getTag() != null) {
            if (!mIsOpen) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
            }

            return;

        } else {  // no details view yet: create it and keep it in the tag
            SingleCarbsView carbsView = new SingleCarbsView(container.getContext());
            container.addView(carbsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            container.setVisibility(View.GONE);
            container.setTag(carbsView);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality by food id only, matching hashCode.
        if (o instanceof CarbsItem) {
            CarbsItem ci = (CarbsItem) o;
            return mId == ci.mId;
        }
        return false;
    }


    @Override
    public int hashCode() {
        return mId;
    }

    public String getServingValueString(boolean withDecimals) {
        return Float.toString(getCalculatedServingValue(withDecimals));
    }

    /**
     * Example with mCoefToKg 1000: 0.0625 kg gives 62.5. Without decimals Math.round makes it 63;
     * with decimals the value goes to MathUtils.round with one place.
     */
    public float getCalculatedServingValue(boolean withDecimals) {
        float value = getCalculatedServingValueInKg();
        if (withDecimals) {
            return MathUtils.round(value * mCoefToKg, 1);
        } else {
            return (float) Math.round(value * mCoefToKg);
        }
    }

    /**
     * Same conversion as getCalculatedServingValue, without rounding.
     */
    public float getCalculatedServingFloatValue() {
        float value = getCalculatedServingValueInKg();
        return value * mCoefToKg;
    }

    /**
     * Example: carbohydrate "30", amount 2 and number_of_units "1" give 30 * 2 / 1 = 60, and 60 /
     * 1000 = 0.06. A missing number_of_units counts as one unit, as in Serving. A null carbohydrate
     * throws NullPointerException and a non-numeric field throws NumberFormatException. A zero unit
     * count gives Infinity or NaN.
     */
    public float getCalculatedServingValueInKg() {
        float carbohydrate = Float.valueOf(currentServing.carbohydrate);
        float servingAmount = this.getServingValue();
        float numberOfUnits = currentServing.number_of_units == null ? 1 : Float.valueOf(currentServing.number_of_units);
        float proportion = (carbohydrate * servingAmount / numberOfUnits);
        return proportion / metricCoef;
    }


    /**
     * Also used as the prototype UID in toEventPrototype, so an item and its stored prototype
     * share this key.
     */
    public String getKey() {
        return "FatSecretCarbsEventPrototype:" + mId;
    }


    /**
     * Needs mFood, so an item built from a bare name throws NullPointerException here. The current
     * serving and amount are stored as they are.
     */
    public CarbsEventPrototype toEventPrototype(boolean withServings) {


        final CarbsEventPrototype eventPrototype = new FatSecretCarbsEventPrototype();

        eventPrototype.kEventPrototypeUID = getKey();
        eventPrototype.kCarbsEventPrototypeCreationDateKey = 0;
        eventPrototype.kCarbsEventPrototypeIsQuickCarbsKey = false;
        eventPrototype.kCarbsEventPrototypeNameKey = mName;
        eventPrototype.kEventPrototypeClassName = "FatSecretCarbsEventPrototype";

        FatSecretCarbsEventPrototype.FoodOfCarbsEventPrototype fs = new FatSecretCarbsEventPrototype.FoodOfCarbsEventPrototype();
        fs.food_description = mFood.getDescription();
        fs.food_id = "" + mId;
        fs.food_name = mName;
        fs.brand_name = mFood.getBrandName();
        fs.food_type = mFood.getType();


        // The servings list is copied into the prototype only when withServings is false and a
        // response has been loaded.
        if (!withServings && response != null) {
            fs.servings = response.getServings();
        }


        ((FatSecretCarbsEventPrototype) eventPrototype).kFatSecretCarbsEventPrototypeFoodKey = fs;

        CarbsEventPrototype.Serving serving = new CarbsEventPrototype.Serving();
        serving.kServingAmountKey = currentServingValue;
        FatSecretCarbsEventPrototype.FatSecretServingDetails details = new FatSecretCarbsEventPrototype.FatSecretServingDetails();
        details.kFatSecretServingKey = currentServing;
        serving.kServingDetailsKey = details;

        eventPrototype.kCarbsEventPrototypeServingKey = serving;

        return eventPrototype;
    }


    /**
     * Rebuilds an item from a parsed prototype map. A FatSecret prototype yields a CarbsItem with
     * unit coefficient, label, amount and serving. A plain carbs prototype is handed to
     * CustomCarbsItem. A missing or unknown class name gives null. The casts assume the stored map
     * shape, so missing keys or other types throw.
     */
    public static CarbsItem fromEventPrototype(Map<String, Object> item, DBAdapter mDBAdapter, DarioResources mDR, String cDate) {


        // Created before the class check because both branches need its coefficient and units
        // label.
        ValueObject vo = ValueFactory.newObjectForCarbsWithInitialSIValue(mDR, mDBAdapter, null);


        String className = (String) item.get("kEventPrototypeClassName");

        if (className == null)
            return null;

        CarbsItem ci;


        if (className.equals("FatSecretCarbsEventPrototype")) {

            LinkedHashMap<String, Object> f = (LinkedHashMap<String, Object>) item.get("kFatSecretCarbsEventPrototypeFoodKey");
            Food fd = new Food(f.get("food_id").toString(), (String) f.get("food_description")
                    , (String) f.get("food_name"), (String) f.get("food_type")
                    , (String) f.get("food_url"), (String) f.get("brand_name"));
            fd.parseIncomingJSON();

            ci = new CarbsItem(fd);
            ci.setCoefToKg(vo.getConvertionCoefficient().floatValue());
            ci.setUnitsLabel(vo.getLabelForUserUnits());


            LinkedHashMap<String, Object> m = (LinkedHashMap<String, Object>) item.get("kCarbsEventPrototypeServingKey");

            // Casting to Number accepts any numeric type the parser produced, such as Integer or
            // Double.
            ci.currentServingValue = ((Number) m.get("kServingAmountKey")).floatValue();
            LinkedHashMap<String, Object> d = (LinkedHashMap<String, Object>) m.get("kServingDetailsKey");

            String cn = (String) d.get("kServingDetailsClassName");
            // A null details class name throws NullPointerException. Any other name leaves
            // currentServing null, and the carbohydrate calculation would then fail.
            if (cn.equals("FatSecretServingDetails")) {
                ci.currentServing = new FatsecretSearchBaseResponse.ServingJson();
                fillServing(ci.currentServing, (LinkedHashMap<String, Object>) d.get("kFatSecretServingKey"));
            }

            // Stored food details, when present, become the response, so the servings list is
            // available and loadDetails binds it without a request.
            LinkedHashMap<String, Object> ff = (LinkedHashMap<String, Object>) f.get("food_details");
            if (ff != null) {

                FatsecresSearchResponse sr = new FatsecresSearchResponse();
                sr.food = new FatsecresSearchResponse.FoodDetailed();
                sr.food.servings = new FatsecresSearchResponse.Servings();
                sr.food.servings.serving = new ArrayList<>();
                // "serving" is either a list of servings or a single serving
                Object serv = ((LinkedHashMap<String, Object>) ((LinkedHashMap<String, Object>) ff.get("food")).get("servings")).get("serving");
                // A value that is neither a list nor a map leaves the servings list empty.
                if (serv instanceof ArrayList) {

                    for (LinkedHashMap<String, Object> e : (ArrayList<LinkedHashMap<String, Object>>) serv) {
                        FatsecretSearchBaseResponse.ServingJson s = new FatsecretSearchBaseResponse.ServingJson();
                        fillServing(s, e);
                        sr.food.servings.serving.add(s);
                    }
                } else if (serv instanceof LinkedHashMap) {
                    LinkedHashMap<String, Object> e = (LinkedHashMap<String, Object>) serv;
                    FatsecretSearchBaseResponse.ServingJson s = new FatsecretSearchBaseResponse.ServingJson();
                    fillServing(s, e);
                    sr.food.servings.serving.add(s);
                }

                ci.response = sr;
            }
        } else if (className.equals("CarbsEventPrototype")) {
            return CustomCarbsItem.fromEventPrototype(item, mDBAdapter, mDR, vo.getConvertionCoefficient().floatValue(), vo.getLabelForUserUnits(), cDate);
        } else
            return null;

        // cDate is read as a timestamp with a literal 'Z', so it is parsed in the device's default
        // time zone. A parse failure leaves mDate null.
        if (ci.mDate == null && cDate != null) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            try {
                ci.mDate = sdf.parse(cDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        return ci;
    }

    public void setUnitsLabel(String unitsLabel) {
        mUnitsLabel = unitsLabel;
    }

    /**
     * Copies the serving fields as Strings; a missing key gives null, and a non-String value
     * throws ClassCastException.
     */
    private static void fillServing(FatsecretSearchBaseResponse.ServingJson to, LinkedHashMap<String, Object> from) {
        to.carbohydrate = (String) from.get("carbohydrate");
        to.vitamin_c = (String) from.get("vitamin_c");
        to.measurement_description = (String) from.get("measurement_description");
        to.vitamin_a = (String) from.get("vitamin_a");
        to.calcium = (String) from.get("calcium");
        to.calories = (String) from.get("calories");
        to.cholesterol = (String) from.get("cholesterol");
        to.fat = (String) from.get("fat");
        to.fiber = (String) from.get("fiber");
        to.flag_default_serving = (String) from.get("flag_default_serving");
        to.iron = (String) from.get("iron");
        to.metric_serving_amount = (String) from.get("metric_serving_amount");
        to.metric_serving_unit = (String) from.get("metric_serving_unit");
        to.monounsaturated_fat = (String) from.get("monounsaturated_fat");
        to.potassium = (String) from.get("potassium");
        to.number_of_units = (String) from.get("number_of_units");
        to.polyunsaturated_fat = (String) from.get("polyunsaturated_fat");
        to.protein = (String) from.get("protein");
        to.saturated_fat = (String) from.get("saturated_fat");
        to.serving_description = (String) from.get("serving_description");
        to.serving_id = (String) from.get("serving_id");
        to.serving_url = (String) from.get("serving_url");
        to.sodium = (String) from.get("sodium");
        to.sugar = (String) from.get("sugar");
        to.trans_fat = (String) from.get("trans_fat");
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CarbsItem{");
        sb.append("mId=").append(mId);
        sb.append(", mName='").append(mName).append('\'');
        sb.append(", mIconPath='").append(mIconPath).append('\'');
        sb.append(", mTryingReloadImageCount=").append(mTryingReloadImageCount);
        sb.append(", mIconResource=").append(mIconResource);
        sb.append(", carbsNetWeight=").append(carbsNetWeight);
        sb.append(", mIsOpen=").append(mIsOpen);
        sb.append(", mCoefToKg=").append(mCoefToKg);
        sb.append(", mUnitsLabel='").append(mUnitsLabel).append('\'');
        sb.append(", mIsDetailsStartedLoading=").append(mIsDetailsStartedLoading);
        sb.append(", mFood=").append(mFood);
        sb.append(", mDate=").append(mDate);
        sb.append(", response=").append(response);
        sb.append(", currentServing=").append(currentServing);
        sb.append(", currentServingValue=").append(currentServingValue);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void fillIcon(ImageView imageView, int parentWidth) {// no thumbs
        imageView.setImageResource(R.drawable.carbs);
    }

    @Override
    public String getName() {
        // Adds the brand after a dash when the food has one, as in "Oats - BrandX".
        if (mFood != null && mFood.getBrandName() != null)
            return mName + " - " + mFood.getBrandName();
        else
            return mName;
    }

    /**
     * Callback for the client-based loadDetails, called once the response is available.
     */
    public interface DataLoader {
        void onDataLoaded();
    }


    public Float getCarbsNetWeight() {
        return carbsNetWeight;
    }

    public void setCarbsNetWeight(Float carbsNetWeight) {
        this.carbsNetWeight = carbsNetWeight;
    }
}
