/*
 * Shows in-app reminders tied to a screen. execute subscribes to the model's reminders for that
 * screen, takes the first reminder and stops if it has no times. When both its trigger and clean
 * events are LogicEvents, it listens to the trigger through a published stream that is connected
 * only after the clean stream emits, and each trigger emission hands the reminder to a new
 * UsageReminderTriggeredUseCase with this object as presenter. showUsageReminder turns the
 * reminder's JSON metadata into popup fields and reports the outcome through the callback. Every
 * subscription lives in subscriptionList, which clear() empties.
 */
package com.cynevia.darioandroid.usage_reminders;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;
import com.cynevia.darioandroid.inapp.popup.InAppPopup;
import com.cynevia.darioandroid.inapp.popup.InAppPopupCallbackComposite;
import com.cynevia.darioandroid.inapp.popup.tool.InAppCallback;
import com.cynevia.darioandroid.inapp.popup.tool.InAppUtils;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.usage_reminders.BL.UsageReminderTriggeredUseCase;
import com.cynevia.darioandroid.usage_reminders.events.EventEntity;
import com.cynevia.darioandroid.usage_reminders.events.LOGICAL.LogicEvent;
import com.cynevia.darioandroid.usage_reminders.model.IUsageReminderModelGateway;
import com.cynevia.darioandroid.usage_reminders.model.MetaData;
import com.cynevia.darioandroid.usage_reminders.model.UsageReminderSerialized;
import com.cynevia.darioandroid.utils.HockeyLogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.functions.Action1;
import rx.observables.ConnectableObservable;
import rx.subscriptions.CompositeSubscription;

@SuppressWarnings("Convert2Lambda")
class InAppScreenUsageReminderUseCase implements UsageReminderMvpContract.Presenter {

    @Override
    public void init(UsageReminderMvpContract.PresenterReadyCallback callback) {
    }

    /**
     * Holds the screen subscription and the trigger and clean subscriptions; clear() unsubscribes
     * and removes them but leaves the composite open for later adds.
     */
    CompositeSubscription subscriptionList = new CompositeSubscription();

    /**
     * Field values starting with this prefix are treated as resource keys and replaced through
     * DarioResources.
     */
    private final static String TT_PREFIX = "TT";
    UsageReminderQueueManager mQueue;

    private final IUsageReminderModelGateway model;

    //region Contructor & call

    @Inject
    public InAppScreenUsageReminderUseCase(IUsageReminderModelGateway model, UsageReminderQueueManager queue) {
        super();
        mQueue = queue;
        this.model = model;
    }


    //endregion

    public void execute(final String screen) {
        subscriptionList.add(model.getAllInForScreen(screen).subscribe(new Action1<List<UsageReminderSerialized>>() {
            @Override
            public void call(final List<UsageReminderSerialized> rems) {
                // Clearing here unsubscribes whatever the composite holds now, including this
                // screen subscription if it was already added. It also drops the listeners of an
                // earlier reminder before new ones are added.
                if (subscriptionList.hasSubscriptions()) {
                    subscriptionList.clear();
                }
                if (rems == null || rems.size() == 0) {
                    return;
                }

                // Only the first reminder is used; the others in the list are ignored.
                final UsageReminderSerialized inAppFeatureReminder = rems.get(0);

                if (inAppFeatureReminder.getTimes() == null || inAppFeatureReminder.getTimes().size() == 0) {
                    return;
                }

                final EventEntity trigger = inAppFeatureReminder.getTrigger();
                final EventEntity clean = inAppFeatureReminder.getClean();

                // With any other event types nothing is subscribed and the reminder is not shown
                // from here.
                if (trigger instanceof LogicEvent && clean instanceof LogicEvent) {

                    // the trigger only starts emitting once the clean event has reported
                    final ConnectableObservable<Boolean> cleanEvent = ((LogicEvent) trigger).register().publish();

                    subscriptionList.add(cleanEvent
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean obj) {
                                    // The emitted value is ignored: each emission builds a fresh
                                    // UsageReminderTriggeredUseCase with the shared queue and
                                    // passes this object as the presenter.
                                    new UsageReminderTriggeredUseCase(inAppFeatureReminder, model, mQueue).eventTriggered(trigger, InAppScreenUsageReminderUseCase.this);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {

                                }
                            }));

                    subscriptionList.add(((LogicEvent) clean).register().subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean shouldClean) {
                            // A true value unsubscribes everything, including the trigger listener
                            // above, and clears the tooltip stored under the reminder's view name.
                            // connect() then runs for either value, and its subscription is kept
                            // so clear() can cut the shared trigger connection.
                            if (shouldClean) {
                                subscriptionList.clear();
                                model.clearToolTip(inAppFeatureReminder.getViewName());
                            }
                            subscriptionList.add(cleanEvent.connect());
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    }));
                }
            }
        }));
    }

    /**
     * Any exception while building or showing the popup is logged with the event type, and the
     * callback then reports false.
     */
    @Override
    public void showUsageReminder(final Callback<Boolean> callback, EventEntity event, MetaData info) {

        try {

            final Gson gson = new Gson();
            // The metadata JSON is mapped to an InboxMessageEntity and flattened by InAppUtils
            // into a field map for the popup.
            final InboxMessageEntity alertInfo = gson.fromJson(info.getJson(), InboxMessageEntity.class);
            Map<String, String> fakeAlertsFields = InAppUtils.createHashMapInboxEntity(alertInfo);
            // With no fields no popup is shown, and the callback reports false.
            if (fakeAlertsFields.size() == 0) {
                callback.onFinished(false);
                return;
            }
            final Map<String, Object> fields = new HashMap<>();
            final DarioResources darioResources = Dario.getInstance().getDarioResources();
            // Empty values are dropped, and values starting with TT are replaced by
            // darioResources.getString of the whole value, so {title: TT_x, body: ""} yields
            // {title: <resolved TT_x>}. If every value is empty, the popup is still requested with
            // an empty map.
            for (String key : fakeAlertsFields.keySet()) {
                String value = fakeAlertsFields.get(key);
                if (!TextUtils.isEmpty(value)) {
                    if (value.startsWith(TT_PREFIX)) {
                        value = darioResources.getString(value);
                    }
                    fields.put(key, value);
                }
            }
            // If the activity lookup or the popups controller yields null, the resulting
            // NullPointerException is caught below and the callback reports false.
            Dario.getInstance().getMainActivityIfAvailable().getPopupsController()
                    .showInAppPopup(fields, new InAppPopupCallbackComposite(

                            new InAppCallback() {
                                // Both hiding the popup and clicking its action report true to the
                                // callback.
                                @Override
                                public void onHidden(InAppPopup popup) {
                                    callback.onFinished(true);
                                }

                                @Override
                                public void onActionClicked() {
                                    callback.onFinished(true);
                                }
                            }
                    )
            );
        } catch (Exception e) {
            HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e, "cant create inapp popup for " + event.getEnumType().name());
            callback.onFinished(false);
        }
    }

    private static final String RES_PREFIX = "KEY_TEXT_";

    private static String convertTextToStringIfLocalized(DarioResources darioResources, String text) {

        if (TextUtils.isEmpty(text)) {
            return text;
        }

        if (text.startsWith(RES_PREFIX) && text.length() > RES_PREFIX.length()) {
            text = text.substring(RES_PREFIX.length());
            String localeText = darioResources.getString(text);
            if (!TextUtils.isEmpty(localeText)) {
                text = localeText;
            }
        }

        return text;
    }

    /**
     * Cancels every subscription made by execute; the composite stays usable, so execute can be
     * called again.
     */
    public void clear() {
        subscriptionList.clear();
    }

    @Override
    public void onUsageReminderAppeared() {

    }

    @Override
    public void onUsageReminderDissapeared() {

    }

    @Override
    public void onUsageReminderDestroyed() {

    }

}
