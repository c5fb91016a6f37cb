/*
 * Declares the Retrofit endpoints under the "user/" path for strips usage, clinic invitations and
 * check-up call scheduling. Each method returns an unexecuted Call, so no request is sent until
 * the caller runs execute or enqueue on it. Every method also takes a query map, and its entries
 * are added to the URL as query parameters. Invitation replies are parsed into
 * ClinicsInvitationResponseModel, while the delete and schedule-confirmation calls hand back the
 * raw ResponseBody.
 */
package com.cynevia.darioandroid.rest.api;

import com.cynevia.darioandroid.rest.model.ClinicInvitationStatusModel;
import com.cynevia.darioandroid.rest.model.ClinicsInvitationResponseModel;
import com.cynevia.darioandroid.rest.model.StripsUsageResponseModel;
import com.cynevia.darioandroid.rest.model.checkUp.CheckUpCallScheduleConfirmModel;
import com.cynevia.darioandroid.rest.model.checkUp.CheckUpExpertGetModel;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ApiUser {

    @GET ("user/get_strips_usage")
    public Call<StripsUsageResponseModel> getStripsUsage(@QueryMap Map<String, Object> options);

    @GET ("user/invitations")
    public Call<ClinicsInvitationResponseModel> getInvitations(@QueryMap Map<String, Object> options);

    /**
     * The invitationId fills the {InvitationId} path segment, and the status object is serialized
     * as the JSON request body.
     */
    @PUT ("user/invitations/{InvitationId}")
    public Call<ClinicsInvitationResponseModel> putInvitationStatus(@Path("InvitationId") String invitationId, @Body ClinicInvitationStatusModel status, @QueryMap Map<String, Object> options);

    @DELETE ("user/invitations/{InvitationId}")
    public Call<ResponseBody> deleteInvitationStatus(@Path("InvitationId") String invitationId, @QueryMap Map<String, Object> options);

    @GET ("user/checkup_call")
    public Call<CheckUpExpertGetModel> checkupCallGetExpertSchedule(@QueryMap Map<String, Object> options);

    @POST ("user/checkup_call")
    public Call<ResponseBody> checkupCallScheduleConfirm(@Body CheckUpCallScheduleConfirmModel model, @QueryMap Map<String, Object> options);
}
