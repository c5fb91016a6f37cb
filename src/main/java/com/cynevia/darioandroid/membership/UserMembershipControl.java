/*
 * Keeps the signed-in user's membership model in step with Firebase and pushes each new model to
 * registered listeners. init waits for auth to complete; for a non-empty uid it first loads every
 * plan and the upgrade hooks from the membership table, stores them, and only then listens to the
 * user's user_flags membership entry, which it resolves against the stored plans and the user's
 * region into a MembershipModel. A Handler timer publishes an empty model once the membership's
 * expiration passes. An empty uid clears listeners, observers and state, while a region change
 * restarts the whole fetch.
 */
package com.cynevia.darioandroid.membership;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.loc.DarioNotificationRegionChange;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.HockeyLogUtils;
import com.cynevia.darioandroid.utils.JsonUtils;
import com.cynevia.darioandroid.utils.UpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Subscription;
import rx.functions.Action1;

@Singleton
public class UserMembershipControl implements Runnable {
    public static final String TAG = "Membership";


    public static final String USER_FLAGS_FIREBASE_NODE = "user_flags";
    public static final String MEMBERSHIP_FIREBASE_TABLE = "membership";
    public static final String MEMBERSHIP_PLANS_FIREBASE_NODE = "membership_plans";
    public static final String MEMBERSHIP_UPGRADE_HOOKS_FIREBASE_NODE = "upgrade_hooks";

    public static final String ROW_FIREBASE_NODE = "ROW";//rest of world
    public static final String FEATURE_USER_OVERRIDES = "overrides";
    public static final String MEMBERSHIP_TYPE_FIREBASE_NODE = "membership";
    public static final String APP_MEMBERSHIP = "APP";
    private Membership mAllMembershipsData;
    private DatabaseReference refToUserMembershipData;
    private Subscription subscription;
    private FirebaseDatabaseManager firebaseDbManager;
    private Handler handler;

    private MembershipModel mMembershipModel;
    private List<UpdateListener<MembershipModel>> observers = new ArrayList<>(2);

    private UserStateHolder userStateManager;
    private DarioNotificationObserver mRegionChangeObserver;

    @Inject
    public UserMembershipControl(FirebaseDatabaseManager firebaseDbManagerToInject, UserStateHolder userStateManagerToInject) {
        firebaseDbManager = firebaseDbManagerToInject;
        userStateManager = userStateManagerToInject;
        // Acts only while the auth subscription is still live; it drops both Firebase listeners
        // and reruns init, which builds a new Handler and subscription, so the model is rebuilt
        // for the new region.
        mRegionChangeObserver = new DarioNotificationObserver<DarioNotificationRegionChange>(UserMembershipControl.this, DarioNotificationRegionChange.class) {
            @Override
            public void onNotify(DarioNotificationRegionChange notification) {
                if (subscription != null && !subscription.isUnsubscribed()) {
                    //cancel current fetching
                    subscription.unsubscribe();
                    removeListenerForUserDataChanges();
                    removeListenerForMembershipChanges();
                    init();
                }
            }
        };

    }

    /**
     * Firebase matches the listener by instance, so this must be the same final field that
     * getMembershipPlansAndHooks attached.
     */
    private void removeListenerForMembershipChanges() {
        firebaseDbManager.getDatabase(MEMBERSHIP_FIREBASE_TABLE, null).removeEventListener(onAllMembershipDataChanged);
    }


    /**
     * The no-argument Handler binds to the calling thread's Looper, so init must run on a Looper
     * thread, and it must run before any model update because updateMembershipModel uses handler.
     */
    public void init() {
        handler = new Handler();

        subscription = firebaseDbManager.registerForFirebaseUserAuthComplete().subscribe(new Action1<String>() {
            @Override
            public void call(String uid) {
                // A null or empty uid means no signed-in user, so all state is cleared instead of
                // fetching.
                if (uid == null || uid.isEmpty()) {
                    clear();
                    return;
                }
                registerRegionChangeObserver();
                // Order matters: the user listener looks up plans in mAllMembershipsData and
                // returns early while it is null.
                getMembershipPlansAndHooks(new Callback<Membership>() {//we need all plans before fetching user membership
                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onFinished(Membership receivedData) {
                        // A null result comes from onCancelled, in which case the user listener is
                        // never attached.
                        if (receivedData != null) {
                            saveAllMembershipsData(receivedData);
                            /*
                            Get membership pointer from users table:
                            pointer is either APP/DEV/ or actual membership type
                             Get membership plan data from membership module using the pointer
                             */
                            refToUserMembershipData = firebaseDbManager.getDatabase(USER_FLAGS_FIREBASE_NODE, uid).child(MEMBERSHIP_FIREBASE_TABLE);
                            // The listener fires once with the current value and again on every
                            // change, each time rebuilding and publishing the model.
                            refToUserMembershipData.addValueEventListener(onUserMembershipDataListener);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                });

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                log("error: " + throwable);
            }
        });
    }

    private void saveAllMembershipsData(Membership receivedData) {
        mAllMembershipsData = receivedData;
    }

    /**
     * Turns the user's membership node into a model: parse the type, find that plan, pick region
     * features, then apply the user's own overrides from the same JSON.
     */
    final ValueEventListener onUserMembershipDataListener = new ValueEventListener() {
        /*
        the value of membership data node in user node,
         it has an entry with key=MEMBERSHIP_TYPE_FIREBASE_NODE which
         value determines user membership level (along with some features overrides)
          */
        @Override
        public void onDataChange(DataSnapshot userMembershipData) {
            //Get the right membership from membership module,
            // and pass this data to this model as a feature override map (comment above).
            if (userMembershipData.getValue() == null || mAllMembershipsData == null) {
                // No data yet or plans not loaded: the current model is left as it is.
                return;
            }
            JsonObject membershipJsonData = null;
            String userMembershipType = null;
            try {
                // A map value becomes a JsonObject; a primitive value makes the cast throw, which
                // the catch below reports.
                membershipJsonData = (JsonObject) new Gson().toJsonTree(userMembershipData.getValue());
                userMembershipType = MembershipModel.parseTypeFromJson(membershipJsonData);

            } catch (Exception e) {
                // IllegalArgumentException is taken to mean the node has no type and is only
                // logged; anything else goes to the crash-in-debug reporter.
                if (e instanceof IllegalArgumentException) {
                    DarioUtils.logException("user has no type", e);
                } else {

                    HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e, "exception when trying to create user membership from json");
                }
                return;
            }
            if (userMembershipType == null) {
                return;
            }
            // An unknown type code gives null and no model is published.
            MembershipPlan membershipPlan = mAllMembershipsData.getMembershipPlanCode(userMembershipType);

            if (membershipPlan != null) {
                String userCountryCode = userStateManager.getUserMetaData().getUserRegion();
                String membershipDisplayName = membershipPlan.getmDisplayName();
                String menuIcon = membershipPlan.getIconType();
                // Features fall back in order: the user's region, then the plan's default, and if
                // both are missing nothing is published.
                MembershipFeatures userRegionMembershipData = membershipPlan.getPlanFeatures(userCountryCode);
                if (userRegionMembershipData == null) {
                    userRegionMembershipData = membershipPlan.getDefaultFeaturesForPlan();
                    if (userRegionMembershipData == null) {
                        DarioUtils.log("No plan for region " + userCountryCode + " on plan " + userMembershipType);
                        return;
                    }
                }
                // A non-empty region name wins; for example a region name of "" falls back to the
                // plan's display name.
                final String finalDisplayName = !TextUtils.isEmpty(userRegionMembershipData.getPlanDisplayName()) ? userRegionMembershipData.getPlanDisplayName() : membershipDisplayName;
                final String finalMenuIcon = menuIcon;
                final String finalUserMembershipType = userMembershipType;
                MembershipModel modelToSet = MembershipModel.create(finalUserMembershipType, finalDisplayName, MembershipIcons.getImageByMembershipIconType(finalMenuIcon), userRegionMembershipData.getMapOfAllFeatures(), mAllMembershipsData.getAllHooks());
                // Applied after create so per-user values from the node take precedence over the
                // plan's features.
                modelToSet.parseUserFeatureIntoModel(membershipJsonData);
                updateMembershipModel(modelToSet);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DarioUtils.logE("on cancelled");
        }
    };

    /**
     * Parses the whole membership table into plans plus shared upgrade hooks and hands the result
     * to the pending callback.
     */
    final ValueEventListener onAllMembershipDataChanged = new ValueEventListener() {
        /* all the membership plans + the upgrade hooks data */
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            Map<String, MembershipPlan> receivedMembershipPlans = new HashMap<>();
            // Stays null when the hooks node is missing or fails to parse; null is then passed to
            // each plan and to Membership.
            Map<String, String> rowUpgradeHooks= null;
            if (dataSnapshot.hasChild(MEMBERSHIP_UPGRADE_HOOKS_FIREBASE_NODE)) {
                DataSnapshot upgradeHooksNode = dataSnapshot.child(MEMBERSHIP_UPGRADE_HOOKS_FIREBASE_NODE);
                try {
                    rowUpgradeHooks = DarioUtils.toStringMap(JsonUtils.jsonToMap((JsonObject) new Gson().toJsonTree(upgradeHooksNode.getValue())));
                } catch (Exception e) {
                    HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e, "exception when parsing " + upgradeHooksNode);
                }
            }
            if (dataSnapshot.hasChild(MEMBERSHIP_PLANS_FIREBASE_NODE)) {
                for (DataSnapshot membershipPlanSnapshot : dataSnapshot.child(MEMBERSHIP_PLANS_FIREBASE_NODE).getChildren()) {
                    // Entries with a null key or value are skipped, and a plan that fails to parse
                    // is reported and left out while the rest are kept.
                    if(membershipPlanSnapshot.getKey() != null && membershipPlanSnapshot.getValue() != null){
                        try {
                            MembershipPlan mpToAdd = MembershipPlan.parseJson((JsonObject) new Gson().toJsonTree(membershipPlanSnapshot.getValue()), rowUpgradeHooks);
                            receivedMembershipPlans.put(membershipPlanSnapshot.getKey(), mpToAdd);
                        }catch(Exception e){
                            HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e, "exceptin when parsing " + membershipPlanSnapshot);
                        }
                    }
                }
            }

            // The callback is null after clear, in which case the parsed result is dropped.
            if (mCallmeWhenAllPlansAreFetched != null) {
                mCallmeWhenAllPlansAreFetched.onFinished(new Membership(rowUpgradeHooks, receivedMembershipPlans));
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Reporting null on cancellation stops init from attaching the user listener.
            if (mCallmeWhenAllPlansAreFetched != null) {
                mCallmeWhenAllPlansAreFetched.onFinished(null);
            }
        }
    };

    /**
     * Single slot: a later getMembershipPlansAndHooks call replaces the earlier callback.
     */
    private Callback<Membership> mCallmeWhenAllPlansAreFetched = null;

    private void getMembershipPlansAndHooks(Callback<Membership> callMeWhenAllPlansAreFetched) {
        mCallmeWhenAllPlansAreFetched = callMeWhenAllPlansAreFetched;
        DatabaseReference dbRefToRowTable = firebaseDbManager.getDatabase(MEMBERSHIP_FIREBASE_TABLE, null);
        // This listener is persistent, so every later change to the table runs the callback again
        // and replaces the stored plans.
        dbRefToRowTable.addValueEventListener(onAllMembershipDataChanged);
    }

    private void updateMembershipModel(MembershipModel modelToSet) {
        log("updateMembershipModel: " + modelToSet);
        // Cancels any pending expiry so at most one timer is queued, for the newest model.
        handler.removeCallbacks(this);
        if (modelToSet != null) {
            Long expirationTimestampInSeconds = modelToSet.getExpiration();
            // Expiration is in seconds; null or non-positive means no expiry and no timer.
            if (expirationTimestampInSeconds != null && expirationTimestampInSeconds > 0) {
                long currentTimestampInMillis = System.currentTimeMillis();
                long expirationTimestampInMillis = TimeUnit.SECONDS.toMillis(expirationTimestampInSeconds);
                // Example: expiration 1000 s becomes 1,000,000 ms; with now at 900,000 ms the
                // timer fires in 100,000 ms.
                long timeInMillisToMembershipExpiration = expirationTimestampInMillis - currentTimestampInMillis;
                log("membership will expire in " + timeInMillisToMembershipExpiration);
                if (timeInMillisToMembershipExpiration > 0) {
                    handler.postDelayed(this, timeInMillisToMembershipExpiration);
                } else { //already expired, create empty model
                    modelToSet = MembershipModel.createEmptyModel();
                }
            }
        } else {
            // A null model, as sent by run on expiry, is published as an empty model rather than
            // null.
            modelToSet = MembershipModel.createEmptyModel();
        }

        mMembershipModel = modelToSet;
        // Listeners are called on the caller's thread, once per published model.
        for (UpdateListener<MembershipModel> listener : observers) {
            listener.onUpdate(mMembershipModel);
        }
    }

    /**
     * Full reset for sign-out: after this no auth updates arrive and observers are gone, so init
     * must run again and listeners must re-register.
     */
    private void clear() {
        log("clear: obsSize = " + observers.size());
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (handler != null) {
            handler.removeCallbacks(this);
        }
        observers.clear();
        mCallmeWhenAllPlansAreFetched = null;
        mMembershipModel = null;
        removeListenerForUserDataChanges();
        removeListenerForMembershipChanges();
        removeRegionChangeObserver();
        if (refToUserMembershipData != null) {
            // Dropped after its listener was removed above, so removeListenerForUserDataChanges
            // does nothing until init sets a new reference.
            refToUserMembershipData = null;
        }
    }

    /**
     * Replays the current model at once when one exists, so a late observer does not wait for the
     * next change.
     */
    public void addObserver(UpdateListener<MembershipModel> updateListener) {
        observers.add(updateListener);
        if(updateListener != null){
            if(mMembershipModel != null){
                updateListener.onUpdate(getMembershipModel());
            }
        }
    }

    public void removeObserver(UpdateListener<MembershipModel> updateListener) {
        observers.remove(updateListener);
    }

    /**
     * can be null - if membership data was not fetched yet or was cleared
     * @return the current membership model
     */
    public MembershipModel getMembershipModel() {
        return mMembershipModel;
    }


    @Override
    public void run() {//membership will eventually expire
        log("membership expired");
        updateMembershipModel(null);
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

    private void removeListenerForUserDataChanges() {
        if (refToUserMembershipData != null) {
            refToUserMembershipData.removeEventListener(onUserMembershipDataListener);
        }
    }

    public void setMembershipOpenToAllInDev(boolean isEnabled) {
        // Does nothing unless both the environment's hints flag and the global open-to-all setting
        // are true.
        if (!Dario.ENVIRONMENT.isShowHints() || !(Boolean) Dario.getGlobalSettings().getIsMembershipOpenToAllSetting().getValue()) {
            return;
        }
        // Every feature is opened with no upgrade hooks and icon 0; the next Firebase update
        // replaces this model.
        MembershipModel modelToSet = MembershipModel.create("DEVICE", "DEV", 0, MembershipFeatures.getOpenMapForAllFeatures(), new HashMap<>());
        updateMembershipModel(modelToSet);
    }


    private void registerRegionChangeObserver() {
        // Registered on each successful auth, and removed by owner in removeRegionChangeObserver.
        Dario.getNotificationManager().registerObserver(mRegionChangeObserver);
    }


    private void removeRegionChangeObserver() {
        // Removes by owner, which covers the region observer because it was created with this
        // instance as owner.
        Dario.getNotificationManager().removeAllObserversForOwner(this);
    }
}
