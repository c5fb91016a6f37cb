/*
 * Routes every measurement-screen event from the view to whichever per-state presenter is current,
 * keeping the meter connection state in a shared GlucoStateWrapper that presenters can query
 * through isGlucoMeterConnected. setState picks or lazily builds the target presenter and caches
 * it for reuse. onViewCreated registers a glucometer notification observer whose callbacks are
 * forwarded the same way, and onViewDestroyed removes it. changeState swaps the presenter and then
 * replays onViewCreated, so the newly active presenter receives onStateCreated with the current
 * connection state and device.
 */
package com.cynevia.darioandroid.fragments.measurement.presenter;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.custom.measurementStatistics.mvp.InterfaceStatisticsMvp;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.fragments.measurement.InterfaceMeasurementMVP;
import com.cynevia.darioandroid.fragments.navigation.eventBusEvents.OnNavigatingToScreenEvent;
import com.cynevia.darioandroid.glucometer.DriverDevice;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotification;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class MeasurementPresenterStateManager implements PresenterStateManager,InterfaceMeasurementMVP.MeasurementPresenterOps {

    /**
     * Held weakly so this manager does not keep the views alive; setState only builds a presenter
     * while the view references it needs can still be resolved.
     */
    final private WeakReference<InterfaceMeasurementMVP.MeasurementViewOps> mMainView;
    final private WeakReference<InterfaceStatisticsMvp.StatisticsViewOps>mStatsView;
    final private UserStateHolder mUserStateManager;
    /**
     * Non-null only between onViewCreated and onViewDestroyed; onViewDestroyed clears it so the
     * next onViewCreated builds and registers a fresh observer.
     */
    private DarioNotificationObserver gmObs;
    final private GlucoStateWrapper mGlucoStateWrapper;

    /**
     * The first two are cached per state once built; mCurrentPresenter is the one that receives
     * every forwarded call.
     */
    private IMeasurementPresenterState mFullViewPresenter, mControlSolutionPresenter, mCurrentPresenter;
    private MeasurementEmergencyPresenter mEmergencyPresenter;



    /**
     * Presenter for the DUMMY state: it ignores all callbacks except the two request methods,
     * which leave DUMMY through changeState and so also trigger onViewCreated for the new
     * presenter.
     */
    final IMeasurementPresenterState mDummyPresenter = new IMeasurementPresenterState() {
        @Override
        public void onStateRefreshed(GlucoState state, boolean visible) {

        }

        @Override
        public void onStateCreated(GlucoState state, DriverDevice d) {

        }

        @Override
        public void onHeaderTypeRequested() {

        }

        @Override
        public void onUpdateHeader_againInvoked() {

        }

        @Override
        public void onNewResultFromGluco(DriverDevice device) {

        }

        @Override
        public void onNotificationFreshStripArrived() {

        }

        @Override
        public void onNewMessageFromGlucoMeter(DarioGMNotification notification) {

        }

        @Override
        public void onControlSolutionRequested() {
            changeState(PRESENTER_STATE.CONTROL_SOLUTION);
        }

        @Override
        public void onFullViewRequested() {
            changeState(PRESENTER_STATE.FULL_VIEW);
        }

        @Override
        public void onViewDisappeared() {

        }

        @Override
        public void onViewAppeared() {

        }

        @Override
        public void onSyncFinished() {

        }

        @Override
        public void onBackButtonPressed() {

        }

        @Override
        public void onSwapToTroubleShootingInvoked() {

        }



        @Override
        public void onViewDestroyed() {

        }

        @Override
        public void onGlucoConnected(DriverDevice d) {

        }

        @Override
        public void onGlucoDisConnected() {

        }

        @Override
        public void onViewCreated() {

        }

        @Override
        public void onUpdateFragmentState(boolean glucoConnected) {

        }

        @Override
        public void sendLogsToUserMultiClicked() {

        }

        @Override
        public void onFling(int direction) {

        }

        @Override
        public void onStateDestroyed() {

        }
    };


    /**
     * Collects the views and an optional starting state; build() falls back to FULL_VIEW when
     * setState was never called.
     */
    public static class MeasurementPresenterBuilder{
        private PRESENTER_STATE mState;
        private final InterfaceMeasurementMVP.MeasurementViewOps mView;
        private final InterfaceStatisticsMvp.StatisticsViewOps mStatsView;

        public MeasurementPresenterBuilder(InterfaceMeasurementMVP.MeasurementViewOps view,InterfaceStatisticsMvp.StatisticsViewOps statsView){
            this.mView=view;
            this.mStatsView=statsView;
        }

        public MeasurementPresenterBuilder setState(PRESENTER_STATE state){
            this.mState=state;
            return this;
        }

        public MeasurementPresenterStateManager build() {
            if(mState==null){
                mState=PRESENTER_STATE.FULL_VIEW;
            }
            return new MeasurementPresenterStateManager(mView,mStatsView,mState);
        }

    }

    /**
     * Only reachable through the builder, so state is never null here; the views are wrapped
     * weakly before setState, which needs them to construct presenters.
     */
    private MeasurementPresenterStateManager(InterfaceMeasurementMVP.MeasurementViewOps view,InterfaceStatisticsMvp.StatisticsViewOps statsView,PRESENTER_STATE state) {
        mMainView = new WeakReference<InterfaceMeasurementMVP.MeasurementViewOps>(view);
        mStatsView=new WeakReference<InterfaceStatisticsMvp.StatisticsViewOps>(statsView);
        mUserStateManager = Dario.getInstance().getAppComponent().getUserStateManager();
        setState(state);
        mGlucoStateWrapper=new GlucoStateWrapper();
        DarioUtils.log("");
    }

    @Override
    public void onNewResultFromGluco(DriverDevice device) {
        DarioUtils.log("");
        mCurrentPresenter.onNewResultFromGluco(device);
    }

    @Override
    public void onNotificationFreshStripArrived() {
        DarioUtils.log("");
        mCurrentPresenter.onNotificationFreshStripArrived();
    }

    @Override
    public void onControlSolutionRequested() {
        DarioUtils.log("");
        mCurrentPresenter.onControlSolutionRequested();
    }

    @Override
    public void onFullViewRequested() {
        DarioUtils.log("");
        mCurrentPresenter.onFullViewRequested();
    }

    /**
     * The observer is created only once per view lifetime, so repeated calls through changeState
     * reuse it; the screen event reports the simple class name of the presenter that is now
     * current.
     */
    @Override
    public void onViewCreated() {
        if (gmObs == null) {
            gmObs = new DarioNotificationObserver<DarioGMNotification>(this, DarioGMNotification.class) {
                @Override
                public void onNotify(DarioGMNotification notification) {
                    onNewMessageFromGlucoMeter(notification);
                }
            };
        }

        DarioEventBus.getInstance().post(new OnNavigatingToScreenEvent(mCurrentPresenter.getClass().getSimpleName()));
        mCurrentPresenter.onStateCreated(mGlucoStateWrapper.getState(),mGlucoStateWrapper.getDevice());
        Dario.getNotificationManager().registerObserver(gmObs);
    }


    /**
     * Removes every DarioGMNotification observer owned by this manager, then tells the current
     * presenter to tear down.
     */
    @Override
    public void onViewDestroyed() {
        DarioUtils.log("");
        if (gmObs != null) {
            Dario.getNotificationManager().removeObserversForOwner(this, DarioGMNotification.class);
            gmObs=null;
        }
        mCurrentPresenter.onStateDestroyed();
    }

    /**
     * The connection is recorded before delegating so that isGlucoMeterConnected already reports
     * true if the presenter asks during its callback.
     */
    @Override
    public void onGlucoConnected(DriverDevice device) {
        DarioUtils.log("");
        mGlucoStateWrapper.setState(GlucoState.CONNECTED,device);
        mCurrentPresenter.onGlucoConnected(device);
    }

    /**
     * Recording DISCONNECTED also drops the stored device, so a later onViewCreated hands the
     * presenter a null device.
     */
    @Override
    public void onGlucoDisConnected() {
        DarioUtils.log("");
        mGlucoStateWrapper.setState(GlucoState.DISCONNECTED,null);
        mCurrentPresenter.onGlucoDisConnected();
    }

    @Override
    public void onViewAppeared() {
        DarioUtils.log("");
        DarioEventBus.getInstance().post(new OnNavigatingToScreenEvent(mCurrentPresenter.getClass().getSimpleName()));
        mCurrentPresenter.onViewAppeared();
    }

    @Override
    public void onViewDisappeared() {
        mCurrentPresenter.onViewDisappeared();
    }

    @Override
    public void onBackButtonPressed() {
        DarioUtils.log("");
        mCurrentPresenter.onBackButtonPressed();
    }

    @Override
    public void onNewMessageFromGlucoMeter(DarioGMNotification notification) {
        mCurrentPresenter.onNewMessageFromGlucoMeter(notification);
    }

    @Override
    public void onHeaderTypeRequested() {
        DarioUtils.log("");
        mCurrentPresenter.onHeaderTypeRequested();
    }

    /**
     * The presenter receives the stored connection state together with the caller's glucoConnected
     * flag as its second argument.
     */
    @Override
    public void onUpdateFragmentState(boolean glucoConnected) {
        DarioUtils.log("");
        mCurrentPresenter.onStateRefreshed(mGlucoStateWrapper.getState(),glucoConnected);
    }

    @Override
    public void onSyncFinished() {
        DarioUtils.log("");
        mCurrentPresenter.onSyncFinished();
    }


    @Override
    public void onSwapToTroubleShootingInvoked() {
        DarioUtils.log("");
        mCurrentPresenter.onSwapToTroubleShootingInvoked();
    }

    @Override
    public void onUpdateHeader_againInvoked() {
        DarioUtils.log("");
        mCurrentPresenter.onUpdateHeader_againInvoked();
    }

    @Override
    public void sendLogsToUserMultiClicked() {
        DarioUtils.log("");
        mCurrentPresenter.sendLogsToUserMultiClicked();
    }

    @Override
    public void onFling(int direction) {
        mCurrentPresenter.onFling(direction);
    }

    /**
     * Reads the wrapper, so the answer reflects the last onGlucoConnected or onGlucoDisConnected
     * call; before either, it is false because the wrapper starts DISCONNECTED.
     */
    @Override
    public boolean isGlucoMeterConnected() {
        DarioUtils.log("");
        return mGlucoStateWrapper.getState()==GlucoState.CONNECTED;
    }

    /**
     * Swapping alone would leave the new presenter without onStateCreated, so onViewCreated is
     * replayed for every state except DUMMY; the outgoing presenter receives no onStateDestroyed
     * here.
     */
    @Override
    public void changeState(PRESENTER_STATE state) {
        DarioUtils.log("");
        setState(state);
        if (state != PRESENTER_STATE.DUMMY) {
            onViewCreated();
        }
    }


    /**
     * These return the TAG constants of the presenter classes and can be called without a manager
     * instance.
     */
    public static String getEmergencyScreenName(){
        return MeasurementEmergencyPresenter.TAG;
    }

    public static String getSolutionScreenName(){
        return MeasurementControlSolutionPresenterState.TAG;
    }

    public static String getMeasurementScreenName(){
        return MeasurementFullViewPresenter.TAG;
    }


    /**
     * Cached presenters are reused; a missing one is built only while its views are reachable,
     * FULL_VIEW additionally requiring the statistics view, and any unlisted state falls through
     * to FULL_VIEW.
     */
    private void setState(PRESENTER_STATE state){
        DarioUtils.log(" "+state);
        switch (state) {
            case DUMMY:
                mCurrentPresenter=mDummyPresenter;
                break;
            case EMERGENCY_MODE:
                if(mEmergencyPresenter==null && mMainView.get()!=null){
                    mEmergencyPresenter =new MeasurementEmergencyPresenter(mMainView.get(),this, Dario.getInstance().getPreferences(), Dario.getRes(),mUserStateManager);
                }
                mCurrentPresenter= mEmergencyPresenter;
                break;
            case CONTROL_SOLUTION:
                if(mControlSolutionPresenter==null && mMainView.get()!=null){
                    mControlSolutionPresenter=new MeasurementControlSolutionPresenterState(mMainView.get(),this, Dario.getInstance().getPreferences(), Dario.getRes(),mUserStateManager);
                }
                mCurrentPresenter= mControlSolutionPresenter;
                break;
            case FULL_VIEW:
            default:
                if(mFullViewPresenter ==null && mMainView.get()!=null && mStatsView.get()!=null){
                    mFullViewPresenter =new MeasurementFullViewPresenter(mMainView.get(),mStatsView.get(),this, DBAdapter.getInstance(), Dario.getRes(),mUserStateManager);
                }
                mCurrentPresenter= mFullViewPresenter;
                break;
        }
    }


    /**
     * The pattern "#0.0" yields exactly one decimal and at least one integer digit, e.g. 7f gives
     * "7.0" and 0.5f gives "0.5"; negative input throws.
     */
    public static String formatMeasurementResultInMmol(float result){
        if (result < 0) {
            throw new IllegalArgumentException();
        }
        DecimalFormat formatter = new DecimalFormat("#0.0");
        return formatter.format(result);
    }

    /**
     * Math.round on a float rounds half up to an int, e.g. 120.4f gives "120" and 99.5f gives
     * "100"; negative input throws.
     */
    public static String formatMeasurementResultInMgdl(float result){
        if (result < 0) {
            throw new IllegalArgumentException();
        }
        return (Math.round(result) + "");
    }


    /**
     * Starts DISCONNECTED with no device.
     */
    private static class GlucoStateWrapper{
        private DriverDevice device;
        private GlucoState state= GlucoState.DISCONNECTED;

        /**
         * DISCONNECTED always discards the device, whatever was passed; any other state requires a
         * non-null device, otherwise IllegalArgumentException is thrown.
         */
        void setState(GlucoState state,DriverDevice device){
            this.state=state;
            if(state==GlucoState.DISCONNECTED){
                this.device=null;
            }
            else{
                if(device==null){
                    throw new IllegalArgumentException("state can't be connected without device details");
                }

                this.device=device;
            }

        }

        GlucoState getState() {
            return state;
        }

        public DriverDevice getDevice() {
            return device;
        }
    }









}
