/*
 * Keeps the remaining-strips membership item up to date. fetchData asks the REST API for strip
 * usage. done applies a valid response and saves it as JSON in preferences, or falls back to the
 * last saved JSON when the response is missing or invalid. applyStripUsageModel starts from
 * shipped minus used and, when a last measurement time exists, subtracts the dongle measurements
 * stored locally after it before calling setData. The callback and dataLoadTask fields are shared
 * by these steps, and clear() nulls and cancels them so late results are dropped.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.strips;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.fragments.membership.presenter.IMembershipItem;
import com.cynevia.darioandroid.fragments.membership.presenter.MembershipBaseControl;
import com.cynevia.darioandroid.fragments.membership.state.ItemState;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.rest.RestApiUser;
import com.cynevia.darioandroid.rest.model.StripUsageModel;
import com.cynevia.darioandroid.rest.model.StripsUsageResponseModel;
import com.cynevia.darioandroid.rest.tool.RestCallback;
import com.cynevia.darioandroid.utils.HockeyLogUtils;

import java.util.concurrent.TimeUnit;

public class MembershipStripStateControl extends MembershipBaseControl<IMembershipItem> implements RestCallback<StripsUsageResponseModel> {


    /**
     * Tracks one background task at a time, either the JSON parse or the local measurement count;
     * it is nulled when that task posts its result.
     */
    private AsyncTask                          dataLoadTask;
    /**
     * Set to this by fetchData; once clear() nulls it, a response arriving afterwards is ignored.
     */
    private RestCallback<StripsUsageResponseModel> callback;

    public MembershipStripStateControl(MembershipModel membershipModel, IMembershipItem item) {
        super(membershipModel, item);
    }

    @Override
    public void clear() {
        callback = null;
        if(dataLoadTask != null){
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a pending result
            // no longer reaches setData.
            dataLoadTask.cancel(false);
            dataLoadTask = null;
        }
    }

    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {
        item.setTitle(resources.getString("MMStripsRemaining"));
    }

    public void setData(MembershipStripStateData data) {
        if(data != null){
            item.setState(ItemState.ENABLED);
            // Negative counts are shown as zero: 50 shipped, 48 used and 5 newer local
            // measurements give -3, shown as 0 of 50.
            item.setProgress(Math.max(0,data.getStripsLeftCount()), data.getStripsAllCount());
        }
    }

    @Override
    protected ItemState getInitialState() {
        return mUserMembershipModel.getFeatures().getItemStateOfFeature("strips_counter_feature");
    }



    @Override
    protected void applyInitialState(ItemState state) {

        // An enabled feature is first shown as disabled, and setData switches it to enabled once
        // counts arrive; other states pass through unchanged.
        super.applyInitialState(state == ItemState.ENABLED ? ItemState.DISABLED : state);
    }

    @Override
    protected void fetchData() {
        if(callback == null){
            callback = this;
        }
        RestApiUser.getStripsUsage(null, stripsUsageResponseModel -> {
            // The field is read when the response arrives, not when the request was made.
            if(MembershipStripStateControl.this.callback != null)
                 MembershipStripStateControl.this.callback.done(stripsUsageResponseModel);
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void applyStripUsageModel(StripUsageModel data){
        Integer lastMeasurementDate = data.lastMeasurementDate;
        // A missing used count is treated as zero, so the whole shipment then counts as remaining.
        int     stripsUsed          = data.stripsUsesSinceLastShipment != null ? data.stripsUsesSinceLastShipment : 0;
        int     stripsShipment      = data.stripsShipped;

        // По дефолту ставим количество лент, которое осталось согласно данных с сервера
        final MembershipStripStateData stripStateData     = new MembershipStripStateData
                (stripsShipment - stripsUsed, stripsShipment);
        // Если не было последнего измерения, ставим данные
        if(lastMeasurementDate == null){
            setData(stripStateData);
        }else{
            // Пытаемся получить количество не удаленных измерений с dongle
            // после последнего измерения
            if(dataLoadTask != null){
                // Interrupting the previous task means only the newest count can update the item.
                dataLoadTask.cancel(true);
            }

            dataLoadTask = new AsyncTask<Long, Void, Integer>() {
                @Override
                protected Integer doInBackground(Long... params) {
                    return DBAdapter.getInstance().getNumberMeasurementsWithDongleNotDeletedSinceTime(params[0]);
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    // Cleared first, so a later call can start a new task.
                    dataLoadTask = null;
                    if(integer != null && integer > 0){
                        stripStateData.decreaseStripsLeftCount(integer);
                    }
                    setData(stripStateData);
                }
            };

            // The server time is in seconds. Converting it to milliseconds and adding one puts the
            // bound strictly after the last measurement; for example, 1000 s becomes 1000001 ms.
            dataLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[]{TimeUnit.SECONDS.toMillis(lastMeasurementDate) +1});

        }
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void done(final StripsUsageResponseModel response) {
        if(response == null || response.data == null || !response.data.isValid()){
            loadLocalSavedData();
        }else{

            applyStripUsageModel(response.data);
            // Saving runs off the main thread; the stored JSON is what loadLocalSavedData reads
            // when a later response is invalid.
            new Thread(() -> {
                Gson gson = new Gson();
                String data = gson.toJson(response.data);
                Dario.getInstance().getPreferences().setStripCountUsage(data);
            }).start();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadLocalSavedData() {
        // Skipped while any task is pending, so the fallback does not start on top of a running
        // load.
        if(dataLoadTask == null) {
            String data = Dario.getInstance().getPreferences().getStripCountUsage();
            // With nothing saved yet, the item keeps whatever state it already has.
            if (!TextUtils.isEmpty(data)) {
                dataLoadTask = new AsyncTask<String, Void, StripUsageModel>() {

                    @Override
                    protected StripUsageModel doInBackground(String... params) {
                        String data = params[0];
                        if(TextUtils.isEmpty(data)) return null;
                        try {
                            Gson gson = new Gson();
                            return gson.fromJson(data, StripUsageModel.class);
                        }catch (JsonSyntaxException ex){
                            // A malformed saved string yields null, so nothing is applied.
                            HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(ex, "exception in json unmarshaling");
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(StripUsageModel responseModel) {
                        // Nulled before applyStripUsageModel, which may start the
                        // measurement-count task in this same field.
                        dataLoadTask = null;
                        if(responseModel != null){
                            applyStripUsageModel(responseModel);
                        }
                    }
                };

                dataLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{data});
            }
        }
    }
}
