package com.cynevia.darioandroid.rest;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.rest.api.ApiUser;
import com.cynevia.darioandroid.rest.model.ClinicInvitationStatusModel;
import com.cynevia.darioandroid.rest.model.ClinicsInvitationResponseModel;
import com.cynevia.darioandroid.rest.model.StripsUsageResponseModel;
import com.cynevia.darioandroid.rest.model.checkUp.CheckUpCallScheduleConfirmModel;
import com.cynevia.darioandroid.rest.model.checkUp.CheckUpExpertGetModel;
import com.cynevia.darioandroid.rest.tool.RestCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Calls the backend's user endpoints (ApiUser) on the backend's base URL, with the user's
 * authorization. Each callback gets the reply, or null when the call fails or is refused.
 */
public class RestApiUser {

    private static ApiUser api() {
        final Dario dario = Dario.getInstance();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    String authorization = dario.getAppComponent().mainHttpHandler().getAuthorization();
                    return chain.proceed(authorization == null ? chain.request()
                            : chain.request().newBuilder().header("Authorization", authorization).build());
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(Dario.ENVIRONMENT.getServerUrl() + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiUser.class);
    }

    private static <T> void enqueue(Call<T> call, final RestCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                callback.done(response.isSuccessful() ? response.body() : null);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.done(null);
            }
        });
    }

    private static Map<String, Object> noOptions(Map<String, Object> options) {
        return options == null ? new HashMap<String, Object>() : options;
    }

    public static void getStripsUsage(Map<String, Object> options, RestCallback<StripsUsageResponseModel> callback) {
        enqueue(api().getStripsUsage(noOptions(options)), callback);
    }

    public static void getInvitations(RestCallback<ClinicsInvitationResponseModel> callback) {
        enqueue(api().getInvitations(noOptions(null)), callback);
    }

    public static void putInvitationStatus(String invitationId, ClinicInvitationStatusModel status,
                                           RestCallback<ClinicsInvitationResponseModel> callback) {
        enqueue(api().putInvitationStatus(invitationId, status, noOptions(null)), callback);
    }

    public static void deleteInvitationStatus(String invitationId, RestCallback<ResponseBody> callback) {
        enqueue(api().deleteInvitationStatus(invitationId, noOptions(null)), callback);
    }

    public static void checkupCallGetExpertSchedule(Map<String, Object> options, RestCallback<CheckUpExpertGetModel> callback) {
        enqueue(api().checkupCallGetExpertSchedule(noOptions(options)), callback);
    }

    public static void checkupCallScheduleConfirm(CheckUpCallScheduleConfirmModel model, RestCallback<ResponseBody> callback) {
        enqueue(api().checkupCallScheduleConfirm(model, noOptions(null)), callback);
    }
}
