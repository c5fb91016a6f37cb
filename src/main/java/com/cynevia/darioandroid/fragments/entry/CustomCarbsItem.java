/*
 * Represents a user-defined carbs entry, a single food or a combo of child items, with its own
 * serving details, amount and optional image. fromEventPrototype rebuilds an item from a persisted
 * map: name, uid, children, creation date, serving amount and serving details, then a label chosen
 * from resources. toEventPrototype writes the same fields back and recurses into the children. The
 * view gets its data once through loadDetails, and fillIcon shows a cached bitmap or a placeholder
 * and then defers to an ImageLoader. The label and carb calculations dereference currentServing,
 * so it must be set before they are called.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.SingleCarbsView;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.EventPrototype.CarbsEventPrototype;
import com.cynevia.darioandroid.fatsecret.FoodDbClient;
import com.cynevia.darioandroid.fragments.entry.carbs.model.ServingDetailsEntity;
import com.cynevia.darioandroid.fragments.entry.utils.ServingUnitsHelper;
import com.cynevia.darioandroid.resource.DarioResources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomCarbsItem extends CarbsItem {


    /**
     * Callback that fills an ImageView for a list position; fillIcon invokes it only when no
     * bitmap is cached yet.
     */
    public interface ImageLoader{
        void loadImage(ImageView imageView, int position, CustomCarbsItem carbsItem);
    }

    /**
     * Identity of the item: it is written as the prototype UID and is the sole input to equals and
     * hashCode.
     */
    private String mKey;


    /**
     * When non-null, fillIcon shows this bitmap directly and never asks the image loader.
     */
    public Bitmap imageBitmap;

    /**
     * A non-null list marks the item as a combo, which gives it the combo icon and makes
     * toEventPrototype serialize each child; iteration runs over a snapshot of the copy-on-write
     * list.
     */
    public CopyOnWriteArrayList<CarbsItem> children;

    /**
     * Source of the label and the carbs-per-unit figure; fromEventPrototype sets it only when the
     * stored class name is "ServingDetails", and otherwise it stays null.
     */
    public ServingDetails currentServing;

    private ImageLoader mImageLoader;



    public CustomCarbsItem(String name, String key) {
        super(name);
        mKey = key;
    }

    public CustomCarbsItem.ServingDetails getServingDetails(){return currentServing;}


    @Override
    public void loadDetails(FoodDbClient foodDbClient, DataLoader dataLoader) {

    }

    @Override
    public void loadDetails(FrameLayout view, FoodDbClient foodDbClient, DBAdapter dbAdapter, DarioResources resources) {
        // The inherited flag is set before binding and is not reset here, so only the first call
        // pushes serving, amount and children into the view's SingleCarbsView tag.
        if(mIsDetailsStartedLoading){
            return;
        }
        mIsDetailsStartedLoading = true;

        ((SingleCarbsView)view.getTag()).setData(currentServing, currentServingValue ,children);
    }

    @Override
    public void updateServingFromPosition(int servingPosition) {
    }



    @Override
    public String getServingName() {
        // A null label becomes an empty string, but a null currentServing still throws.
        return currentServing.label == null ? "" : currentServing.label;
    }

    @Override
    public float getCalculatedServingValueInKg() {
        // Multiplies carbs per serving unit by getServingValue(); for example 0.2 per unit with a
        // value of 50 gives 10.0.
        return (float) (currentServing.nutritionValues.carbohydrate.kServingNutritionValueAmountPerServingUnitKey *getServingValue());
    }



    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public CarbsEventPrototype toEventPrototype(boolean skipProposal) {
        CarbsEventPrototype prototype = new CarbsEventPrototype();
        prototype.kEventPrototypeUID = mKey;
        // Milliseconds become whole seconds, and fromEventPrototype multiplies by 1000 again;
        // 1,700,000,000,500 ms is stored as 1,700,000,000, so the half second is lost.
        prototype.kCarbsEventPrototypeCreationDateKey = mDate.getTime() / 1000;
        prototype.kCarbsEventPrototypeIsQuickCarbsKey = false;

        // Type tag stored next to the fields so the map can be matched to this prototype class
        // when it is read back.
        prototype.kEventPrototypeClassName = "CarbsEventPrototype";

        prototype.kCarbsEventPrototypeNameKey = mName;

        CarbsEventPrototype.Serving serving = new CarbsEventPrototype.Serving();
        serving.kServingAmountKey = currentServingValue;
        serving.kServingDetailsKey = currentServing;

        prototype.kCarbsEventPrototypeServingKey = serving;
        // An empty or null list leaves the children key unset, so after a reload children is null
        // and the item shows the plain carbs icon instead of the combo icon.
        if(children != null && children.size() > 0){
            ArrayList<CarbsEventPrototype> childEventPrototypes = new ArrayList<>();
            for (CarbsItem carbsChildItem : children) {
                // Each child serializes itself with the same skipProposal flag.
                childEventPrototypes.add(carbsChildItem.toEventPrototype(skipProposal));
            }
            prototype.kCarbsEventPrototypeChildrenKey = childEventPrototypes;
        }

        return prototype;
    }

    /**
     * coefToKg and the kg label are applied before anything else is read. A missing creation date,
     * serving entry or serving-details entry throws NullPointerException when it is cast and used.
     */
    public static CarbsItem fromEventPrototype(Map<String,Object> prototypeMap, DBAdapter dbAdapter, DarioResources resources, float coefToKg, String kg, String date) {
        String name = (String) prototypeMap.get("kCarbsEventPrototypeNameKey");
        String uid = (String) prototypeMap.get("kEventPrototypeUID");
        CustomCarbsItem item = new CustomCarbsItem(name, uid);

        item.setCoefToKg(coefToKg);
        item.setUnitsLabel(kg);

        Object childrenKey = prototypeMap.get("kCarbsEventPrototypeChildrenKey");
        // Children are read only when the value is an ArrayList. Entries that are not a
        // LinkedHashMap, or for which CarbsItem.fromEventPrototype returns null, are dropped
        // without error.
        if(childrenKey != null && childrenKey instanceof ArrayList){
            item.children = new CopyOnWriteArrayList<>();
            ArrayList childrenArray = (ArrayList) childrenKey;
            for(Object childObject : childrenArray){
                if(childObject instanceof LinkedHashMap){
                    LinkedHashMap childHashMap = (LinkedHashMap) childObject;
                    CarbsItem carbsItem = CarbsItem.fromEventPrototype(childHashMap, dbAdapter, resources, null);
                    if(carbsItem != null){
                        item.children.add(carbsItem);
                    }
                }
            }
        }

        // Stored seconds are converted back to milliseconds, reversing the division in
        // toEventPrototype.
        Double creationDateDouble = ((Number) prototypeMap.get("kCarbsEventPrototypeCreationDateKey")).doubleValue();
        item.mDate = new Date(creationDateDouble.longValue() * 1000);


        LinkedHashMap<String, Object> servingDictionary = (LinkedHashMap<String, Object>) prototypeMap.get("kCarbsEventPrototypeServingKey");
        item.currentServingValue = ((Number) servingDictionary.get("kServingAmountKey")).floatValue();

        LinkedHashMap<String, Object> servingDetailsEntity = (LinkedHashMap<String, Object>) servingDictionary.get("kServingDetailsKey");
        String clasName = (String)servingDetailsEntity.get("kServingDetailsClassName");
        // A null class name throws here. Any name other than "ServingDetails" leaves
        // currentServing null, and later label or value calls will then fail.
        if(clasName.equals("ServingDetails")){
            item.currentServing = new ServingDetails();
            fillServing(item.currentServing, servingDetailsEntity);
            fillServingLabel(item.currentServing, resources, dbAdapter);
        }

        // A non-null date string replaces the stored creation date. The quoted 'Z' is matched as a
        // literal, so the time is read in the formatter's default zone. A parse failure is printed
        // and the creation date from the map is kept.
        if(date != null){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            try {
                item.mDate = format.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        return item;
    }

    public static void fillServingLabel(ServingDetails servingDetails, DarioResources resources, DBAdapter dbAdapter){
        // The servingList entry for this serving_id is read only in the last branch below; for
        // weight and volume the label comes from localized strings instead.
        LinkedHashMap servingUnits = (LinkedHashMap) resources.getOptions("servingList").get(servingDetails.serving_id);
        boolean isWeight = "weight".equals(servingDetails.serving_id);
        boolean isVolume = "volume".equals(servingDetails.serving_id);
        // The "sunt" static value picks metric titles (grams or ml) when it equals "metric", and
        // ounce titles otherwise.
        if (isWeight) {
            servingDetails.label = dbAdapter.getStaticData("sunt").getValue().equals("metric") ? resources.getString("SDWeightServingTypeTitleGrams") : resources.getString("SDWeightServingTypeTitleOz");
        }
        else if (isVolume) {
            servingDetails.label = dbAdapter.getStaticData("sunt").getValue().equals("metric") ? resources.getString("SDVolumeServingTypeTitleMl") : resources.getString("SDVolumeServingTypeTitleFlOz");
        }
        else {
            servingDetails.label = (String) servingUnits.get("title");
        }
    }

    /**
     * step, lower and upper are unboxed from Integer, so a missing key throws
     * NullPointerException. The carbs amount goes through Number, so an integer or a double is
     * accepted.
     */
    private static void fillServing(CustomCarbsItem.ServingDetails details, LinkedHashMap<String, Object> hashMap){
        details.serving_id = (String) hashMap.get("serving_id");
        details.step = (Integer) hashMap.get("step");
        details.label = (String) hashMap.get("label");
        details.lower = (Integer) hashMap.get("lower");
        details.upper = (Integer) hashMap.get("upper");

        LinkedHashMap<String, Object> nutritionValues = (LinkedHashMap<String, Object>) hashMap.get("nutritionValues");
        details.nutritionValues = new ServingDetails.NutritionValues();
        LinkedHashMap<String, Object> carbohydrate = (LinkedHashMap<String, Object>) nutritionValues.get("carbohydrate");
        details.nutritionValues.carbohydrate = new ServingDetails.Carbohydrate();

        details.nutritionValues.carbohydrate.kServingNutritionValueUnitNameKey = (String) carbohydrate.get("kServingNutritionValueUnitNameKey");
        details.nutritionValues.carbohydrate.kServingNutritionValueDisplayNameKey = (String) carbohydrate.get("kServingNutritionValueDisplayNameKey");
        details.nutritionValues.carbohydrate.kServingNutritionValueDatabaseNameKey = (String) carbohydrate.get("kServingNutritionValueDatabaseNameKey");
        Double per_servingKey = ((Number) carbohydrate.get("kServingNutritionValueAmountPerServingUnitKey")).doubleValue();
        details.nutritionValues.carbohydrate.kServingNutritionValueAmountPerServingUnitKey = per_servingKey;
    }

    /**
     * Performs the same field-by-field copy as fillServing, but reads a typed ServingDetailsEntity
     * instead of a map.
     */
    private static void fillServingFromServingDetails(CustomCarbsItem.ServingDetails details, ServingDetailsEntity servingDetailsEntity){
        details.serving_id = servingDetailsEntity.serving_id;
        details.step = servingDetailsEntity.step;
        details.label = servingDetailsEntity.label;
        details.lower = servingDetailsEntity.lower;
        details.upper = servingDetailsEntity.upper;

        ServingDetailsEntity.Carbohydrate carbohydrateDict = servingDetailsEntity.nutritionValues.carbohydrate;
        details.nutritionValues = new ServingDetails.NutritionValues();
        details.nutritionValues.carbohydrate = new ServingDetails.Carbohydrate();

        details.nutritionValues.carbohydrate.kServingNutritionValueUnitNameKey = carbohydrateDict.kServingNutritionValueUnitNameKey;
        details.nutritionValues.carbohydrate.kServingNutritionValueDisplayNameKey = carbohydrateDict.kServingNutritionValueDisplayNameKey;
        details.nutritionValues.carbohydrate.kServingNutritionValueDatabaseNameKey = carbohydrateDict.kServingNutritionValueDatabaseNameKey;
        details.nutritionValues.carbohydrate.kServingNutritionValueAmountPerServingUnitKey = carbohydrateDict.kServingNutritionValueAmountPerServingUnitKey;
    }

    @Override
    public void fillIcon(ImageView imageView, int position){
        // A cached bitmap wins. Otherwise the combo or carbs placeholder is shown first, and the
        // loader, if one is set, can replace it later.
        if(imageBitmap != null) {
            imageView.setImageBitmap(imageBitmap);
        }else {
            if (children != null) {
                imageView.setImageResource(R.drawable.combo);
            } else {
                imageView.setImageResource(R.drawable.carbs);
            }
            if(mImageLoader != null){
                mImageLoader.loadImage(imageView, position, this);
            }
        }
    }

    @Override
    public void applyData(ExtendedItem item) {
        // After the superclass copy, the children list and the serving object are shared by
        // reference with the source item, not copied.
        super.applyData(item);
        if(item instanceof CustomCarbsItem){
            CustomCarbsItem itemT = (CustomCarbsItem) item;
            children = itemT.children;
            mName = item.mName;
            currentServingValue = itemT.currentServingValue;
            currentServing = itemT.currentServing;
        }
    }

    @Override
    public float getCalculatedServingFloatValue() {
        float servingValue = getCalculatedServingValueInKg();
        // For volume servings the result is independent of mCoefToKg: 0.25 becomes 250 when the
        // unit is ml, or about 8.45 with the other factor. Every other serving type is scaled by
        // mCoefToKg.
        if("volume".equals(currentServing.serving_id)){
            if(ServingUnitsHelper.getVolumeInfo().getUnit().equals(DarioResources.getLocalizedString("SDVolumeServingTypeTitleMl"))){
                return (float) (1000.0 * servingValue);
            }else{
                return (float) (33.8140227 * servingValue);
            }
        }
        return servingValue * mCoefToKg;
    }

    public void setImageLoader(ImageLoader imageLoader){
        mImageLoader = imageLoader;
    }

    /**
     * The toHashMap keys match the ones fillServing reads, so a write followed by a read keeps
     * every field.
     */
    public static class ServingDetails extends CarbsEventPrototype.BaseServingDetails{

        public String kServingDetailsClassName = "ServingDetails";
        public String serving_id;
        public int step;
        public String label;
        public int lower;
        public int upper;

        public NutritionValues nutritionValues;

        @Override
        public LinkedHashMap<String, Object> toHashMap() {
            LinkedHashMap<String, Object> hashMap = new LinkedHashMap<>();
            hashMap.put("kServingDetailsClassName", kServingDetailsClassName);
            hashMap.put("serving_id", serving_id);
            hashMap.put("step", step);
            hashMap.put("label", label);
            hashMap.put("lower", lower);
            hashMap.put("upper", upper);

            LinkedHashMap<String, Object> nutrition = new LinkedHashMap<>();
            LinkedHashMap<String, Object> kServingNutritionValue = new LinkedHashMap<>();
            kServingNutritionValue.put("kServingNutritionValueUnitNameKey", nutritionValues.carbohydrate.kServingNutritionValueUnitNameKey);
            kServingNutritionValue.put("kServingNutritionValueDisplayNameKey", nutritionValues.carbohydrate.kServingNutritionValueDisplayNameKey);
            kServingNutritionValue.put("kServingNutritionValueDatabaseNameKey", nutritionValues.carbohydrate.kServingNutritionValueDatabaseNameKey);
            kServingNutritionValue.put("kServingNutritionValueAmountPerServingUnitKey", nutritionValues.carbohydrate.kServingNutritionValueAmountPerServingUnitKey);
            nutrition.put("carbohydrate", kServingNutritionValue);

            hashMap.put("nutritionValues", nutrition);

            return hashMap;
        }

        public static class NutritionValues {
            public Carbohydrate carbohydrate;
        }

        public static class Carbohydrate {
            public String kServingNutritionValueUnitNameKey;
            public String kServingNutritionValueDisplayNameKey;
            public String kServingNutritionValueDatabaseNameKey;
            public Double kServingNutritionValueAmountPerServingUnitKey;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomCarbsItem that = (CustomCarbsItem) o;

        return mKey != null ? mKey.equals(that.mKey) : that.mKey == null;

    }

    @Override
    public int hashCode() {
        return mKey != null ? mKey.hashCode() : 0;
    }
}
