/*
 * Builds the profile checklist on a pool thread and returns it to a callback on the main thread.
 * doInBackground reads static data through DBAdapter and creates six entries, each pairing a
 * string key, a filled flag from one of the check methods and a fragment TAG. The callback is held
 * only weakly, so if nothing else keeps it alive, the start and finish notifications are dropped.
 * Callers run the task through start(), which uses the thread pool. The goals flag is sticky: once
 * found filled, it is saved to preferences and later runs skip the database check.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.profile.model;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.HypoContactPerson;
import com.cynevia.darioandroid.database.event.StaticDataChangeValueProvider;
import com.cynevia.darioandroid.fragments.goal.SetMyGoalsFragment;
import com.cynevia.darioandroid.fragments.measurement.MeasurementFragment;
import com.cynevia.darioandroid.fragments.membership.presenter.profile.tool.MembershipProfileStatusItemModel;
import com.cynevia.darioandroid.fragments.settings.RealTimeAlerts.RealTimeAlertsFragment;
import com.cynevia.darioandroid.fragments.settings.diabetes.DiabetesProfileFragment;
import com.cynevia.darioandroid.fragments.settings.profile.PersonalProfileFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MembershipProfileDataLoadTask extends AsyncTask<Void, Void, MembershipProfileData> {

    /**
     * A weak reference lets the callback be collected while the task runs; the provider, kept as a
     * field by its control, is the usual holder.
     */
    private WeakReference<Callback<MembershipProfileData>> callbackReference;

    public MembershipProfileDataLoadTask(Callback<MembershipProfileData> callback) {
        callbackReference = new WeakReference<>(callback);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground, so onStarted reaches the callback before
        // any loading begins.
        Callback<MembershipProfileData> callback = callbackReference.get();
        if (callback != null) {
            callback.onStarted();
        }
    }


    @Override
    protected MembershipProfileData doInBackground(Void... params) {
        // Capacity six matches the six entries below; the list keeps them in the order they are
        // added.
        final List<MembershipProfileStatusItemModel> itemModels = new ArrayList<>(6);
        final DBAdapter dbAdapter = DBAdapter.getInstance();
        itemModels.add(new MembershipProfileStatusItemModel("MMSetGoals", getGoalsState(dbAdapter), SetMyGoalsFragment.TAG));
        itemModels.add(new MembershipProfileStatusItemModel("MMSetHypoContact", getHypoContactState(dbAdapter), RealTimeAlertsFragment.TAG));
        // This entry and the goals entry both lead to SetMyGoalsFragment.
        itemModels.add(new MembershipProfileStatusItemModel("MMSetTargetWeight", getTargetWeightState(dbAdapter), SetMyGoalsFragment.TAG));
        itemModels.add(new MembershipProfileStatusItemModel("MMSetDiabetesProfile", getDiabetesProfileState(dbAdapter), DiabetesProfileFragment.TAG));
        itemModels.add(new MembershipProfileStatusItemModel("MMSetPersonalInformation", getPersonalInfoState(dbAdapter), PersonalProfileFragment.TAG));
        itemModels.add(new MembershipProfileStatusItemModel("MMTakeFirstMeasure", getMeasurementState(dbAdapter), MeasurementFragment.TAG));
        return new MembershipProfileData(itemModels);
    }

    @Override
    protected void onPostExecute(MembershipProfileData membershipProfileData) {
        // AsyncTask does not call onPostExecute for a task that was cancelled, so a cancelled load
        // never reaches onFinished.
        Callback<MembershipProfileData> callback = callbackReference.get();
        if (callback != null) {
            callback.onFinished(membershipProfileData);
        }
    }

    public AsyncTask<Void, Void, MembershipProfileData> start() {
        // Uses the parallel pool instead of the default serial executor, and returns the task so
        // the caller can cancel it.
        return executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    private boolean getGoalsState(DBAdapter dbAdapter) {
        // Once stored, the flag short-circuits the check, and nothing in this class resets it.
        if (Dario.getInstance().getPreferences().getMembershipProfileStatusGoalsFilled()) {
            return true;
        }
        // All seven values are fetched in one query; the || chain below stops at the first value
        // that differs from its default.
        final Map<String, DarioEventStaticDataChange> goalKeys = dbAdapter.getStaticData(new String[]{"agtr", "aftr", "aprr", "apor", "abtr", "fuga", "flga"});
        // goals count as set once any value differs from its default
        final boolean isGoalsSet = checkGoalRangesProperty(goalKeys.get("agtr"), "property_agtr") ||
                checkGoalRangesProperty(goalKeys.get("aftr"), "property_aftr") ||
                checkGoalRangesProperty(goalKeys.get("aprr"), "property_aprr") ||
                checkGoalRangesProperty(goalKeys.get("apor"), "property_apor") ||
                checkGoalRangesProperty(goalKeys.get("abtr"), "property_abtr") ||
                checkGoalAlertProperty(goalKeys.get("fuga"), "property_fuga", 22.2f) ||
                checkGoalAlertProperty(goalKeys.get("flga"), "property_flga", 3.34f);
        if (isGoalsSet) {
            Dario.getInstance().getPreferences().setMembershipProfileStatusGoalsFilled(true);
        }
        return isGoalsSet;
    }

    /**
     * For values the size of 3.34 or 22.2, neighbouring floats differ by far more than EPS, so in
     * practice any unequal value counts as different.
     */
    private static final float EPS = 0.00000001f;

    private boolean checkGoalAlertProperty(DarioEventStaticDataChange key, String propKey, float def) {
        // A missing or non-numeric value counts as not changed from the default.
        if (!(key.getValue() instanceof Number)) {
            return false;
        }
        final float val = ((Number) key.getValue()).floatValue();
        try {
            // The default from resources replaces the fallback argument; if it does not parse, the
            // fallback passed in (22.2 or 3.34) is used. Example: a stored value of 20 against a
            // default of 22.2 returns true.
            def = Float.parseFloat(Dario.getRes().getDefaultValue(propKey));
        } catch (NumberFormatException ignore) {
        }
        return Math.abs(val - def) > EPS;
    }

    private boolean checkGoalRangesProperty(DarioEventStaticDataChange key, String propKey) {
        // A range counts only if it is a JSON array with at least two elements; anything else
        // counts as not changed.
        if (!(key.getValue() instanceof JsonArray)) {
            return false;
        }
        final JsonArray range = (JsonArray) key.getValue();
        if (range.size() < 2 || range.get(0) == null || range.get(1) == null) {
            return false;
        }
        Gson gson = new Gson();
        float[] defaultRange;
        try {
            // The default is read as a JSON float array; a malformed default falls back to 4.44
            // and 6.66. Example: a stored [4.44, 7.0] differs in its second bound, so the result
            // is true.
            defaultRange = gson.fromJson(Dario.getRes().getDefaultValue(propKey), float[].class);
        } catch (JsonSyntaxException e) {
            defaultRange = new float[] { 4.44f, 6.66f };
        }
        return (Math.abs(range.get(0).getAsFloat() - defaultRange[0]) > EPS) ||
                (Math.abs(range.get(1).getAsFloat() - defaultRange[1]) > EPS);
    }

    private boolean getHypoContactState(DBAdapter dbAdapter) {
        final DarioEventStaticDataChange staticData = dbAdapter.getStaticData("ahcp");
        // The entry counts as filled only when "ahcp" exists and parses to at least one contact.
        if (staticData == null || staticData.getValue() == null) {
            return false;
        }
        List<HypoContactPerson> hypoContactPersonList = StaticDataChangeValueProvider.getHypoContactPersonList(staticData);
        return !(hypoContactPersonList == null || hypoContactPersonList.size() <= 0);
    }

    private boolean getTargetWeightState(DBAdapter dbAdapter) {
        final DarioEventStaticDataChange targetWeightKey = dbAdapter.getStaticData("fwtg");
        // Only a positive numeric target counts; zero, a negative number, a non-number or a
        // missing value counts as not filled.
        return targetWeightKey != null && targetWeightKey.getValue() instanceof Number
                && ((Number) targetWeightKey.getValue()).floatValue() > 0.0f;
    }

    private boolean getDiabetesProfileState(DBAdapter dbAdapter) {
        final DarioEventStaticDataChange diabTypeKey = dbAdapter.getStaticData("sdbt");
        // A missing type, "" or "other" counts as not filled; otherwise "idis" must also have a
        // non-null value.
        if (diabTypeKey == null || diabTypeKey.getValue() == null
                || "".equals(diabTypeKey.getValue()) || "other".equals(diabTypeKey.getValue())) {
            return false;
        }
        final DarioEventStaticDataChange insulyTypeKey = dbAdapter.getStaticData("idis");
        return insulyTypeKey != null && insulyTypeKey.getValue() != null;
    }

    private boolean getPersonalInfoState(DBAdapter dbAdapter) {
        // Both "sgnd" and "idob" must have non-null values.
        final DarioEventStaticDataChange genderKey = dbAdapter.getStaticData("sgnd");
        if (genderKey == null || genderKey.getValue() == null) {
            return false;
        }
        final DarioEventStaticDataChange birthDateKey = dbAdapter.getStaticData("idob");
        return birthDateKey != null && birthDateKey.getValue() != null;
    }

    private boolean getMeasurementState(DBAdapter dbAdapter) {
        // Counts as filled only if there is a measurement event taken with a dongle and it carries
        // a glucose value.
        final DarioEventGlucoseMeasurement lastMeasurementEventWithDongle = dbAdapter.getLastMeasurementEventWithDongle();
        return !(lastMeasurementEventWithDongle == null || lastMeasurementEventWithDongle.getGlucoseValue() == null);
    }
}
