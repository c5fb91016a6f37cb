/*
 * Supplies the welcome slides. It first builds the bundled default page models on a background
 * task and hands them to the listener. It then reads the Firebase node
 * dynamic_screens/welcome_android, picks the child named after the user's region or else the
 * fallback child, and keeps listening to that child. Each data change becomes a new set of page
 * models whose background images are downloaded, and the set replaces the current models only once
 * every image has finished. A region-change notification restarts this sequence, a delayed
 * Runnable on the handler reports the end of downloading after six seconds, and clear() detaches
 * the listeners, pending image callbacks, timeout and observer.
 */
package com.cynevia.darioandroid.welcome.slides.control;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.loc.DarioNotificationRegionChangeInternal;
import com.cynevia.darioandroid.utils.ConditionPool;
import com.cynevia.darioandroid.utils.NetworkUtils;
import com.cynevia.darioandroid.utils.UpdateListener;
import com.cynevia.darioandroid.utils.imageloader.ImageLoadManager;
import com.cynevia.darioandroid.utils.imageloader.LoadImageCallback;
import com.cynevia.darioandroid.welcome.slides.control.initial.WelcomeDefaultModelsProvider;
import com.cynevia.darioandroid.welcome.slides.control.model.WelcomeZoneModel;
import com.cynevia.darioandroid.welcome.slides.event.DarioWelcomeDownloadEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Acts as the persistent Firebase listener for the chosen region node and as the Runnable posted
 * for the image-loading timeout.
 */
public class WelcomeDynamicStateControl implements ValueEventListener, Runnable {

    /**
     * Child read when the root snapshot has no child whose name equals the user's region.
     */
    public static final String DEFAULT_REGION_CHILD_NAME = "ROW";
    public static final String ROOT_TABLE_KEY = "welcome_android";
    /**
     * The keys below are looked up inside each page node of the region node.
     */
    private static final String BACKGROUND_URL = "backgroundURL";
    private static final String ACTION_ZONES = "action_zones";
    public static final String TAG = "WelcomeDynamicScreens";
    private static final String DEFAULT = "default";
    /**
     * Background key tried only on devices whose is_long resource is false, after the aspect-ratio
     * key.
     */
    private static final String BG_NOT_LONG = "2x";
    /**
     * Milliseconds (six seconds) before run() reports that downloading has ended, even if some
     * images are still loading.
     */
    private static final int IMAGE_LOAD_WAIT_DELAY = 6000;
    private final WelcomeScreenAspectRatioHelper aspectRatioHelper;
    private final Handler handler = new Handler();
    /**
     * One-shot listener on the root node, kept so that a newer request can detach it if it has not
     * fired yet.
     */
    private ValueEventListener initialReadListener;
    /**
     * Starts as the root node and is replaced by the region child once the initial read completes.
     */
    private DatabaseReference dbReference;
    /**
     * Reloads only when the notification says the region really changed, so the defaults are
     * published again and the node is resolved anew for the new region.
     */
    private DarioNotificationObserver regionChangeObserver = new DarioNotificationObserver<DarioNotificationRegionChangeInternal>(this, DarioNotificationRegionChangeInternal.class) {
        @Override
        public void onNotify(DarioNotificationRegionChangeInternal object) {
            boolean isRegionChanged = object.isRegionChanged();
            Log.d(TAG, "onRegionChange: changed = " + isRegionChanged + "; " + object.getOldRegion() + " -> " + object.getRegion());
            if (isRegionChanged) {
                updateData();
            }
        }
    };
    /**
     * One slot per page in the current download batch, keyed by page index; set to null once every
     * slot is complete.
     */
    @Nullable
    private ConditionPool conditionPool;
    /**
     * Models whose images are still loading, kept apart from welcomePageModels so the listener
     * never receives a half-loaded set.
     */
    private List<WelcomePageModel> pendingModels;
    private List<WelcomePageModel> welcomePageModels;
    @Nullable
    private UpdateListener<List<WelcomePageModel>> pageUpdateListener;
    /**
     * Non-null only while the default models are being built; getWelcomePageModels blocks on it.
     */
    private AsyncTask<Void, Void, List<WelcomePageModel>> task;


    /**
     * Creating an instance starts loading at once. The Handler field binds to the creating
     * thread's Looper, so construction needs a thread that has one, such as the main thread.
     */
    public WelcomeDynamicStateControl() {
        Dario.getNotificationManager().registerObserver(regionChangeObserver);
        this.aspectRatioHelper = new WelcomeScreenAspectRatioHelper();
        updateData();
    }

    /**
     * doInBackground runs off the main thread and onPostExecute on it, so the defaults are
     * published before Firebase observing starts and no remote set can arrive first. Each call
     * creates a new task and overwrites the field.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateData() {
        Log.d(TAG, "updateData");
        task = new AsyncTask<Void, Void, List<WelcomePageModel>>() {

            @Override
            protected List<WelcomePageModel> doInBackground(Void... voids) {
                return WelcomeDefaultModelsProvider.getDefaultWelcomePageModels();
            }

            @Override
            protected void onPostExecute(List<WelcomePageModel> welcomePageModels) {
                WelcomeDynamicStateControl.this.welcomePageModels = welcomePageModels;
                notifyPageModelsUpdated();
                requestDataObserving();
                task = null;
            }
        };
        task.execute();
    }

    /**
     * Detaches both listeners from whatever reference was current, which may already be the region
     * child, before resolving the node again from the root.
     */
    private void requestDataObserving() {
        Log.d(TAG, "requestDataObserving: " + dbReference);
        if (dbReference != null) {
            if (initialReadListener != null) {
                dbReference.removeEventListener(initialReadListener);
            }
            dbReference.removeEventListener(this);
        }
        dbReference = FirebaseDatabase.getInstance().getReference("dynamic_screens").child(ROOT_TABLE_KEY);

        // A single read of the root decides which child to observe: the user's region if present,
        // otherwise the fallback child.
        initialReadListener = new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.d(TAG, "onDataChange");
                // Nulling the field means a later request has nothing stale to remove.
                dbReference.removeEventListener(this);
                initialReadListener = null;
                String userRegion = Dario.getInstance().getPreferences().getUserRegion();
                if (dataSnapshot.hasChild(userRegion)) {
                    Log.d(TAG, "hasChild " + userRegion);
                    dbReference = dbReference.child(userRegion);
                } else {
                    Log.d(TAG, "no such region child " + userRegion);
                    dbReference = dbReference.child(DEFAULT_REGION_CHILD_NAME);
                }
                // This class's onDataChange now runs for the current data and again on every later
                // change.
                dbReference.addValueEventListener(WelcomeDynamicStateControl.this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(TAG, "region onCancelled: " + databaseError);
            }
        };

        dbReference.addListenerForSingleValueEvent(initialReadListener);
    }

    public void setPageUpdateListener(UpdateListener<List<WelcomePageModel>> pageUpdateListener) {
        this.pageUpdateListener = pageUpdateListener;
    }

    public void clear() {
        Log.d(TAG, "clear");
        if (dbReference != null) {
            dbReference.removeEventListener(this);
        }
        pageUpdateListener = null;
        clearPendingModels();
        handler.removeCallbacks(this);
        Dario.getNotificationManager().removeAllObserversForOwner(this);
    }

    /**
     * Drops the image callbacks for every URL in the unfinished batch, so that batch cannot
     * complete into this object after being replaced.
     */
    private void clearPendingModels() {
        Log.d(TAG, "clearPendingModels");
        if (pendingModels != null) {
            for (WelcomePageModel model : pendingModels) {
                ImageLoadManager.getInstance().removeCallbacksFromTask(model.getBackgroundUrl());
            }
            pendingModels = null;
        }
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        Log.d(TAG, "onDataChange " + dataSnapshot);
        Iterable<DataSnapshot> iterable = dataSnapshot.getChildren();
        List<WelcomePageModel> welcomePageModels = new ArrayList<>((int) dataSnapshot.getChildrenCount());
        int index = 0;
        for (DataSnapshot pageData : iterable) {
            String backgoundUrl = getBgUrlFromData(pageData.child(BACKGROUND_URL));
            Log.d(TAG, "backgroundUrl = " + backgoundUrl);

            DataSnapshot actionZonesNode = pageData.child(ACTION_ZONES);
            List<WelcomeZoneModel> welcomeZoneModels = new ArrayList<>((int) actionZonesNode.getChildrenCount());
            for (DataSnapshot zoneSnapshot : actionZonesNode.getChildren()) {

                Log.d(TAG, "zoneSnapshot = " + zoneSnapshot);
                // Zones that map to null are skipped rather than added.
                WelcomeZoneModel zoneModel = zoneSnapshot.getValue(WelcomeZoneModel.class);


                if (zoneModel != null) {
                    welcomeZoneModels.add(zoneModel);
                }
            }
            Log.d(TAG, "action_zones = " + welcomeZoneModels);

            welcomePageModels.add(new WelcomePageModel(backgoundUrl, welcomeZoneModels, index));
            index++;
        }
        // The new models are not published here; they wait until all their images have loaded.
        downloadImages(welcomePageModels);
    }

    /**
     * When offline, the remote set is discarded and the current models stay until the next data
     * change.
     */
    private void downloadImages(List<WelcomePageModel> welcomePageModels) {
        Log.d(TAG, "downloadImages: size = " + welcomePageModels.size());
        if (!NetworkUtils.isOnline(Dario.getInstance())) {
            Log.d(TAG, "not online: return");
            return;
        }
        Dario.getNotificationManager().broadcast(new DarioWelcomeDownloadEvent(true));
        // Started before the loads, so run() reports the end of downloading if the batch takes
        // longer than the delay.
        handler.postDelayed(this, IMAGE_LOAD_WAIT_DELAY);
        clearPendingModels();

        pendingModels = welcomePageModels;
        conditionPool = new ConditionPool(pendingModels.size());

        Log.d(TAG, "downloadImages: pendingModels = " + (pendingModels == null ? "null" : pendingModels.size()));
        for (final WelcomePageModel model : welcomePageModels) {
            // Each slot is marked incomplete before its image load is requested.
            conditionPool.setConditionState(model.getIndex(), false);
            ImageLoadManager.getInstance().loadImage(model.getBackgroundUrl(), new LoadImageCallback<WelcomePageModel>(model) {
                @Override
                public void onResult(Drawable drawable) {
                    WelcomePageModel param = getParam();
                    Log.d(TAG, "onResult: " + param.getBackgroundUrl());
                    // A failed load yields a null drawable and falls back to a bundled background,
                    // so the page still counts as done and the batch can finish.
                    if (drawable == null) {
                        drawable = Dario.getInstance().getResources().getDrawable(R.drawable.welcome_default_bg_row_0);
                    }
                    param.setDrawable(drawable);
                    conditionPool.setConditionComplete(param.getIndex());
                    // The last image to arrive cancels the timeout, reports the end of
                    // downloading, and promotes the pending set to the published one.
                    if (conditionPool.isAllConditionsComplete()) {
                        Log.d(TAG, "all conditions complete; pendingModels = " + (pendingModels == null ? "null" : pendingModels.size()));
                        handler.removeCallbacks(WelcomeDynamicStateControl.this);
                        conditionPool = null;
                        Dario.getNotificationManager().broadcast(new DarioWelcomeDownloadEvent(false));
                        updateWelcomeModels();
                    }
                }
            });
        }
    }

    /**
     * Tries keys in order: the screen's aspect-ratio key if this page has it, then "2x" on devices
     * that are not long, then "default". For example, a non-long device whose page lacks its ratio
     * key but has "2x" uses the "2x" URL. The result is null when none of these keys holds a
     * value.
     */
    private String getBgUrlFromData(@NonNull DataSnapshot pageData) {
        String aspectRatioKey = aspectRatioHelper.getBgUrlKey();
        Log.d(TAG, "getBgUrlFromData aspectRatioKey = " + aspectRatioKey);
        if (aspectRatioKey != null && pageData.hasChild(aspectRatioKey)) {
            Log.d(TAG, "getBgUrlFromData aspectRatioKey: " + aspectRatioKey);
            return pageData.child(aspectRatioKey).getValue(String.class);
        }
        boolean isLong;
        isLong = Dario.getInstance().getResources().getBoolean(R.bool.is_long);
        Log.d(TAG, "is device long = " + isLong);
        if (!isLong && pageData.hasChild(BG_NOT_LONG)) {
            Log.d(TAG, "getBgUrlFromData notlong: " + BG_NOT_LONG);
            return pageData.child(BG_NOT_LONG).getValue(String.class);
        }
        Log.d(TAG, "getBgUrlFromData default: " + DEFAULT);
        return pageData.child(DEFAULT).getValue(String.class);
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        Log.d(TAG, "onCancelled: " + databaseError);

    }

    /**
     * Replaces the published models with the finished batch and clears the pending reference
     * before notifying.
     */
    private void updateWelcomeModels() {
        Log.d(TAG, "updateWelcomeModels: " + (pendingModels == null ? "null" : pendingModels.size()));
        welcomePageModels = pendingModels;
        pendingModels = null;
        notifyPageModelsUpdated();
    }

    private void notifyPageModelsUpdated() {
        Log.d(TAG, "notifyPageModelsUpdated");
        if (pageUpdateListener != null) {
            pageUpdateListener.onUpdate(welcomePageModels);
        }
    }

    /**
     * If the defaults are not ready, the calling thread blocks on the task's result. With neither
     * models nor a task it throws. If the wait fails or is interrupted, the stack trace is printed
     * and the current field value, possibly null, is returned.
     */
    @SuppressWarnings("squid:S1166")
    @NonNull
    public List<WelcomePageModel> getWelcomePageModels() {
        if (welcomePageModels == null) {
            if (task == null) {
                throw new IllegalStateException("Should not be here");
            } else {
                Log.d(TAG, "We come to situation when we need a models, but they are not ready yet");
                try {
                    welcomePageModels = task.get();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return welcomePageModels;
    }

    @Override
    public void run() {
        // Image loading took too long: report that downloading has ended so the screen can proceed.
        Log.d(TAG, "wait delay ended");
        Dario.getNotificationManager().broadcast(new DarioWelcomeDownloadEvent(false));
    }
}
