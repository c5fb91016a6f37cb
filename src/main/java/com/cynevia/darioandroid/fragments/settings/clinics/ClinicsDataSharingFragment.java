/*
 * Lists the user's clinic invitations and lets the user switch data sharing on or off per clinic.
 * onCreateView builds requestInvitationsTask, which fetches invitations and replaces the
 * RecyclerView adapter; requestInvitations runs it through performTaskIfConnectionAvailable, which
 * runs it at once when online or offers a retry popup otherwise. Switch changes arrive in
 * onSwitchStateChanged: turning on grants directly when there is no consent document, or opens the
 * details screen when there is one; turning off asks for confirmation and then deletes the status.
 * Each completed change reloads the list, and onDestroyView clears the stored tasks and callback
 * so late responses do nothing.
 */
package com.cynevia.darioandroid.fragments.settings.clinics;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.fragments.settings.clinics.adapter.ClinicsDataAdapter;
import com.cynevia.darioandroid.fragments.settings.clinics.adapter.ClinicsSwitchListener;
import com.cynevia.darioandroid.fragments.settings.clinics.adapter.SwitchView;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.rest.RestApiUser;
import com.cynevia.darioandroid.rest.model.ClinicInvitationModel;
import com.cynevia.darioandroid.rest.model.ClinicInvitationStatusModel;
import com.cynevia.darioandroid.rest.model.ClinicsInvitationResponseModel;
import com.cynevia.darioandroid.rest.tool.RestCallback;
import com.cynevia.darioandroid.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ClinicsDataSharingFragment extends BaseTabFragment implements ClinicsSwitchListener {
    /**
     * Kept in a field so onDestroyView can clear it; the REST lambda forwards a response only
     * while this is set.
     */
    private RestCallback<ClinicsInvitationResponseModel> getInvitationsCallback;

    private RecyclerView recyclerView;
    private ProgressBar progressView;
    private TextView titleTextView;

    /**
     * Built in onCreateView; after the view is destroyed it is null and requestInvitations does
     * nothing.
     */
    private Runnable requestInvitationsTask;
    /**
     * Pending no-internet popup; clearing it cancels the delayed run scheduled in
     * performTaskIfConnectionAvailable.
     */
    private Runnable delayedShowPopupTask;

    @Override
    protected void updateFragmentState() {
        // Side-menu sliding is allowed on the list, unlike the details screen.
        mContainerActivity.getBaseLayout().setSlideAllowed(true);
        TabDarioActivity activity = mContainerActivity;
        activity.mHeader.showControl(HeaderControlType.LEFT_SLIDE_CONTROL, null, null, null);

    }

    @Override
    protected FragmentManager initializeFragmentManager() {
        return Objects.requireNonNull(getParentFragment()).getChildFragmentManager();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.clinics_data_sharing_fragment, null);
         titleTextView = mRootView.findViewById(R.id.clinics_data_sharing_title_text);
        progressView = mRootView.findViewById(R.id.clinics_data_sharing_progress);
        recyclerView = mRootView.findViewById(R.id.clinics_data_sharing_recycler);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        requestInvitationsTask = () -> {
            setProgressBarShown(true);
            getInvitationsCallback = (model) -> {
                // Progress is hidden for every response, but a null model or null data keeps the
                // previous adapter, so the old list stays on screen.
                setProgressBarShown(false);
                if (model != null && model.data != null) {
                    // A new adapter is created for each response and this fragment becomes its
                    // switch listener, so every reload rebuilds the whole list.
                    ClinicsDataAdapter adapter = new ClinicsDataAdapter(model.data);
                    adapter.setSwitchListener(this);
                    recyclerView.setAdapter(adapter);
                }
            };
            RestApiUser.getInvitations((model) -> {
                if (getInvitationsCallback != null) {
                    getInvitationsCallback.done(model);
                }
            });
        };
        // First load when the view is created.
        requestInvitations();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getInvitationsCallback = null;
        requestInvitationsTask = null;
        delayedShowPopupTask = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment becomes visible again after being hidden.
        if (!hidden) requestInvitations();
    }

    /**
     * Three outcomes: online runs the task now; otherwise a retry popup is shown, right away or
     * after a delay if an alert is already up. The popup's action re-enters this method, so the
     * user can retry until a connection exists.
     */
    private void performTaskIfConnectionAvailable(@NonNull Runnable task){
        if (NetworkUtils.isOnline(mContainerActivity)){
            task.run();
        }else if (mContainerActivity.getPopupsController().isAlertPopupShown()){
            // Only the latest pending popup is kept, since each call overwrites this field; the
            // delayed runnable clears it after one run.
            delayedShowPopupTask = () -> showNoInternetPopup(() -> performTaskIfConnectionAvailable(task));
            mRootView.postDelayed(() ->{
                if (delayedShowPopupTask != null) {
                    delayedShowPopupTask.run();
                    delayedShowPopupTask = null;
                }
            },500);
        }else{
            showNoInternetPopup(() -> performTaskIfConnectionAvailable(task));
        }
    }

    private void requestInvitations() {
        Log.d(ClinicsDataSharingTransitFragment.TAG, "requestInvitations: " + (requestInvitationsTask == null ? "null" : "request"));
        // The task field is read only when the connection check passes, possibly after several
        // retries, not when the reload was requested.
        performTaskIfConnectionAvailable(() -> performRequestInvitationsTask());
    }

    private void performRequestInvitationsTask(){
        if (requestInvitationsTask != null)
            requestInvitationsTask.run();
    }

    private void switchToDetailsFragment(Bundle bundle) {
        mContainerActivity.getScreenSwitchController().switchChildFragment(ClinicsDataSharingDetailsFragment.class, bundle, mFm);
    }

    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason applyLocalizationReason) {
        if (!isHidden())
            mContainerActivity.mHeader.setTitle(mRes.getString("SPTitle"));
        titleTextView.setText(resources.getString("SPSharingWarning"));
    }

    @Override
    protected Class<?> getMainFragmentClass() {
        return ClinicsDataSharingTransitFragment.class;
    }

    @Override
    public void onSwitchStateChanged(SwitchView v, ClinicInvitationModel model, boolean isOn) {
        Log.d(ClinicsDataSharingTransitFragment.TAG, "onSwitchStateChanged: " + model.consent + "; " + isOn);
        if (isOn) {
            // No consent document means nothing to review, so access is granted at once; the
            // reload after the response brings the switch in line with the server.
            if (model.consent == null) {
                performTaskIfConnectionAvailable(() -> {
                    setProgressBarShown(true);
                    RestApiUser.putInvitationStatus(model.id, new ClinicInvitationStatusModel("granted"), resultModel -> {
                        requestInvitations();
                    });
                    DarioEventBus.getInstance().post(new ClinicsDataSharingStateSwitchEvent(true));
                });
            } else {
                // The switch goes back to off until the user accepts on the details screen; the
                // reload triggered by the listener then shows the real state.
                v.setCheckedStateSilently(false);
                Bundle arguments = new Bundle();
                arguments.putString("id", model.id);
                arguments.putString("uri", model.consent);
                switchToDetailsFragment(arguments);
                // Looks up the details fragment on a later message-loop pass, after the switch
                // call has run, and attaches a listener that reloads the list on accept or
                // decline.
                mRootView.post(() -> {
                    Fragment detailsFragment = mFm.findFragmentByTag(ScreenSwitchController.getFragmentTag(ClinicsDataSharingDetailsFragment.class));
                    if (detailsFragment instanceof ClinicsDataSharingDetailsFragment) {
                        ((ClinicsDataSharingDetailsFragment) detailsFragment).setResultListener(result -> {
                            requestInvitations();
                        });
                    }
                });
            }
        } else {
            // The switch stays on while the confirmation is shown; only the delete response turns
            // it off, and the null cancel action leaves it on.
            v.setCheckedStateSilently(true);
            mContainerActivity.getPopupsController().showTwoButtonsPopup(
                    Dario.getRes().getString("WarningAlertTitle"),
                    Dario.getRes().getString("SPStopSharingMessage", String.valueOf(model.clinicName)),
                    () -> {
                        performTaskIfConnectionAvailable(() -> {
                            setProgressBarShown(true);
                            RestApiUser.deleteInvitationStatus(model.id, result -> {
                                v.setCheckedStateSilently(false);
                                requestInvitations();
                            });
                            DarioEventBus.getInstance().post(new ClinicsDataSharingStateSwitchEvent(false));
                        });
                    }, null);
        }
    }

    private void setProgressBarShown(boolean isShown){
        progressView.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The given action becomes the retry button's action, which is how
     * performTaskIfConnectionAvailable retries itself.
     */
    private void showNoInternetPopup(final Runnable action){
        Map<String, Object> popupProps = new HashMap<>();
        popupProps.put("title", "!TODO No internet");
        popupProps.put("body", "!TODO Please check your internet connection and try again");
        popupProps.put("ok", getStringByKey("NUWStep1ErrorWindowRetryButtonTitle"));
        popupProps.put("ok_action", action);
        mContainerActivity.getPopupsController().showAlertPopup(popupProps);
    }
}
