/*
 * Builds ValueObject instances for the app's quantities: blood glucose, carbs, weight, length,
 * volume, insulin units, calories, HbA1c and dates. Each object gets a conversion coefficient, a
 * formatter with bounds and a unit label. Most factories fill a raw HashMap keyed by the private
 * constants. They then hand it to valueObjectSIWithConfig or valueObjectUserWithConfig, picked by
 * a static-data setting such as "mmoll"/"mgdl" or "metric"/"imperial". That setting comes from a
 * DarioEventStaticDataChange, often fetched through DBAdapter.getStaticData. The carbs factory can
 * also write a derived "units" field back into the carbs settings on a background task, guarded by
 * a shared static flag.
 */
package com.cynevia.darioandroid.BL.ValueObject3version;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.fragments.entry.utils.ServingUnitInfo;
import com.cynevia.darioandroid.fragments.entry.utils.ServingUnitsHelper;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.PeriodUtils;
import com.cynevia.darioandroid.utils.PreferencesUtils;

import java.math.RoundingMode;
import java.util.HashMap;

public class ValueFactory{

    /**
     * Keys of the per-call config map. The SI builder reads the *_SI keys. The user builder reads
     * the user coefficient, precision and name, plus both SI coefficient and SI bounds. MIN_SI and
     * MAX_SI are therefore shared by both unit systems.
     */
    private static final String CONVERTION_COEFICIENT_SI = "ConvertionCoeficientSI";
    private static final String PRECISION_SI = "PrecisionSI";
    private static final String MIN_SI = "MinSI";
    private static final String MAX_SI = "MaxSI";
    private static final String NAME_SI = "NameSI";
    private static final String CONVERTION_COEFICIENT_USER = "ConvertionCoeficientUser";
    private static final String PRECISION_USER = "PrecisionUser";
    private static final String NAME_USER = "NameUser";

    private static final String STEP_SI = "StepSI";
    private static final String STEP_USER = "StepUser";

    /**
     * GLUCOSE_VALUE_MAX and GLUCOSE_VALUE_MIN are used as SI bounds for glucose. Scaled by the
     * user coefficient 18 used below, they become 600.12 and 9.9.
     */
    public static final float GLUCOSE_VALUE_MAX = 33.34f; // 600 mg/dL
    public static final float GLUCOSE_VALUE_MIN = 0.55f; // 10 mg/dL
    public static final float CARBS_VOLUME_VALUE_MAX = 2000f; // ml
    public static final float CARBS_WEIGHT_VALUE_MAX = 1000f; // g
    public static final double CARBS_VOLUME_VALUE_ML_CONVERSION_COEFFICIENT = 1000.0; // convert liter into ml
    public static final double CARBS_WEIGHT_VALUE_CONVERSION_COEFFICIENT = 15.4323584;
    public static final double CARBS_VOLUME_VALUE_FL_OZ_CONVERSION_COEFFICIENT = 33.8140227; // convert liter into fl oz

    /**
     * Set when saveProperty starts a background write and cleared in that task's onPostExecute.
     * While it is true, further carbs lookups add the derived "units" field only in memory and do
     * not start another write.
     */
    private static boolean isSavingProperty = false;

    /**
     * Builds an object in SI presentation. The coefficient, the fraction digits and the min/max
     * bounds come straight from the SI keys, without rescaling. PRECISION_SI, MIN_SI and MAX_SI
     * must be present, because they are unboxed with intValue/floatValue. The values may be
     * Integer, Float or Double, since each is only read as a Number.
     */
    public static ValueObject valueObjectSIWithConfig(HashMap<String, Object> itemValueConfigSI, Number initialValue) {
        Number convertionCoefficient = (Number) itemValueConfigSI.get(CONVERTION_COEFICIENT_SI);

        // Both builders configure the formatter the same way: half-up rounding and at least one
        // integer digit, so a value such as 0.5 keeps its leading zero.
        DarioDecimalFormatter numberFormatter = new DarioDecimalFormatter();
        numberFormatter.setRoundingMode(RoundingMode.HALF_UP);
        numberFormatter.setMinimumIntegerDigits(1);

        Number precision = (Number) itemValueConfigSI.get(PRECISION_SI);
        numberFormatter.setMaximumFractionDigits(precision.intValue());

        Number minimum = (Number) itemValueConfigSI.get(MIN_SI);
        numberFormatter.setMinimum(minimum.floatValue());

        Number maximum = (Number) itemValueConfigSI.get(MAX_SI);
        numberFormatter.setMaximum(maximum.floatValue());

        String unitSiName = (String) itemValueConfigSI.get(NAME_SI);

        ValueObject valueObjectSI = new ValueObject(convertionCoefficient);
        valueObjectSI.setValueInSystemUnits(initialValue);
        valueObjectSI.setNumberFormatterForUserUnits(numberFormatter);
        valueObjectSI.setLabelForUserUnits(unitSiName);

        return valueObjectSI;
    }

    /**
     * Builds an object in user presentation. It uses the user coefficient, precision and label,
     * but the bounds are still given in the config as SI-scaled values. Each bound is therefore
     * divided by the SI coefficient and multiplied by the user coefficient. Example from the
     * weight factory: MIN_SI 10 and MAX_SI 350, with coefficients 1 and 2.20462262, give about
     * 22.05 and 771.6.
     */
    public static ValueObject valueObjectUserWithConfig(HashMap<String, Object> itemValueConfigSI, Number initialValue) {
        Number convertionCoefficientSI = (Number) itemValueConfigSI.get(CONVERTION_COEFICIENT_SI);
        Number convertionCoefficientUser = (Number) itemValueConfigSI.get(CONVERTION_COEFICIENT_USER);

        DarioDecimalFormatter numberFormatter = new DarioDecimalFormatter();
        numberFormatter.setRoundingMode(RoundingMode.HALF_UP);
        numberFormatter.setMinimumIntegerDigits(1);

        Number precision = (Number) itemValueConfigSI.get(PRECISION_USER);
        Number minimum = (Number) itemValueConfigSI.get(MIN_SI);
        Number maximum = (Number) itemValueConfigSI.get(MAX_SI);
        String unitUserName = (String) itemValueConfigSI.get(NAME_USER);

        numberFormatter.setMaximumFractionDigits(precision.intValue());
        // The division runs before the multiplication on floats. For carbs with MAX_SI 10000, SI
        // coefficient 1000 and user coefficient 35.2739619, this gives 10 and then about 352.74.
        numberFormatter.setMinimum(minimum.floatValue() / convertionCoefficientSI.floatValue() * convertionCoefficientUser.floatValue());
        numberFormatter.setMaximum(maximum.floatValue() / convertionCoefficientSI.floatValue() * convertionCoefficientUser.floatValue());

        // Only the user coefficient reaches the object. The initial value is still handed over as
        // a system-unit value, so callers always pass system units to either builder.
        ValueObject valueObjectUser = new ValueObject(convertionCoefficientUser);
        valueObjectUser.setValueInSystemUnits(initialValue);
        valueObjectUser.setNumberFormatterForUserUnits(numberFormatter);
        valueObjectUser.setLabelForUserUnits(unitUserName);

        return valueObjectUser;
    }

    /**
     * Makes a new object with a different initial value. It reuses the prototype's coefficient,
     * formatter and label as returned by its getters. A null prototype yields null instead of an
     * exception.
     */
    public static ValueObject valueObjectFromObject(ValueObject prototypeValueObject, Number initialValue) {
        if (prototypeValueObject == null) {
            return null;
        }

        Number convertionCoefficient = prototypeValueObject.getConvertionCoefficient();
        ValueObject newValueObject = new ValueObject(convertionCoefficient);
        newValueObject.setValueInSystemUnits(initialValue);
        newValueObject.setNumberFormatterForUserUnits(prototypeValueObject.getNumberFormatterForUserUnits());
        newValueObject.setLabelForUserUnits(prototypeValueObject.getLabelForUserUnits());

        return newValueObject;
    }


    /**
     * Reads the glucose unit setting stored under "sglu" and delegates to the event-based
     * overload. A null adapter is logged and yields null.
     */
    public static ValueObject newObjectForBGLevelWithInitialSIValue(DarioResources res, DBAdapter databaseAdapter, Number initialValue) {
        if (databaseAdapter == null) {
            DarioUtils.log("DBAdapter is null");
            return null;
        }

        DarioEventStaticDataChange staticDataChangeEvent = databaseAdapter.getStaticData("sglu");
        return newObjectForBGLevelWithInitialSIValue(res, staticDataChangeEvent, initialValue);
    }

    /**
     * Glucose level object with bounds from GLUCOSE_VALUE_MIN to GLUCOSE_VALUE_MAX. "mmoll"
     * selects the SI builder with one decimal; "mgdl" selects the user builder with coefficient 18
     * and whole numbers, giving bounds of 9.9 to 600.12. The event's value must be non-null, since
     * equals is called on it. Any other string leaves the result null.
     */
    public static ValueObject newObjectForBGLevelWithInitialSIValue(DarioResources res, DarioEventStaticDataChange staticDataChangeEvent, Number initialValue) {
        ValueObject valueObject = null;
        if (staticDataChangeEvent == null) {
            DarioUtils.log("Error: StaticDataChangeEvent can't be null here!");
            return null;
        }

        HashMap itemValueConfig = new HashMap();
        itemValueConfig.put(CONVERTION_COEFICIENT_SI, 1);
        itemValueConfig.put(CONVERTION_COEFICIENT_USER, 18);

        itemValueConfig.put(PRECISION_SI, 1);
        itemValueConfig.put(PRECISION_USER, 0);

        itemValueConfig.put(MIN_SI, GLUCOSE_VALUE_MIN);
        itemValueConfig.put(MAX_SI, GLUCOSE_VALUE_MAX);

        itemValueConfig.put(NAME_SI, res.getString("VFmmolLTypeTitleLabel"));
        itemValueConfig.put(NAME_USER, res.getString("VFmgdLTypeTitleLabel"));

        Object value = staticDataChangeEvent.getValue();
        if (value.equals("mmoll")) {
            valueObject = valueObjectSIWithConfig(itemValueConfig, initialValue);
        } else if (value.equals("mgdl")) {
            valueObject = valueObjectUserWithConfig(itemValueConfig, initialValue);
        }

        return valueObject;
    }

    /**
     * Variant for statistics. Both coefficients are 1, so the branch chosen changes only the label
     * and precision, never the number. Bounds are 0 to 100 in either case.
     */
    public static ValueObject newObjectForBGLevelWithInitialSIValueForStatistics(DarioResources res, DarioEventStaticDataChange staticDataChangeEvent, Number initialValue) {
        ValueObject valueObject = null;
        if (staticDataChangeEvent == null) {
            DarioUtils.log("Error: StaticDataChangeEvent can't be null here!");
            return null;
        }

        HashMap itemValueConfig = new HashMap();
        itemValueConfig.put(CONVERTION_COEFICIENT_SI, 1);
        itemValueConfig.put(CONVERTION_COEFICIENT_USER, 1);

        itemValueConfig.put(PRECISION_SI, 0);
        itemValueConfig.put(PRECISION_USER, 0);

        itemValueConfig.put(MIN_SI, 0);
        itemValueConfig.put(MAX_SI, 100);

        itemValueConfig.put(NAME_SI, res.getString("VFmmolLTypeTitleLabel"));
        itemValueConfig.put(NAME_USER, res.getString("VFmgdLTypeTitleLabel"));

        Object value = staticDataChangeEvent.getValue();
        // The mmol/L branch overrides the default precision of 0 before building, so that case
        // shows one decimal while mg/dL stays whole.
        if (value.equals("mmoll")) {
            itemValueConfig.put(PRECISION_SI, 1);
            itemValueConfig.put(PRECISION_USER, 1);
            valueObject = valueObjectSIWithConfig(itemValueConfig, initialValue);
        } else if (value.equals("mgdl")) {
            valueObject = valueObjectUserWithConfig(itemValueConfig, initialValue);
        }

        return valueObject;
    }

    /**
     * Target-range object. With coefficient 18, the SI bounds 3.9 to 11.1 become 70.2 to 199.8 in
     * the "mgdl" branch.
     */
    public static ValueObject newObjectForBGLevelRangeWithInitialSIValue(DarioResources res, DarioEventStaticDataChange staticDataChangeEvent, Number initialValue) {
        ValueObject valueObject = null;
        if (staticDataChangeEvent == null) {
            DarioUtils.log("Error: StaticDataChangeEvent can't be null here!");
            return null;
        }

        HashMap itemValueConfig = new HashMap();
        itemValueConfig.put(CONVERTION_COEFICIENT_SI, 1);
        itemValueConfig.put(CONVERTION_COEFICIENT_USER, 18);

        itemValueConfig.put(PRECISION_SI, 1);
        itemValueConfig.put(PRECISION_USER, 0);

        itemValueConfig.put(MIN_SI, 3.9f);
        itemValueConfig.put(MAX_SI, 11.1f);

        itemValueConfig.put(NAME_SI, res.getString("VFmmolLTypeTitleLabel"));
        itemValueConfig.put(NAME_USER, res.getString("VFmgdLTypeTitleLabel"));

        Object value = staticDataChangeEvent.getValue();
        if (value.equals("mmoll")) {
            valueObject = valueObjectSIWithConfig(itemValueConfig, initialValue);
        } else if (value.equals("mgdl")) {
            valueObject = valueObjectUserWithConfig(itemValueConfig, initialValue);
        }

        return valueObject;
    }

    /**
     * Correction-factor object using the same glucose coefficients. The SI bounds 0.2777777 and
     * 33.333332 scale by 18 to about 5.0 and 600.0 in the "mgdl" branch.
     */
    public static ValueObject newObjectForCorrectionFactor(DarioResources res, DarioEventStaticDataChange staticDataChangeEvent, Number initialValue) {
        ValueObject valueObject = null;
        if (staticDataChangeEvent == null) {
            DarioUtils.log("Error: StaticDataChangeEvent can't be null here!");
            return null;
        }

        HashMap itemValueConfig = new HashMap();
        itemValueConfig.put(CONVERTION_COEFICIENT_SI, 1);
        itemValueConfig.put(CONVERTION_COEFICIENT_USER, 18);

        itemValueConfig.put(PRECISION_SI, 1);
        itemValueConfig.put(PRECISION_USER, 0);

        itemValueConfig.put(MIN_SI, 0.2777777f);
        itemValueConfig.put(MAX_SI, 33.333332f);

        itemValueConfig.put(NAME_SI, res.getString("VFmmolLTypeTitleLabel"));
        itemValueConfig.put(NAME_USER, res.getString("VFmgdLTypeTitleLabel"));

        Object value = staticDataChangeEvent.getValue();
        if (value.equals("mmoll")) {
            valueObject = valueObjectSIWithConfig(itemValueConfig, initialValue);
        } else if (value.equals("mgdl")) {
            valueObject = valueObjectUserWithConfig(itemValueConfig, initialValue);
        }

        return valueObject;
    }

    /**
     * Fetches two settings: the carbs settings JSON under "scun" and the general unit system under
     * "sunt". The second is only consulted when the carbs JSON has no "units" field.
     */
    public static ValueObject newObjectForCarbsWithInitialSIValue(DarioResources res, DBAdapter databaseAdapter, Number initialSIValue) {

        if (databaseAdapter == null) {
            DarioUtils.log("DBAdapter is null");
            return null;
        }

        DarioEventStaticDataChange uiParameters = databaseAdapter.getStaticData("scun");

        DarioEventStaticDataChange units = databaseAdapter.getStaticData("sunt");

        return newObjectForCarbsWithInitialSIValue(res, uiParameters, units, initialSIValue);
    }

    /**
     * Same as the _saveIfNecessary variant, with saving enabled.
     */
    public static ValueObject newObjectForCarbsWithInitialSIValue(DarioResources res, DarioEventStaticDataChange staticDataChangeEvent, DarioEventStaticDataChange unitsStaticDataChangeEvent, Number initialValue) {
        return newObjectForCarbsWithInitialSIValue_saveIfNecessary(res, staticDataChangeEvent, unitsStaticDataChangeEvent, initialValue, true);
    }

    /**
     * Carbs object. The "scun" value is parsed as JSON, which must be an object because it is cast
     * to JsonObject. Its "units" field picks SI ("metric") or user ("imperial") presentation. Its
     * "value" field, when it is "exchanges", switches the quantity to exchanges instead of weight.
     * With save false, a derived "units" field is only added in memory.
     */
    public static ValueObject newObjectForCarbsWithInitialSIValue_saveIfNecessary(DarioResources res, DarioEventStaticDataChange staticDataChangeEvent, DarioEventStaticDataChange unitsStaticDataChangeEvent, Number initialValue, boolean save) {
        ValueObject valueObject = null;
        if (staticDataChangeEvent == null) {
            DarioUtils.log("Error: StaticDataChangeEvent can't be null here!");
            return null;
        }

        Object uiParametersObject = staticDataChangeEvent.getValue();
        if (uiParametersObject == null) {
            DarioUtils.log("Error: StaticDataChangeEvent value can't be null here!");
            return null;
        }
        JsonObject uiParameters = (JsonObject) new JsonParser().parse(uiParametersObject.toString());
        String units = null;

        JsonElement unitsElement = uiParameters.get("units");
        if (unitsElement == null) {
            // The general setting is needed only when the carbs JSON lacks "units". Any value
            // other than "imperial", including null, is treated as "metric".
            if (unitsStaticDataChangeEvent == null) {
                DarioUtils.log("Error: StaticDataChangeEvent can't be null here!");
                return null;
            }

            // fall back to the general units setting and persist it into the carbs config
            String value = "imperial".equals(unitsStaticDataChangeEvent.getValue()) ? "imperial" : "metric";
            uiParameters.addProperty("units", value);
            units = value;
            // The derived field is persisted only when the caller allows it and no earlier save is
            // still running. Otherwise the change stays in this parsed copy alone, and the next
            // call derives it again.
            if (!isSavingProperty && save) {
                saveProperty(staticDataChangeEvent, uiParameters);
            }
        } else {
            units = unitsElement.getAsString();
        }

        HashMap itemValueConfig = new HashMap();

        final String VALUE_CARBS = "value";
        final String VALUE_CARBS_EXCHANGES_KEY = "exchanges";
        JsonElement carbsValueElement = uiParameters.get(VALUE_CARBS);
        boolean isExchangesConfig = false;
        // Exchanges mode applies only when "value" is present and equals "exchanges". A missing
        // field or any other string keeps gram/ounce mode.
        if ((carbsValueElement != null) && (VALUE_CARBS_EXCHANGES_KEY.equals(carbsValueElement.getAsString()))) {
            isExchangesConfig = true;
        }

        if (isExchangesConfig) {
            final String EXCHANGES_VALUE = "exchanges_value";

            // "exchanges_value" must exist when exchanges mode is on. One exchange is
            // 1/exchanges_value of a system unit. For example, 12 gives about 0.0833, and 0 gives
            // an infinite step.
            Number exchangesValue = uiParameters.get(EXCHANGES_VALUE).getAsNumber();
            double perOneExchangeStep = 1.0 / exchangesValue.doubleValue();
            String exchangesName = res.getString("VFexcTypeTitleLabel");

            itemValueConfig.put(CONVERTION_COEFICIENT_SI, perOneExchangeStep);
            itemValueConfig.put(CONVERTION_COEFICIENT_USER, perOneExchangeStep);

            // Both coefficients equal the step, so the user builder's bound conversion (step /
            // step * step) leaves the maximum equal to the step in either branch.
            itemValueConfig.put(MAX_SI, new Double(perOneExchangeStep));

            itemValueConfig.put(NAME_SI, exchangesName);
            itemValueConfig.put(NAME_USER, exchangesName);

        } else {

            // Weight mode: SI coefficient 1000, user coefficient 35.2739619 and SI maximum 10000.
            // In imperial presentation the maximum therefore becomes about 352.74.
            itemValueConfig.put(CONVERTION_COEFICIENT_SI, new Integer(1000));
            itemValueConfig.put(CONVERTION_COEFICIENT_USER, 35.2739619);

            itemValueConfig.put(MAX_SI, 10000);
            itemValueConfig.put(NAME_SI, res.getString("VFgrTypeTitleLabel"));
            itemValueConfig.put(NAME_USER, res.getString("VFozTypeTitleLabel"));
        }

        // These keys are set after the branch, so both exchanges and weight modes get SI precision
        // 0, user precision 1 and minimum 0.
        itemValueConfig.put(PRECISION_SI, new Integer(0));
        itemValueConfig.put(PRECISION_USER, new Integer(1));

        itemValueConfig.put(MIN_SI, new Integer(0));

        // A "units" string that is neither "metric" nor "imperial" leaves the result null.
        if ("metric".equals(units)) {
            valueObject = valueObjectSIWithConfig(itemValueConfig, initialValue);
        } else if ("imperial".equals(units)) {
            valueObject = valueObjectUserWithConfig(itemValueConfig, initialValue);
        }

        return valueObject;
    }

    /**
     * Writes the updated JSON into the event object at once. A background task then stores it.
     * Null arguments are ignored without touching the flag.
     */
    private static void saveProperty(DarioEventStaticDataChange p, JsonObject value) {
        if ((p == null) || (value == null)) {
            return;
        }
        // The string is set on the caller's event object before the task starts, so that event
        // already holds the new JSON. The task then stores that same object.
        p.setValue(value.toString());
        isSavingProperty = true;
        // Runs on the thread-pool executor, so the database write does not block the caller.
        new AsyncTask<DarioEventStaticDataChange, Void, Void>() {
            @Override
            protected Void doInBackground(DarioEventStaticDataChange... darioEventStaticDataChanges) {
                try {
                    Context context = Dario.getInstance().getApplicationContext();
                    // A shared preference keyed by the property ID is marked "set" before the
                    // static data itself is written through the DBAdapter singleton.
                    PreferencesUtils.setSharedPreference(context, darioEventStaticDataChanges[0].getPropertyID(), "set");
                    DBAdapter.getInstance(context).setStaticData(darioEventStaticDataChanges[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread once the background work ends, allowing the next save.
                isSavingProperty = false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
    }

    /**
     * Weight object. "metric" uses coefficient 1 with bounds 10 to 350. "imperial" uses
     * 2.20462262, which gives about 22.05 to 771.6. Both show one decimal. Any other setting
     * value, or null, yields null.
     */
    public static ValueObject newObjectForWeightWithInitialSIValue(DarioResources res, DarioEventStaticDataChange staticDataChangeEvent, Number initialValue) {
        ValueObject valueObject = null;
        if (staticDataChangeEvent == null) {
            DarioUtils.log("Error: StaticDataChangeEvent can't be null here!");
            return null;
        }

        HashMap itemValueConfig = new HashMap();
        itemValueConfig.put(CONVERTION_COEFICIENT_SI, new Integer(1));
        itemValueConfig.put(CONVERTION_COEFICIENT_USER, new Double(2.20462262));

        itemValueConfig.put(PRECISION_SI, new Integer(1));
        itemValueConfig.put(PRECISION_USER, new Integer(1));

        itemValueConfig.put(STEP_SI, new Float(0.5));
        itemValueConfig.put(STEP_USER, new Float(0.1));

        itemValueConfig.put(MIN_SI, new Integer(10));
        itemValueConfig.put(MAX_SI, new Integer(350));

        itemValueConfig.put(NAME_SI, res.getString("VFkgTypeTitleLabel"));
        itemValueConfig.put(NAME_USER, res.getString("VFlbTypeTitleLabel"));

        Object value = staticDataChangeEvent.getValue();
        if ("metric".equals(value)) {
            valueObject = valueObjectSIWithConfig(itemValueConfig, initialValue);
        } else if ("imperial".equals(value)) {
            valueObject = valueObjectUserWithConfig(itemValueConfig, initialValue);
        }

        return valueObject;
    }

    /**
     * Average glucose object read from "sglu". A null adapter is logged. A missing setting returns
     * null without logging.
     */
    public static ValueObject newObjectForAverageMeasurementValueWithInitialSIValue(DarioResources res, DBAdapter dbAdapter, Number initialValue) {
        ValueObject valueObject = null;
        if (dbAdapter == null) {
            DarioUtils.log("Error: DBAdapter can't be null here!");
            return null;
        }

        DarioEventStaticDataChange staticDataChangeEvent = dbAdapter.getStaticData("sglu");
        if (staticDataChangeEvent == null) {
            return null;
        }

        HashMap itemValueConfig = new HashMap();
        itemValueConfig.put(CONVERTION_COEFICIENT_SI, new Integer(1));
        itemValueConfig.put(CONVERTION_COEFICIENT_USER, new Integer(18));

        itemValueConfig.put(PRECISION_SI, new Integer(1));
        itemValueConfig.put(PRECISION_USER, new Integer(0));

        // The minimum here is 0, not GLUCOSE_VALUE_MIN, so averages down to zero stay in range.
        // The mg/dL bounds become 0 to 600.12.
        itemValueConfig.put(MIN_SI, new Integer(0));
        itemValueConfig.put(MAX_SI, GLUCOSE_VALUE_MAX);

        itemValueConfig.put(NAME_SI, res.getString("VFmmolLTypeTitleLabel"));
        itemValueConfig.put(NAME_USER, res.getString("VFmgdLTypeTitleLabel"));

        Object value = staticDataChangeEvent.getValue();
        if ("mmoll".equals(value)) {
            valueObject = valueObjectSIWithConfig(itemValueConfig, initialValue);
        } else if ("mgdl".equals(value)) {
            valueObject = valueObjectUserWithConfig(itemValueConfig, initialValue);
        }
        return valueObject;
    }


    /**
     * Insulin units object, always in SI presentation with coefficient 1 and one decimal.
     */
    public static ValueObject newObjectForUnitsWithInitialSIValue(DarioResources res, Number initialSIValue) {
        HashMap itemValueConfig = new HashMap();
        itemValueConfig.put(CONVERTION_COEFICIENT_SI, 1);
        itemValueConfig.put(CONVERTION_COEFICIENT_USER, 1);

        itemValueConfig.put(PRECISION_SI, 1);
        itemValueConfig.put(PRECISION_USER, 1);

        itemValueConfig.put(MIN_SI, 0);

        String maxValueSetting = res.getDefaultValue("maxInsulinLimit");
        // The maximum comes from the "maxInsulinLimit" default resource when one exists, otherwise
        // 33.34. A non-numeric string makes Float.parseFloat throw NumberFormatException.
        itemValueConfig.put(MAX_SI, maxValueSetting != null ? Float.parseFloat(maxValueSetting) : 33.34f);

        itemValueConfig.put(NAME_SI, res.getString("VFUnitsTypeTitleLabel"));
        itemValueConfig.put(NAME_USER, res.getString("VFUnitsTypeTitleLabel"));

        return valueObjectSIWithConfig(itemValueConfig, initialSIValue);
    }

    /**
     * Calories object, always in SI presentation: whole numbers from 0 to 3000.
     */
    public static ValueObject newObjectForCaloriesWithInitialSIValue(DarioResources res, Number initialSIValue) {
        HashMap itemValueConfig = new HashMap();
        itemValueConfig.put(CONVERTION_COEFICIENT_SI, 1);
        itemValueConfig.put(CONVERTION_COEFICIENT_USER, 1);

        itemValueConfig.put(PRECISION_SI, 0);
        itemValueConfig.put(PRECISION_USER, 0);

        itemValueConfig.put(MIN_SI, 0);
        itemValueConfig.put(MAX_SI, 3000);

        itemValueConfig.put(NAME_SI, res.getString("FECaloriesKcalTitleText"));
        itemValueConfig.put(NAME_USER, res.getString("FECaloriesKcalTitleText"));

        return valueObjectSIWithConfig(itemValueConfig, initialSIValue);
    }


    /* same as newObjectForBGLevelWithInitialSIValue(DarioResources res, DBAdapter databaseAdapter, Number initialValue) */
    public static ValueObject newObjectForGlucoseMeasurementResult(DarioResources res, DBAdapter databaseAdapter, Number initialValue) {
        if (databaseAdapter == null) {
            DarioUtils.log("DBAdapter is null");
            return null;
        }

        DarioEventStaticDataChange staticDataChangeEvent = databaseAdapter.getStaticData("sglu");
        return newObjectForBGLevelWithInitialSIValue(res, staticDataChangeEvent, initialValue);
    }


    /**
     * Height object. The setting value must be non-null, since equals is called on it. "metric"
     * gives a single centimetre object. "imperial" gives a DoubleValueObject with a feet part and
     * an inch part. Any other value yields null.
     */
    public static ValueObject newObjectForLengthsWithInitialSIValue(DarioResources res, DarioEventStaticDataChange staticDataChangeEvent, Number initialValue) {
        ValueObject valueObject = null;
        if (staticDataChangeEvent == null) {
            DarioUtils.log("Error: StaticDataChangeEvent can't be null here!");
            return null;
        }

        Object value = staticDataChangeEvent.getValue();
        if (value.equals("metric")) {
            HashMap itemValueConfig = new HashMap();

            itemValueConfig.put(CONVERTION_COEFICIENT_SI, new Integer(100)); // DEFAULT VALUE IN METERS!!!

            itemValueConfig.put(PRECISION_SI, new Integer(0));

            // The SI builder uses these bounds unscaled, so they are in the coefficient-100 scale.
            // 50 to 250 matches 0.5 to 2.5 before scaling.
            itemValueConfig.put(MIN_SI, new Integer(50)); // cm
            itemValueConfig.put(MAX_SI, new Integer(250)); // cm

            itemValueConfig.put(NAME_SI, res.getString("VFcmTypeTitleLabel"));

            valueObject = valueObjectSIWithConfig(itemValueConfig, initialValue);

        } else if (value.equals("imperial")) {

            // ft/in

            DoubleValueObject doubleValueObject = new DoubleValueObject();

            // Inch part: the user builder turns the bounds into 0 to 28 / 100 × 39.37, about
            // 11.02.
            HashMap itemValueConfigInches = new HashMap();
            itemValueConfigInches.put(CONVERTION_COEFICIENT_SI, new Integer(100)); // DEFAULT VALUE IN METERS!!!
            itemValueConfigInches.put(CONVERTION_COEFICIENT_USER, new Float(39.37f));
            itemValueConfigInches.put(PRECISION_USER, new Integer(0));

            itemValueConfigInches.put(MIN_SI, new Integer(0));
            itemValueConfigInches.put(MAX_SI, new Integer(28));

            itemValueConfigInches.put(NAME_USER, res.getString("VFinchTypeTitleLabel"));


            // Feet part: the bounds become 0 to 300 / 100 × 3.28, which is 9.84.
            HashMap itemValueConfigFeet = new HashMap();
            itemValueConfigFeet.put(CONVERTION_COEFICIENT_SI, new Integer(100)); // DEFAULT VALUE IN METERS!!!
            itemValueConfigFeet.put(CONVERTION_COEFICIENT_USER, new Float(3.28f));
            itemValueConfigFeet.put(PRECISION_USER, new Integer(0));

            itemValueConfigFeet.put(MIN_SI, new Integer(0));
            itemValueConfigFeet.put(MAX_SI, new Integer(300));

            itemValueConfigFeet.put(NAME_USER, res.getString("VFftTypeTitleLabel"));

            // The composite's own limits, 0.5 and 2.5, are the metric bounds 50 and 250 divided by
            // the coefficient 100.
            doubleValueObject.setMaxDoubleValue(2.5f);
            doubleValueObject.setMinDoubleValue(0.5f);

            // Both parts are created without a value. The initial value is set once on the
            // composite afterwards.
            doubleValueObject.setMainValue(valueObjectUserWithConfig(itemValueConfigFeet, null));
            doubleValueObject.setSecondaryValue(valueObjectUserWithConfig(itemValueConfigInches, null));

            doubleValueObject.setValueInSystemUnits(initialValue);

            valueObject = doubleValueObject;

        }

        return valueObject;
    }


    /**
     * Reads the general unit system under "sunt" and delegates. A null adapter is logged and
     * yields null.
     */
    public static ValueObject newObjectForCarbsInsulinRatioWithInitialSIValue(DarioResources res, DBAdapter databaseAdapter, Number initialValue) {
        if (databaseAdapter == null) {
            DarioUtils.log("DBAdapter is null");
            return null;
        }

        DarioEventStaticDataChange staticDataChangeEvent = databaseAdapter.getStaticData("sunt");
        return newObjectForCarbsInsulinRatioWithInitialSIValue(res, staticDataChangeEvent, initialValue);
    }

    /**
     * Carbs-to-insulin ratio object in grams or ounces. The setting value must be non-null for the
     * equals calls. The SI bounds 3 to 80 become about 0.106 to 2.822 in the imperial branch, from
     * 80 / 1000 × 35.2739619.
     */
    public static ValueObject newObjectForCarbsInsulinRatioWithInitialSIValue(DarioResources res, DarioEventStaticDataChange staticDataChangeEvent, Number initialValue) {
        ValueObject valueObject = null;
        if (staticDataChangeEvent == null) {
            DarioUtils.log("Error: StaticDataChangeEvent can't be null here!");
            return null;
        }

        HashMap itemValueConfig = new HashMap();
        itemValueConfig.put(CONVERTION_COEFICIENT_SI, new Integer(1000));
        itemValueConfig.put(CONVERTION_COEFICIENT_USER, new Double(35.2739619));

        itemValueConfig.put(PRECISION_SI, new Integer(0));
        itemValueConfig.put(PRECISION_USER, new Integer(1));

        itemValueConfig.put(MIN_SI, new Integer(3));
        itemValueConfig.put(MAX_SI, new Integer(80));

        itemValueConfig.put(NAME_SI, res.getString("VFgrTypeTitleLabel"));
        itemValueConfig.put(NAME_USER, res.getString("VFozTypeTitleLabel"));

        Object value = staticDataChangeEvent.getValue();
        if (value.equals("metric")) {
            valueObject = valueObjectSIWithConfig(itemValueConfig, initialValue);
        } else if (value.equals("imperial")) {
            valueObject = valueObjectUserWithConfig(itemValueConfig, initialValue);
        }

        return valueObject;
    }

    /**
     * Same config as the event-based overload. The caller decides the unit system directly, so
     * there is no null path and every call returns an object.
     */
    public static ValueObject newObjectForCarbsInsulinRatioWithInitialSIValue(DarioResources res, boolean isUnitsMetricOne, Number initialValue) {
        HashMap itemValueConfig = new HashMap();
        itemValueConfig.put(CONVERTION_COEFICIENT_SI, new Integer(1000));
        itemValueConfig.put(CONVERTION_COEFICIENT_USER, new Double(35.2739619));

        itemValueConfig.put(PRECISION_SI, new Integer(0));
        itemValueConfig.put(PRECISION_USER, new Integer(1));

        itemValueConfig.put(MIN_SI, new Integer(3));
        itemValueConfig.put(MAX_SI, new Integer(80));

        itemValueConfig.put(NAME_SI, res.getString("VFgrTypeTitleLabel"));
        itemValueConfig.put(NAME_USER, res.getString("VFozTypeTitleLabel"));

        if (isUnitsMetricOne) {
            return valueObjectSIWithConfig(itemValueConfig, initialValue);
        }

        return valueObjectUserWithConfig(itemValueConfig, initialValue);
    }

    /**
     * Date object with coefficient 1. A DarioDateFormatter built with the GMT time zone from
     * PeriodUtils takes the place of the decimal formatter, and the label is empty.
     */
    public static ValueObject newObjectForProfileDateWithInitialSIValue(Number initialValue) {

        DarioDateFormatter dateFormatter = new DarioDateFormatter(PeriodUtils.getGmtTimeZone());
        ValueObject newValueObject = new ValueObject(1);
        newValueObject.setValueInSystemUnits(initialValue);
        newValueObject.setNumberFormatterForUserUnits(dateFormatter);
        newValueObject.setLabelForUserUnits("");

        return newValueObject;
    }

    /**
     * Carbs-exchange object. It uses a float user coefficient and SI bounds 3 to 51. In the
     * imperial branch these become about 0.106 to 1.799.
     */
    public static ValueObject newObjectForCarbsExchangesWithInitialSIValue(DarioResources res, boolean isUnitsMetricOne, Number initialValue) {
        HashMap itemValueConfig = new HashMap();
        itemValueConfig.put(CONVERTION_COEFICIENT_SI, new Integer(1000));
        itemValueConfig.put(CONVERTION_COEFICIENT_USER, new Float(35.27396f));

        itemValueConfig.put(PRECISION_SI, new Integer(0));
        itemValueConfig.put(PRECISION_USER, new Integer(1));

        itemValueConfig.put(MIN_SI, new Float(3));
        itemValueConfig.put(MAX_SI, new Float(51));

        itemValueConfig.put(NAME_SI, res.getString("VFgrTypeTitleLabel"));
        itemValueConfig.put(NAME_USER, res.getString("VFozTypeTitleLabel"));

        if (isUnitsMetricOne) {
            return valueObjectSIWithConfig(itemValueConfig, initialValue);
        }
        return valueObjectUserWithConfig(itemValueConfig, initialValue);
    }

    /**
     * Burnt-calories object. Only SI keys are filled, which is all valueObjectSIWithConfig reads.
     * Whole numbers run from 0 to 5000.
     */
    public static ValueObject newObjectForBurntCalories(DarioResources res, Number initialValue) {
        HashMap itemValueConfig = new HashMap();
        itemValueConfig.put(CONVERTION_COEFICIENT_SI, 1);

        itemValueConfig.put(PRECISION_SI, new Integer(0));

        itemValueConfig.put(MIN_SI, new Float(0.0f));
        itemValueConfig.put(MAX_SI, new Float(5000.0f));

        itemValueConfig.put(NAME_SI, res.getString("FECaloriesKcalTitleText"));

        return valueObjectSIWithConfig(itemValueConfig, initialValue);
    }

    /**
     * Volume object. Construction is delegated to the ServingUnitInfo from
     * ServingUnitsHelper.getVolumeInfo, which receives the full SI and user config.
     */
    public static ValueObject newObjectForVolumeWithInitialSIValue(DarioResources res, Number initialSIValue) {
        HashMap itemValueConfig = new HashMap();
        itemValueConfig.put(CONVERTION_COEFICIENT_SI, 1000.0d); // convert liter into ml
        itemValueConfig.put(CONVERTION_COEFICIENT_USER, 33.8140227d);

        itemValueConfig.put(PRECISION_SI, 0);
        itemValueConfig.put(PRECISION_USER, 1);

        itemValueConfig.put(MIN_SI, 1);
        itemValueConfig.put(MAX_SI, CARBS_VOLUME_VALUE_MAX);

        itemValueConfig.put(NAME_SI, res.getString("VFmlTypeTitleLabel"));
        itemValueConfig.put(NAME_USER, res.getString("VFfl-ozTypeTitleLabel"));

        ServingUnitInfo info = ServingUnitsHelper.getVolumeInfo();
        ValueObject valueObject = info.createValueObject(itemValueConfig, initialSIValue);

        // The cast requires the created object's formatter to be a DarioDecimalFormatter. The
        // fraction digits are then overridden with the serving unit's fractional symbol count.
        DarioDecimalFormatter dF = (DarioDecimalFormatter) valueObject.getNumberFormatterForUserUnits();
        dF.setMaximumFractionDigits(info.getFractionalSymbolsCount());

        return valueObject;
    }

    /**
     * Weight object for servings. It fetches "scun" itself through the DBAdapter singleton, so
     * that setting and its value must exist. Exchanges mode is detected the same way as in the
     * carbs factory. Unit choice and construction are left to the ServingUnitInfo from
     * getWeightInfo.
     */
    public static ValueObject newObjectForWeightMilligrams(DarioResources res, Number initialSIValue) {
        HashMap itemValueConfig = new HashMap();
        DarioEventStaticDataChange scun = DBAdapter.getInstance(Dario.getInstance()).getStaticData("scun");
        Object uiParametersObject = scun.getValue();
        JsonObject uiParameters = (JsonObject) new JsonParser().parse(uiParametersObject.toString());
        String VALUE_CARBS = "value";
        String VALUE_CARBS_EXCHANGES_KEY = "exchanges";
        JsonElement carbsValueElement = uiParameters.get(VALUE_CARBS);
        boolean isExchangesConfig = false;
        if ((carbsValueElement != null) && (VALUE_CARBS_EXCHANGES_KEY.equals(carbsValueElement.getAsString()))) {
            isExchangesConfig = true;
        }
        if (isExchangesConfig) {
            final String EXCHANGES_VALUE = "exchanges_value";

            Number exchangesValue = uiParameters.get(EXCHANGES_VALUE).getAsNumber();
            double perOneExchangeStep = 1.0 / exchangesValue.doubleValue();
            String exchangesName = res.getString("VFexcTypeTitleLabel");

            itemValueConfig.put(CONVERTION_COEFICIENT_SI, perOneExchangeStep);
            itemValueConfig.put(CONVERTION_COEFICIENT_USER, perOneExchangeStep);

            itemValueConfig.put(MAX_SI, new Double(perOneExchangeStep));

            itemValueConfig.put(NAME_SI, exchangesName);
            itemValueConfig.put(NAME_USER, exchangesName);

        } else {
            itemValueConfig.put(CONVERTION_COEFICIENT_SI, 1000);
            itemValueConfig.put(CONVERTION_COEFICIENT_USER, 35.2739619);

            // The SI maximum here is 1000, against 10000 in the carbs factory. The minimum is set
            // to 1 below for both modes.
            itemValueConfig.put(MAX_SI, 1000);

            itemValueConfig.put(NAME_SI, res.getString("VFgrTypeTitleLabel"));
            itemValueConfig.put(NAME_USER, res.getString("VFozTypeTitleLabel"));
        }

        ServingUnitInfo info = ServingUnitsHelper.getWeightInfo();

        itemValueConfig.put(PRECISION_SI, 0);
        // User precision follows the serving unit's fractional symbol count instead of a fixed
        // digit count.
        itemValueConfig.put(PRECISION_USER, info.getFractionalSymbolsCount());

        itemValueConfig.put(MIN_SI, 1);

        ValueObject valueObject = info.createValueObject(itemValueConfig, initialSIValue);

        return valueObject;
    }

    /**
     * HbA1c object. A missing or JSON-null element gives a null value rather than an exception.
     * The formatter shows one decimal, bounded from 4 to 25, and the label comes from the shared
     * Dario resources.
     */
    public static ValueObject createHba1cValueObject(JsonElement unformattedHba1cElem) {

        Float hba1cValue = null;
        if (unformattedHba1cElem != null && !unformattedHba1cElem.isJsonNull()) {
            hba1cValue = unformattedHba1cElem.getAsFloat();
        }

        DarioResources res = Dario.getRes();
        DarioDecimalFormatter numberFormatter = new DarioDecimalFormatter();
        numberFormatter.setRoundingMode(RoundingMode.HALF_UP);
        numberFormatter.setMinimumIntegerDigits(1);
        numberFormatter.setMaximumFractionDigits(1);
        numberFormatter.setMinimum(4.0f);
        numberFormatter.setMaximum(25.0f);
        ValueObject hba1cValueObject = new ValueObject(1);
        hba1cValueObject.setValueInSystemUnits(hba1cValue);
        hba1cValueObject.setNumberFormatterForUserUnits(numberFormatter);
        hba1cValueObject.setLabelForUserUnits(res.getString("VFpercentTypeTitleLabel"));

        return hba1cValueObject;
    }

    /**
     * HbA1c date object. A missing or JSON-null element gives a null value, and any present
     * element is read as a number.
     */
    public static ValueObject createHba1cDateObject(JsonElement unformattedHba1cDateElem) {

        Number hba1cDate = null;
        if (unformattedHba1cDateElem != null && !unformattedHba1cDateElem.isJsonNull()) {
            hba1cDate = unformattedHba1cDateElem.getAsNumber();
        }
        // This formatter uses the no-argument constructor, unlike the profile-date factory, which
        // passes the GMT time zone explicitly.
        DarioDateFormatter dateFormatter = new DarioDateFormatter();
        ValueObject valueObject = new ValueObject(1);
        valueObject.setValueInSystemUnits(hba1cDate);
        valueObject.setNumberFormatterForUserUnits(dateFormatter);
        valueObject.setLabelForUserUnits("");

        return valueObject;
    }
}
