/*
 * Presents one screen element's usage-reminder tooltip. init loads the element's config from the
 * model gateway; only when the config has both a clean and a trigger event does it register the
 * trigger and call the ready callback. Until that load finishes, the appeared and disappeared
 * calls do nothing. When the trigger fires, a UsageReminderTriggeredUseCase gets the config, the
 * model and the shared queue, and is handed this presenter. Appear and disappear calls flip the
 * enabled flag and register or unregister events through the ViewWrapper, and showUsageReminder
 * displays a modal SimpleTooltip only while enabled.
 */
package com.cynevia.darioandroid.usage_reminders.tooltips;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.oxo42.stateless4j.delegates.Func;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.custom.base.IToolTipView;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.usage_reminders.BL.UsageReminderTriggeredUseCase;
import com.cynevia.darioandroid.usage_reminders.TriggeredEventListener;
import com.cynevia.darioandroid.usage_reminders.UsageReminderMvpContract;
import com.cynevia.darioandroid.usage_reminders.UsageReminderQueueManager;
import com.cynevia.darioandroid.usage_reminders.VisualToolTipConfiguration;
import com.cynevia.darioandroid.usage_reminders.events.EventEntity;
import com.cynevia.darioandroid.usage_reminders.events.LOGICAL.LogicEvent;
import com.cynevia.darioandroid.usage_reminders.events.UI.UiEvent;
import com.cynevia.darioandroid.usage_reminders.model.IUsageReminderModelGateway;
import com.cynevia.darioandroid.usage_reminders.model.MetaData;
import com.cynevia.darioandroid.usage_reminders.model.UsageReminderSerialized;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltipUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ToolTipPresenter implements UsageReminderMvpContract.Presenter {



    /**
     * The queue is shared with every use case this presenter creates when its trigger fires.
     */
    final UsageReminderQueueManager mQueue;
    final IUsageReminderModelGateway mUsageReminderModel;
    private final String mElementName;
    private final DarioResources mRes;
    /**
     * Only a weak reference to the application context is kept; it is read again each time a
     * tooltip is built.
     */
    private final WeakReference<Context> wekRefContext;
    private final VisualToolTipConfiguration mVisualToolTipConfiguration;

    /**
     * Flipped only by the appeared and disappeared calls. Each of them returns early if the flag
     * already has the target value, so repeated calls are no-ops. For example, two appeared calls
     * in a row register the clean event only once.
     */
    AtomicBoolean mIsEnabled = new AtomicBoolean(false);

    //region mutable Stated
    final ViewWrapper mViewWrapper;
    /**
     * Null until the config load in init delivers a value; the appeared and disappeared calls
     * check it first.
     */
    UsageReminderSerialized mToolTipConfig;
    /**
     * The tooltip built by the last showUsageReminder; the disappeared call dismisses it if it is
     * still showing.
     */
    private SimpleTooltip tooltip;
    /**
     * Set when a disappearance unregisters the trigger, so the next appearance knows to register
     * it again.
     */
    private boolean mTriggerReleased = false;
    //endregion

    public ToolTipPresenter(DarioResources res,
                            IToolTipView viewEventHandler,
                            String key,
                            UsageReminderQueueManager queue,
                            IUsageReminderModelGateway model,
                            VisualToolTipConfiguration visualToolTipConfiguration) {
        mUsageReminderModel = model;
        wekRefContext = new WeakReference<>(Dario.getInstance().getApplicationContext());
        mElementName = key;
        mQueue = queue;
        mRes = res;
        mViewWrapper = new ViewWrapper(viewEventHandler);
        mVisualToolTipConfiguration = visualToolTipConfiguration;
    }

    /**
     * loads the tooltip config of the element, registers its trigger event
     * and tells the callback that the presenter is ready
     */
    @Override
    public void init(UsageReminderMvpContract.PresenterReadyCallback callback) {
        mUsageReminderModel.getUsageReminderConfig(mElementName)
                .subscribe(new Action1<UsageReminderSerialized>() {
                               @Override
                               public void call(UsageReminderSerialized usageReminderSerialized) {
                                   mToolTipConfig = usageReminderSerialized;
                                   // If the config or either event is missing, the method returns
                                   // before anything is registered and callback.ready is never
                                   // called.
                                   if (mToolTipConfig == null ||
                                           mToolTipConfig.getClean() == null ||
                                           mToolTipConfig.getTrigger() == null) {
                                       return;
                                   }

                                   registerTrigger();

                                   callback.ready();

                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // errors while loading the config are ignored
                            }
                        });
    }

    /**
     * Each firing builds a new UsageReminderTriggeredUseCase from the current config, so no
     * use-case state carries over between firings.
     */
    private void registerTrigger() {
        register(mToolTipConfig.getTrigger(),
                mViewWrapper,
                () ->
                        new UsageReminderTriggeredUseCase(
                                mToolTipConfig, mUsageReminderModel, mQueue)
                                .eventTriggered(mToolTipConfig.getTrigger(),
                                        ToolTipPresenter.this));
    }

    /**
     * called to set what should be done when the UsageReminder disappears
     */
    @Override
    public void onUsageReminderDissapeared() {
        if (!mIsEnabled.get() || mToolTipConfig == null) return;
        mIsEnabled.set(false);
        // Unregisters the clean and trigger events before the tooltip is dismissed, so neither of
        // them fires for a hidden element.
        if (mToolTipConfig.getClean() != null) mToolTipConfig.getClean().unregister();
        if (mToolTipConfig.getTrigger() != null) {
            mToolTipConfig.getTrigger().unregister();
            mTriggerReleased = true;
        }
        if (tooltip != null && tooltip.isShowing()) tooltip.dismiss();
    }

    /**
     * called to set what should be done when the UsageReminder is appeared
     */
    @Override
    public void onUsageReminderAppeared() {
        if (mIsEnabled.get() || mToolTipConfig == null) return;
        mIsEnabled.set(true);
        // The trigger is registered in init; it is registered again here only if a disappearance
        // unregistered it. When clean fires, the model clears this element's tooltip.
        if (mTriggerReleased) {
            mTriggerReleased = false;
            registerTrigger();
        }
        register(mToolTipConfig.getClean(),
                mViewWrapper,
                () -> mUsageReminderModel.clearToolTip(mElementName));
    }


    /**
     * creates and shows the tooltip; the finishedCallLister is called when the tooltip
     * is dismissed, or right away when the presenter is not enabled
     *
     * @param finishedCallLister callback to wait for the usage reminder to be finished
     */
    @Override
    public void showUsageReminder(Callback<Boolean> finishedCallLister, EventEntity event, MetaData data) {
        if (mIsEnabled.get()) {
            // Anchored on the wrapped view. The tooltip is modal and is dismissed by a touch
            // either inside or outside it.
            tooltip = new SimpleTooltip.Builder(wekRefContext.get())
                    .anchorView(mViewWrapper.getView())
                    .contentView(R.layout.tool_tip_layout_dario, R.id.tool_tip_text_dario)
                    .text(mRes.getString(data.getMsgKey()) != null ?
                            mRes.getString(data.getMsgKey()) : "")
                    .gravity(mVisualToolTipConfiguration.getGravity())
                    .modal(true)
                    .animated(true)
                    .transparentOverlay(false)
                    .arrowColor(SimpleTooltipUtils.getColor(wekRefContext.get(), R.color.white_dario))
                    .overlayWindowBackgroundColor(ContextCompat.getColor(wekRefContext.get(), R.color.light_grey_dario_2))
                    .dismissOnOutsideTouch(true)
                    .dismissOnInsideTouch(true)
                    .highlightShape(mVisualToolTipConfiguration.isCircular() ? 0 : 1)
                    .overlayOffset(mVisualToolTipConfiguration.getOverlayOffset())
                    .onDismissListener(new SimpleTooltip.OnDismissListener() {
                        @Override
                        public void onDismiss(SimpleTooltip tooltip) {
                            // Completion is always reported as true, both here on dismissal and on
                            // the disabled path.
                            finishedCallLister.onFinished(true);
                        }
                    })
                    .build();
            tooltip.show();
        } else {
            finishedCallLister.onFinished(true);
        }
    }

    @Override
    public void onUsageReminderDestroyed() {
    }

    /**
     * Dispatches on the event type. A null event, or any type other than UI or LOGIC, is ignored.
     */
    final void register(EventEntity event, UsageReminderMvpContract.View eventHandeler, TriggeredEventListener followingAction) {
        if (event == null) {
            return;
        }
        if (event.getEnumType() == EventEntity.Type.UI) {
            UiEvent uiEvent = (UiEvent) event;
            // UI events go to the view wrapper, which fires the follow-up action for a single
            // event.
            uiEvent.registerForSingleEvent(eventHandeler, followingAction);
            return;
        }
        if (event.getEnumType() == EventEntity.Type.LOGIC) {
            LogicEvent logicEvent = (LogicEvent) event;
            // Results of LOGIC events are delivered on the Android main thread, and the follow-up
            // runs only when an emitted value is true.
            logicEvent.register()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean shouldExecuteFollowingAction) {
                            if (shouldExecuteFollowingAction) followingAction.onEventTriggered();
                        }
                    });
            return;
        }
    }


    /**
     * Runs the given function right away, on the caller's thread.
     */
    public void updateState(Func updateFunc) {
        updateFunc.call();
    }



}
