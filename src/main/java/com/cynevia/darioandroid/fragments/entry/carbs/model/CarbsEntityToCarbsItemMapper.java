/*
 * Converts stored carbs entities into the CarbsItem objects used for entry, and converts items
 * back into entities, in both directions choosing between a custom item that may hold child items
 * and a FatSecret food item. Reading dispatches on the runtime entity type and the prototype class
 * name, recursing through the children of custom items; writing dispatches on whether the item is
 * a CustomCarbsItem and sets the class names that the reading side checks. Each read builds a
 * ValueObject to fetch the unit label and conversion coefficient that are copied into the item.
 * Entities store creation time in whole seconds while items hold a Date in milliseconds, and an
 * optional modification string takes precedence over the creation time when it parses.
 */
package com.cynevia.darioandroid.fragments.entry.carbs.model;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.fatsecret.data.Food;
import com.cynevia.darioandroid.fatsecret.responses.FatsecresSearchResponse;
import com.cynevia.darioandroid.fatsecret.responses.FatsecretSearchBaseResponse;
import com.cynevia.darioandroid.fragments.entry.CarbsItem;
import com.cynevia.darioandroid.fragments.entry.CustomCarbsItem;
import com.cynevia.darioandroid.resource.DarioResources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only static methods and constants, with no mutable state, so calls do not depend on each other's
 * order.
 */
public class CarbsEntityToCarbsItemMapper {

    /**
     * Written for custom items and required when reading any entity that is not a
     * FatSecretCarbsEntity; a different name there makes the read return null.
     */
    private static final String CARBS_EVENT_PROTOTYPE = "CarbsEventPrototype";
    /**
     * Written for FatSecret items; the reading side never compares against it and recognises
     * FatSecret entities by their Java type instead.
     */
    private static final String FATSECRET_EVENT_PROTOTYPE = "FatSecretCarbsEventPrototype";

    /**
     * Returns null when the entity has no class name, or when it is not a FatSecretCarbsEntity and
     * its name is not CARBS_EVENT_PROTOTYPE. A FatSecret entity becomes a CarbsItem built from its
     * main food, serving amount, selected serving and stored serving list. When
     * dateModificationString is non-null it is parsed with the pattern
     * yyyy-MM-dd'T'HH:mm:ss.SSS'Z'; otherwise the creation time is used.
     */
    public static CarbsItem fromCarbsEntityToCarbsItem(CarbsEntity carbsEntity,DBAdapter dbAdapter,DarioResources resources, String dateModificationString ) {
        String eventPrototypeClassName = carbsEntity.getKEventPrototypeClassName();
        if(eventPrototypeClassName == null ) {
            return null;
        }

        // Built anew on every call, so each recursive child conversion creates its own; only its
        // coefficient and user-unit label are used.
        ValueObject valueObject = ValueFactory.newObjectForCarbsWithInitialSIValue(resources,dbAdapter,null);
        Number convertionCoefficient = valueObject.getConvertionCoefficient();
        String labelForUserUnits = valueObject.getLabelForUserUnits();

        // The Java type decides the branch: a FatSecretCarbsEntity is mapped below whatever its
        // class name, while any other entity must carry CARBS_EVENT_PROTOTYPE.
        if(!(carbsEntity instanceof FatSecretCarbsEntity) ) {
            if (eventPrototypeClassName.equals(CARBS_EVENT_PROTOTYPE)) {
               return fromCarbsEntityToCustomCarbsItem(carbsEntity, dbAdapter, resources, convertionCoefficient.floatValue(), labelForUserUnits, dateModificationString);
            }
           return null;
        }

        FatSecretCarbsEntity fatSecretCarbsEntity = (FatSecretCarbsEntity) carbsEntity;
        FatSecretCarbsFoodMain mainFoodCarbs = fatSecretCarbsEntity.getKFatSecretCarbsEventPrototypeFoodKey();
        Food food = convertFatSecretCarbsFoodMainToFood(mainFoodCarbs);
        CarbsItem carbsItem = new CarbsItem(food);
        setFavorite(carbsItem, carbsEntity);
        setParamsFromDb(labelForUserUnits, carbsItem, convertionCoefficient.floatValue());

        CarbsServing kCarbsEventPrototypeServingKey = fatSecretCarbsEntity.getKCarbsEventPrototypeServingKey();
        // The stored amount becomes currentServingValue unchanged.
        carbsItem.currentServingValue = kCarbsEventPrototypeServingKey.getKServingAmountKey();
        ServingDetailsBase kServingDetailsKey = kCarbsEventPrototypeServingKey.getKServingDetailsKey();

        // The serving details field is polymorphic; other ServingDetailsBase subtypes leave
        // currentServing as the CarbsItem constructor set it.
        if(kServingDetailsKey instanceof  FatSecretServingDetailsEntity) {
            FatSecretCarbsServing kFatSecretServingKey = ((FatSecretServingDetailsEntity)kServingDetailsKey).getKFatSecretServingKey();
            carbsItem.currentServing = convertFatSecretServingDetailsEntityToServingJson(kFatSecretServingKey);
        }

        // Without stored food details, response stays as the constructor left it.
        FoodDetailsEntity carbsEntityServings = mainFoodCarbs.getFood_details();
        if(carbsEntityServings!= null) {
            FatsecresSearchResponse fatsecresSearchResponse = new FatsecresSearchResponse();
            carbsItem.response = convertFatSecretFoodDetailsToFatsecresSearchResponse(carbsEntityServings,fatsecresSearchResponse);
        }

        // The modification string is tried first, and the creation timestamp is used only if no
        // date has been set by then.
        setDateInCarbsItem(carbsItem, dateModificationString);

        if (carbsItem.getmDate() == null) {
            Long timestamp = carbsEntity.getKCarbsEventPrototypeCreationDateKey();
            // Seconds to milliseconds: a stored 90 becomes new Date(90000), with the multiply done
            // in long arithmetic after unboxing.
            carbsItem.setDate(new Date(timestamp * 1000));
        }

        return carbsItem;
    }

    /**
     * Sets a date only when the item has none yet and a string is given. Input that does not match
     * the pattern prints the stack trace and leaves the date null, so the caller's creation-time
     * fallback applies.
     */
    private static void setDateInCarbsItem(CarbsItem carbsItem, String dateModificationString) {
        if (carbsItem.getmDate() == null) {
            if(dateModificationString != null) {
                // Fixed to Locale.US; the quoted 'T' and 'Z' must appear literally in the input.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                try {
                    Date date = simpleDateFormat.parse(dateModificationString);
                    carbsItem.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the given empty response with a new FoodDetailed whose serving list mirrors the stored
     * servings in order, one ServingJson per entry via fillServing, and returns that same object.
     * An empty stored list yields an empty, non-null serving list.
     */
    private static FatsecresSearchResponse convertFatSecretFoodDetailsToFatsecresSearchResponse(FoodDetailsEntity foodCarbsEntity, FatsecresSearchResponse searchResponse) {

        searchResponse.food = new FatsecresSearchResponse.FoodDetailed();
        searchResponse.food.servings = new FatsecresSearchResponse.Servings();
        searchResponse.food.servings.serving = new ArrayList<>();

        List<FatSecretCarbsServing> serving = foodCarbsEntity.getFood().getServings().getServing();
        for(FatSecretCarbsServing servingJson : serving) {
            FatsecretSearchBaseResponse.ServingJson json = new FatsecretSearchBaseResponse.ServingJson();
            FatsecretSearchBaseResponse.fillServing(json, servingJson);
            searchResponse.food.servings.serving.add(json);
        }

        return searchResponse;
    }

    /**
     * Shared by the FatSecret and custom paths, so both kinds of item carry the same unit
     * coefficient and label.
     */
    private static void setParamsFromDb(String labelForUserUnits, CarbsItem carbsItem, float convertionCoefficient) {
        carbsItem.setCoefToKg(convertionCoefficient);
        carbsItem.setUnitsLabel(labelForUserUnits);
    }

    /**
     * Wraps one stored serving as a new ServingJson using the same fillServing call that builds
     * the full serving list.
     */
    private static FatsecretSearchBaseResponse.ServingJson convertFatSecretServingDetailsEntityToServingJson(FatSecretCarbsServing fatSecretCarbsServing) {
        FatsecretSearchBaseResponse.ServingJson json = new FatsecretSearchBaseResponse.ServingJson();
        FatsecretSearchBaseResponse.fillServing(json, fatSecretCarbsServing);
        return json;
    }

    /**
     * Only id, name, type and brand come from the stored food, and the two null arguments stay
     * empty. parseIncomingJSON runs on the new Food before the item is built from it.
     */
    private static Food convertFatSecretCarbsFoodMainToFood(FatSecretCarbsFoodMain carbsFoodMain) {
        Food food = new Food(carbsFoodMain.getFood_id(), null, carbsFoodMain.getFood_name(), carbsFoodMain.getFood_type(), null, carbsFoodMain.getBrand_name());
        food.parseIncomingJSON();
        return food;
    }

    /**
     * Builds a CustomCarbsItem from the entity's name and UID, then converts each child through
     * the public entry point. Children may therefore be FatSecret or custom items, and nested
     * custom children recurse further. Children whose conversion returns null are dropped, so a
     * stored list of three with one unknown class name yields two.
     */
    private static CarbsItem fromCarbsEntityToCustomCarbsItem(CarbsEntity carbsEntity, DBAdapter dbAdapter, DarioResources resources, float coefToKg, String labelForUserUnits, String dateModificationString) {
        CustomCarbsItem customCarbsItem = new CustomCarbsItem(carbsEntity.getKCarbsEventPrototypeNameKey(), carbsEntity.getKEventPrototypeUID());
        setParamsFromDb(labelForUserUnits, customCarbsItem, coefToKg);
        setFavorite(customCarbsItem, carbsEntity);

        List<CarbsEntity> children = carbsEntity.getkCarbsEventPrototypeChildrenKey();
        // The children list is created only for a non-empty stored list; for null or empty it is
        // left as the item constructor set it.
        if(children!= null && children.size()>0) {
            customCarbsItem.children = new CopyOnWriteArrayList<>();
            for(CarbsEntity childCarbsEntity : children) {
               // Children receive the parent's dateModificationString, so a parsable string gives
               // every child the parent's modification date.
               CarbsItem carbsItem = fromCarbsEntityToCarbsItem(childCarbsEntity, dbAdapter, resources, dateModificationString);
                if(carbsItem!= null) {
                    customCarbsItem.children.add(carbsItem);
                }
            }
        }

        // Creation time is set first and replaced below if the modification string parses; a parse
        // failure keeps this value.
        Long timestamp = carbsEntity.getKCarbsEventPrototypeCreationDateKey();
        customCarbsItem.setDate(new Date(timestamp * 1000));

        customCarbsItem.currentServingValue = carbsEntity.getKCarbsEventPrototypeServingKey().getKServingAmountKey();

        ServingDetailsBase kServingDetailsKey = carbsEntity.getKCarbsEventPrototypeServingKey().getKServingDetailsKey();
        String servingDetailsClassName = kServingDetailsKey.getkServingDetailsClassName();
        // Only details whose class name is "ServingDetails" are copied, cast and given a label
        // from resources; other names leave currentServing unset. The cast relies on the class
        // name matching the concrete type, as toCarbsEntityfromCustomCarbsItem writes it.
        if(servingDetailsClassName.equals("ServingDetails")) {
            customCarbsItem.currentServing = new CustomCarbsItem.ServingDetails();
            ServingDetailsEntity servingDetailsEntity = (ServingDetailsEntity)kServingDetailsKey;
            fillServingFromServingDetails(customCarbsItem.currentServing,servingDetailsEntity);
            CustomCarbsItem.fillServingLabel(customCarbsItem.currentServing,  resources, dbAdapter);
        }

        if(dateModificationString!= null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            try {
                Date date = simpleDateFormat.parse(dateModificationString);
                customCarbsItem.setDate(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return customCarbsItem;
    }

    /**
     * Passes the boxed flag through unchanged, null included.
     */
    private static void setFavorite(CarbsItem carbsItem, CarbsEntity carbsEntity) {
        Boolean isFavorite = carbsEntity.getIsFavorite();
        carbsItem.setFavorite(isFavorite);
    }

    /**
     * Reverse of fromCarbsEntityToCustomCarbsItem. It sets CARBS_EVENT_PROTOTYPE and the
     * "ServingDetails" class name that the reading side checks, so the entity maps back to a
     * CustomCarbsItem. Children go through toCarbsEntityFromCarbsItem, so each is written as
     * custom or FatSecret by its own type; a null or empty child list leaves the children key
     * unset.
     */
    private static CarbsEntity toCarbsEntityfromCustomCarbsItem(CustomCarbsItem customCarbsItem) {
        CarbsEntity carbsEntity = new CarbsEntity();
        convertCommonPropertiesToCarbsEntity(customCarbsItem, carbsEntity, customCarbsItem.getKey());
        carbsEntity.setKEventPrototypeClassName(CARBS_EVENT_PROTOTYPE);

        CarbsServing carbsServing = new CarbsServing();
        carbsServing.setKServingAmountKey(customCarbsItem.getServingValue());
        ServingDetailsEntity servingDetailsEntity = new ServingDetailsEntity();
        fillServingDetailsFromServing(customCarbsItem.getServingDetails(), servingDetailsEntity);
        servingDetailsEntity.setkServingDetailsClassName("ServingDetails");
        carbsServing.setKServingDetailsKey(servingDetailsEntity);

        carbsEntity.setKCarbsEventPrototypeServingKey(carbsServing);
        CopyOnWriteArrayList<CarbsItem> children = customCarbsItem.children;
        if (children != null) {
            if ((children.size() > 0)) {
                ArrayList<CarbsEntity> array = new ArrayList<>();
                for (CarbsItem carbsItem : children) {
                    CarbsEntity childEntity = toCarbsEntityFromCarbsItem(carbsItem);
                    array.add(childEntity);

                }
                carbsEntity.setkCarbsEventPrototypeChildrenKey(array);
            }
        }
        return carbsEntity;
    }

    /**
     * The item must already have a date. Milliseconds are divided by 1000 with truncation, so
     * 90999 ms is stored as 90 s; quick-carbs is always written as false.
     */
    private static void convertCommonPropertiesToCarbsEntity(CarbsItem carbsItem, CarbsEntity carbsEntity, String eventPrototypeUID) {
        carbsEntity.setKEventPrototypeUID(eventPrototypeUID);
        carbsEntity.setKCarbsEventPrototypeCreationDateKey(carbsItem.getmDate().getTime() / 1000);
        carbsEntity.setKCarbsEventPrototypeIsQuickCarbsKey(false);
        carbsEntity.setKCarbsEventPrototypeNameKey(carbsItem.getName());
        carbsEntity.setIsFavorite(carbsItem.isFavorite());
    }

    /**
     * CustomCarbsItem instances go to the custom writer; every other item becomes a
     * FatSecretCarbsEntity built from its Food, its search-response servings and its current
     * serving.
     */
    public static CarbsEntity toCarbsEntityFromCarbsItem(CarbsItem carbsItem) {
        if(carbsItem instanceof  CustomCarbsItem) {
            return toCarbsEntityfromCustomCarbsItem((CustomCarbsItem) carbsItem);
        }
        FatSecretCarbsEntity carbsEntity = new FatSecretCarbsEntity();
        convertCommonPropertiesToCarbsEntity(carbsItem, carbsEntity, carbsItem.getKey());
        carbsEntity.setKEventPrototypeClassName(FATSECRET_EVENT_PROTOTYPE);

        FatSecretCarbsFoodMain mainFood = new FatSecretCarbsFoodMain();
        Food food = carbsItem.getmFood();

        mainFood.setFood_description(food.getDescription());
        // The id is turned into text by string concatenation, matching the String field that
        // convertFatSecretCarbsFoodMainToFood passes back into Food.
        mainFood.setFood_id(""+food.getId());
        // The stored name comes from the item, not from its Food.
        mainFood.setFood_name(carbsItem.getName());
        mainFood.setBrand_name(food.getBrandName());
        mainFood.setFood_type(food.getType());
        mainFood.setFood_url(food.getUrl());
        // The full serving list is taken from the item's search response and nested as food
        // details, which the reading side turns back into a response.
        FoodEntity foodDetailsEntity = new FoodEntity(food.getType(), food.getName(), food.getId(), convertFatsecretSearchResponseToServings(carbsItem.response), food.getBrandName(), food.getUrl());
        mainFood.setFood_details(new FoodDetailsEntity(foodDetailsEntity));
        carbsEntity.setKFatSecretCarbsEventPrototypeFoodKey(mainFood);

        CarbsServing carbsServing = new CarbsServing();
        carbsServing.setKServingAmountKey(carbsItem.getServingValue());
        FatSecretServingDetailsEntity servingDetailsEntity = new FatSecretServingDetailsEntity();
        // The reading side identifies these details by instanceof FatSecretServingDetailsEntity,
        // not by this name.
        servingDetailsEntity.setkServingDetailsClassName("FatSecretServingDetails");
        FatSecretCarbsServing servingDetails = new FatSecretCarbsServing();
        fillServingFromServingJson(carbsItem.getCurrentServing(), servingDetails);
        servingDetailsEntity.setKFatSecretServingKey(servingDetails);
        carbsServing.setKServingDetailsKey(servingDetailsEntity);

        carbsEntity.setKCarbsEventPrototypeServingKey(carbsServing);

        return carbsEntity;
    }

    /**
     * Copies the response's servings in order into a new list; a response with no servings gives a
     * Servings holding an empty list.
     */
    private static Servings convertFatsecretSearchResponseToServings(FatsecretSearchBaseResponse serching) {
        List<FatSecretCarbsServing> servingList  = new ArrayList<>();
        for(FatsecretSearchBaseResponse.ServingJson servingJson : serching.getServings()) {
            FatSecretCarbsServing fatSecretCarbsServing = new FatSecretCarbsServing();
            convertServingJsonToFatSecretCarbsServing(servingJson,fatSecretCarbsServing);
            servingList.add(fatSecretCarbsServing);
        }

        Servings servings = new Servings();
        servings.setServing(servingList);
        return servings;

    }

    /**
     * Field-by-field copy from ServingJson into the stored serving. fillServingFromServingJson
     * sets the same fields in another order, so a new field must be added to both.
     */
    private static void convertServingJsonToFatSecretCarbsServing(FatsecretSearchBaseResponse.ServingJson servingJson, FatSecretCarbsServing fatSecretCarbsServing) {
        fatSecretCarbsServing.setServingDescription(servingJson.serving_description);
        fatSecretCarbsServing.setNumberOfUnits(servingJson.number_of_units);
        fatSecretCarbsServing.setProtein(servingJson.protein);
        fatSecretCarbsServing.setCalcium(servingJson.calcium);
        fatSecretCarbsServing.setCalories(servingJson.calories);
        fatSecretCarbsServing.setCarbohydrate(servingJson.carbohydrate);
        fatSecretCarbsServing.setCholesterol(servingJson.cholesterol);
        fatSecretCarbsServing.setFat(servingJson.fat);
        fatSecretCarbsServing.setFiber(servingJson.fiber);
        fatSecretCarbsServing.setFlagDefaultServing(servingJson.flag_default_serving);
        fatSecretCarbsServing.setIron(servingJson.iron);
        fatSecretCarbsServing.setMeasurementDescription(servingJson.measurement_description);
        fatSecretCarbsServing.setMetricServingAmount(servingJson.metric_serving_amount);
        fatSecretCarbsServing.setMetricServingUnit(servingJson.metric_serving_unit);
        fatSecretCarbsServing.setMonounsaturatedFat(servingJson.monounsaturated_fat);
        fatSecretCarbsServing.setPolyunsaturatedFat(servingJson.polyunsaturated_fat);
        fatSecretCarbsServing.setPotassium(servingJson.potassium);
        fatSecretCarbsServing.setSaturatedFat(servingJson.saturated_fat);
        fatSecretCarbsServing.setServingId(servingJson.serving_id);
        fatSecretCarbsServing.setServingUrl(servingJson.serving_url);
        fatSecretCarbsServing.setSodium(servingJson.sodium);
        fatSecretCarbsServing.setSugar(servingJson.sugar);
        fatSecretCarbsServing.setTrans_fat(servingJson.trans_fat);
        fatSecretCarbsServing.setVitaminA(servingJson.vitamin_a);
        fatSecretCarbsServing.setVitaminC(servingJson.vitamin_c);
    }

    /**
     * Copies the single selected serving; keep its field set in step with
     * convertServingJsonToFatSecretCarbsServing.
     */
    private static void fillServingFromServingJson(FatsecretSearchBaseResponse.ServingJson servingDetails, FatSecretCarbsServing fatSecretCarbsServing) {
        fatSecretCarbsServing.setServingId(servingDetails.serving_id);
        fatSecretCarbsServing.setCarbohydrate(servingDetails.carbohydrate);
        fatSecretCarbsServing.setVitaminC(servingDetails.vitamin_c);
        fatSecretCarbsServing.setVitaminA(servingDetails.vitamin_a);
        fatSecretCarbsServing.setTrans_fat(servingDetails.trans_fat);
        fatSecretCarbsServing.setSugar(servingDetails.sugar);
        fatSecretCarbsServing.setSodium(servingDetails.sodium);
        fatSecretCarbsServing.setServingUrl(servingDetails.serving_url);
        fatSecretCarbsServing.setSaturatedFat(servingDetails.saturated_fat);
        fatSecretCarbsServing.setPotassium(servingDetails.potassium);
        fatSecretCarbsServing.setPolyunsaturatedFat(servingDetails.polyunsaturated_fat);
        fatSecretCarbsServing.setMonounsaturatedFat(servingDetails.monounsaturated_fat);
        fatSecretCarbsServing.setIron(servingDetails.iron);
        fatSecretCarbsServing.setFlagDefaultServing(servingDetails.flag_default_serving);
        fatSecretCarbsServing.setMetricServingUnit(servingDetails.metric_serving_unit);
        fatSecretCarbsServing.setMetricServingAmount(servingDetails.metric_serving_amount);
        fatSecretCarbsServing.setMeasurementDescription(servingDetails.measurement_description);
        fatSecretCarbsServing.setCalcium(servingDetails.calcium);
        fatSecretCarbsServing.setCholesterol(servingDetails.cholesterol);
        fatSecretCarbsServing.setFiber(servingDetails.fiber);
        fatSecretCarbsServing.setProtein(servingDetails.protein);
        fatSecretCarbsServing.setFat(servingDetails.fat);
        fatSecretCarbsServing.setNumberOfUnits(servingDetails.number_of_units);
        fatSecretCarbsServing.setServingDescription(servingDetails.serving_description);
        fatSecretCarbsServing.setCalories(servingDetails.calories);
    }

    /**
     * Copies id, step, label and bounds, then only the carbohydrate nutrition entry into new
     * NutritionValues and Carbohydrate objects, so the item's nested serving objects are separate
     * from the entity's. The entity's nutritionValues and its carbohydrate must be non-null.
     */
    private static void fillServingFromServingDetails(CustomCarbsItem.ServingDetails servingDetailsNew, ServingDetailsEntity servingDetails) {
        servingDetailsNew.serving_id = servingDetails.serving_id;
        servingDetailsNew.step = servingDetails.step;
        servingDetailsNew.label = servingDetails.label;
        servingDetailsNew.lower = servingDetails.lower;
        servingDetailsNew.upper = servingDetails.upper;

        ServingDetailsEntity.Carbohydrate carbohydrateOld = servingDetails.nutritionValues.carbohydrate;
        servingDetailsNew.nutritionValues = new CustomCarbsItem.ServingDetails.NutritionValues();
        servingDetailsNew.nutritionValues.carbohydrate = new CustomCarbsItem.ServingDetails.Carbohydrate();
        servingDetailsNew.nutritionValues.carbohydrate.kServingNutritionValueUnitNameKey = carbohydrateOld.kServingNutritionValueUnitNameKey;
        servingDetailsNew.nutritionValues.carbohydrate.kServingNutritionValueDisplayNameKey = carbohydrateOld.kServingNutritionValueDisplayNameKey;
        servingDetailsNew.nutritionValues.carbohydrate.kServingNutritionValueDatabaseNameKey = carbohydrateOld.kServingNutritionValueDatabaseNameKey;
        servingDetailsNew.nutritionValues.carbohydrate.kServingNutritionValueAmountPerServingUnitKey = carbohydrateOld.kServingNutritionValueAmountPerServingUnitKey;
    }

    /**
     * Reverse copy: despite the parameter names, servingDetailsNew is the item's source and
     * servingDetails the entity target. Only the carbohydrate entry is written, into new objects
     * that replace any nutritionValues the entity had.
     */
    private static void fillServingDetailsFromServing(CustomCarbsItem.ServingDetails servingDetailsNew, ServingDetailsEntity servingDetails) {
        servingDetails.serving_id = servingDetailsNew.serving_id;
        servingDetails.step = servingDetailsNew.step;
        servingDetails.label = servingDetailsNew.label;
        servingDetails.lower = servingDetailsNew.lower;
        servingDetails.upper = servingDetailsNew.upper;

        ServingDetailsEntity.NutritionValues nutritionValues = new ServingDetailsEntity.NutritionValues();
        nutritionValues.carbohydrate = new ServingDetailsEntity.Carbohydrate();
        nutritionValues.carbohydrate.kServingNutritionValueUnitNameKey = servingDetailsNew.nutritionValues.carbohydrate.kServingNutritionValueUnitNameKey;
        nutritionValues.carbohydrate.kServingNutritionValueDisplayNameKey = servingDetailsNew.nutritionValues.carbohydrate.kServingNutritionValueDisplayNameKey;
        nutritionValues.carbohydrate.kServingNutritionValueDatabaseNameKey = servingDetailsNew.nutritionValues.carbohydrate.kServingNutritionValueDatabaseNameKey;
        nutritionValues.carbohydrate.kServingNutritionValueAmountPerServingUnitKey = servingDetailsNew.nutritionValues.carbohydrate.kServingNutritionValueAmountPerServingUnitKey;
        servingDetails.nutritionValues = nutritionValues;
    }

}
