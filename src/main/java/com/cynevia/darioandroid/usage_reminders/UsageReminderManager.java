/*
 * Ties tooltip presenters for one screen to that screen's lifecycle. The constructor maps the
 * screen name to a config name and runs the in-app screen use case for it. addView asks the model
 * whether an element is active and, if so, builds a ToolTipPresenter, which is stored in
 * elementToPresenterMap once its init reports ready. start and stop flip the shared isStarted flag
 * and tell every stored presenter that it appeared or disappeared. stop also clears the use case
 * and the shared queue, and removeAllViews stops the manager, then destroys and forgets every
 * presenter.
 */
package com.cynevia.darioandroid.usage_reminders;

import android.text.TextUtils;
import android.view.View;

import com.cynevia.darioandroid.analytics.AppToDbScreenNameAdapter;
import com.cynevia.darioandroid.custom.base.IToolTipView;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.usage_reminders.model.IUsageReminderModelGateway;
import com.cynevia.darioandroid.usage_reminders.tooltips.ToolTipPresenter;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.HockeyLogUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action1;

public class UsageReminderManager {
    private final IUsageReminderModelGateway mUsageReminderModel;
    private final DarioResources mRes;
    /**
     * Keyed by the view's named id; a presenter is added only from the ready callback in
     * createPresenterForView, so until init finishes the view has no entry here.
     */
    HashMap<String, ToolTipPresenter> elementToPresenterMap = new HashMap<>();
    UsageReminderQueueManager mQueue;
    /**
     * Starts true, so views can be added right after construction and a first start() call does
     * nothing.
     */
    AtomicBoolean isStarted = new AtomicBoolean(true);
    private String mScreenName;
    private final InAppScreenUsageReminderUseCase mInAppScreenUseCase;

    public UsageReminderManager(DarioResources res, UsageReminderQueueManager queue,
                                IUsageReminderModelGateway model, InAppScreenUsageReminderUseCase inAppScreenUseCase,
                                String screenName) {
        String configScreenName = AppToDbScreenNameAdapter.getConfigScreenName(screenName);
        mQueue = queue;
        mInAppScreenUseCase = inAppScreenUseCase;
        mUsageReminderModel = model;
        mRes = res;
        // With an empty config name, mScreenName stays null and the use case is not run, but the
        // queue, model and resources are already assigned, so the manager can still add views.
        if (TextUtils.isEmpty(configScreenName)) {
            return;
        }
        mInAppScreenUseCase.execute(configScreenName);
        mScreenName = configScreenName;
    }

    /**
     * Acts only on a change from stopped to started: it sets the flag first, then resumes every
     * stored presenter.
     */
    public void start() {
        if (isStarted.get()) {
            return;
        }
        isStarted.set(true);
        for (String s : elementToPresenterMap.keySet()) {
            elementToPresenterMap.get(s).onUsageReminderAppeared();
        }
    }

    /**
     * Acts only on a change from started to stopped; clearing mQueue last drops any reminders
     * still waiting to be shown.
     */
    public void stop() {
        if (!isStarted.get()) {
            return;
        }
        isStarted.set(false);
        mInAppScreenUseCase.clear();
        for (String s : elementToPresenterMap.keySet()) {
            elementToPresenterMap.get(s).onUsageReminderDissapeared();
        }
        mQueue.clear();
    }

    /**
     * Calls stop() first so presenters get the disappeared call before the destroyed call; if the
     * manager was already stopped, stop() does nothing and only the destroy and clear steps run.
     */
    public synchronized void removeAllViews() {
        stop();
        for (String s : elementToPresenterMap.keySet()) {
            elementToPresenterMap.get(s).onUsageReminderDestroyed();
        }
        elementToPresenterMap.clear();
    }

    /**
     * Does nothing while the manager is stopped or when the named id already has a presenter;
     * otherwise the active check completes asynchronously, and a presenter is created only when
     * the model emits true.
     */
    public void addView(final IToolTipView view) {
        if (!isStarted.get()) {
            DarioUtils.log("cant add view " + view.getmIdOfView());
            return;
        }
        final String nameOfView = view.getmIdOfView();
        if (elementToPresenterMap.containsKey(nameOfView)) {
            DarioUtils.log("view already connected");
            return;
        }

        //noinspection Convert2Lambda
        mUsageReminderModel.isActive(nameOfView).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isElementActive) {
                if (!isElementActive) {
                    return;
                }
                int gravity = view.getmGravity();
                float overlayOffset = view.getmOverlayOffset();

                if (nameOfView == null) {
                    HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(new IllegalArgumentException("view cannot be emty" + getId(view.getView())), " named id of view cannot be empty");
                    return;
                }
				createPresenterForView(view, nameOfView, gravity, overlayOffset);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * Runs from the ready callback; a presenter that becomes ready while the manager is stopped
     * stays in the map without the appeared call, and a later start() gives it that call.
     */
    private void updatePresenterState(String nameOfView) {
        ToolTipPresenter toolTipPresenter = elementToPresenterMap.get(nameOfView);
        if (isStarted.get()) {
            toolTipPresenter.onUsageReminderAppeared();
        }
    }

    /**
     * Gravity, the circular flag and the overlay offset come from the view and replace the
     * builder's defaults of bottom gravity, circular and zero offset.
     */
    private void createPresenterForView(final IToolTipView view, final String nameOfView, int gravity, float overlayOffset) {
        final ToolTipPresenter toolTipPresenter;
        VisualToolTipConfiguration visualToolTipConfiguration =
                new VisualToolTipConfiguration.ToolTipConfigurationBuilder()
                        .setGravity(gravity)
                        .setIsCircular(view.getIsCircular())
                        .setOverlayOffset(overlayOffset)
                        .createToolTipConfiguration();
         toolTipPresenter = new ToolTipPresenter(mRes, view, nameOfView, mQueue, mUsageReminderModel, visualToolTipConfiguration);
        toolTipPresenter.init(new UsageReminderMvpContract.PresenterReadyCallback() {
            @Override
            public void ready() {
                elementToPresenterMap.put(nameOfView, toolTipPresenter);
                updatePresenterState(nameOfView);
            }
        });
    }

    /**
     * Gives a readable id for log messages: "no-id" for a view without an Android id, otherwise
     * the full resource name.
     */
    public static String getId(View view) {
        if (view.getId() == View.NO_ID) { //this view doesnt have id
            return "no-id";
        }
        //e.g package:id/view_name
        return view.getResources().getResourceName(view.getId());
    }
}
