/*
 * Keeps usage-reminder configs and per-reminder display state in two concurrent maps, loaded from
 * JSON files in the cache directory and written back as the state changes. All file reads and
 * writes, and the work behind each returned Observable, run on one static single-thread executor,
 * so tasks run one at a time in submission order. The constructor queues the initial load first,
 * so queries subscribed after construction see the loaded maps. A listener from
 * getUpdateListener() replaces the cached reminder list and sets a preference flag. The next load
 * uses that flag to merge the new list with the saved state.
 */
package com.cynevia.darioandroid.usage_reminders.model;

import android.support.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.resource.UpdatedFileInLocalStorage;
import com.cynevia.darioandroid.usage_reminders.events.EventEntity;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.FileUtils;
import com.cynevia.darioandroid.utils.HockeyLogUtils;
import com.cynevia.darioandroid.utils.JsonUtils;
import com.cynevia.darioandroid.utils.UpdateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.schedulers.Schedulers;

public class UsageReminderModel implements IUsageReminderModelGateway {

    /**
     * Gson setup used to read and write the reminder list, with
     * EventEntity.EventEntityDesirializer registered for EventEntity fields such as trigger and
     * clean.
     */
    private static final GsonBuilder mGsonBuilderForUsageReminderSerialized = new GsonBuilder().registerTypeAdapter(EventEntity.class, new EventEntity.EventEntityDesirializer());
    /**
     * Runtime list type for Gson, captured through an anonymous TypeToken subclass because generic
     * type arguments are erased.
     */
    private static final Type mTypeOfUsageReminderSerialized = new TypeToken<ArrayList<UsageReminderSerialized>>() {
    }.getType();
    /**
     * Static, so every instance and clearAll() share one queue; with a single thread, tasks never
     * overlap.
     */
    private static ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
    private final DarioPreferences mDarioPrefs;
    /**
     * Reminder state keyed by view name; this map is what the state file persists and what
     * isActive() reads.
     */
    private volatile Map<String, UsageReminderState> nameToStateMap = new ConcurrentHashMap<>();
    /**
     * Reminder configs keyed by view name, filled from the reminder list during load and updated
     * by save().
     */
    private volatile Map<String, UsageReminderSerialized> elementToConfigMap = new ConcurrentHashMap<>();

    public UsageReminderModel(FirebaseDatabaseManager firebaseDatabaseRef, DarioPreferences darioPreferences) {
        mDarioPrefs = darioPreferences;
        // This only queues the load; both maps stay empty until the executor runs it.
        initializeAll();
    }

    @Override
    public Observable<UsageReminderSerialized> getUsageReminderConfig(final String name) {
        // doesn't matter if we fetch from memory or do a pivot to ui,
        // either way, this will be async to ui
        return Observable.fromCallable(new Callable<UsageReminderSerialized>() {
            @Override
            public UsageReminderSerialized call() throws Exception {
                return elementToConfigMap.get(name);
            }
        }).subscribeOn(Schedulers.from(writeExecutor));
    }

    @Override
    public void clearToolTip(String name) {
        // This runs on the caller's thread rather than the executor, reading the concurrent map
        // directly.
        UsageReminderSerialized usageReminderEntity = elementToConfigMap.get(name);
        if (usageReminderEntity == null) return; // no config loaded for this name
        // An empty times list turns isActive() false once save() has copied it into the state. For
        // example, state times [3, 5] become [], so size() > 0 fails.
        usageReminderEntity.setTimes(new ArrayList<>());
        usageReminderEntity.setShowed();
        save(usageReminderEntity);
    }

    @Override
    public Observable<Boolean> isActive(final String elementToppingOnto) {

        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                UsageReminderState usageReminderState = nameToStateMap.get(elementToppingOnto);
                if (usageReminderState == null) return false;
                // True only when a state exists and its times list still holds at least one entry;
                // a reminder that was never loaded, or was cleared, reports false.
                return usageReminderState.getTimes().size() > 0;
            }
        }).subscribeOn(Schedulers.from(writeExecutor));
    }

    @Override
    public Observable<List<UsageReminderSerialized>> getAllInForScreen(final String name) {
        return Observable.fromCallable(new Callable<List<UsageReminderSerialized>>() {
            @Override
            public List<UsageReminderSerialized> call() throws Exception {
                ArrayList<UsageReminderSerialized> usageReminderEntities = new ArrayList<>();
                for (UsageReminderSerialized serialized : elementToConfigMap.values()) {
                    // The screen name matches ignoring case, and only configs whose popup type is
                    // INAPP are kept, so tooltip configs never appear here.
                    if (name.equalsIgnoreCase(serialized.getScreen())
                            && serialized.getPopupType().equalsIgnoreCase(UsageReminderModelConsts.INAPP)) {
                        usageReminderEntities.add(serialized);
                    }
                }
                return usageReminderEntities;
            }
        }).subscribeOn(Schedulers.from(writeExecutor));
    }

    @Override
    public void save(final UsageReminderSerialized config) {

        // State entries are created only during load, so a config whose view name was not in the
        // loaded list is ignored entirely.
        if (nameToStateMap.get(config.getViewName()) == null)
            return; // no state for this reminder, no need to save

        // The config map changes at once on the calling thread, while the state update and the
        // file write wait their turn on the executor.
        elementToConfigMap.put(config.getViewName(), config);
        writeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UsageReminderState state;
                state = nameToStateMap.get(config.getViewName());
                // If no state is found when the task runs, one is rebuilt from the config.
                if (state == null) state = new UsageReminderState(config.getViewName(), config.getTimes());
                // everything here need to be save and correct and we read and write only from single active thread,
                // so anything read from memory is greanted correct
                state.setShowed(config.isShowed());
                // The state takes the config's list object itself, so the two share it from here
                // on.
                state.setTimesToShow(config.getTimes());
                nameToStateMap.put(config.getViewName(), state);
                // Rewrites the whole state file from every entry in the map, not just this
                // reminder's entry.
                writeUsageReminderConfigFile();
            }
        });
    }

    /**
     * Deletes both cache files on the shared executor, after any tasks already queued. Existing
     * instances keep their in-memory maps, so a later save() writes the state file again.
     */
    public synchronized static void clearAll() {
        writeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File reminderListFile = getListOfRemindersFromCacheDir();
                if (reminderListFile.exists() && reminderListFile.canWrite()) {
                    reminderListFile.delete();
                }
                
                File reminderStateFile = getUsageReminderStateFileFromCacheDir();
                if (reminderStateFile.exists() && reminderStateFile.canWrite()) {
                    reminderStateFile.delete();
                }
            }
        });
    }

    private void initializeAll() {
        writeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // if we never ran before and state doesn't exit
                // all of the data will be null
                List<UsageReminderState> stateOfReminders = readStateOfRemindersFromFile();
                // State must be in the map before the list is processed. That way
                // makeSureRemindersHasState() creates blank state only for names with no saved
                // state, and updateStateOnReminder() finds the saved values.
                saveStateToMemory(stateOfReminders);
                List<UsageReminderSerialized> listOfReminders = readListOfRemindersFromFile();
                initializeUsageReminderList(listOfReminders, stateOfReminders);
            }
        });
    }

    private void initializeUsageReminderList(List<UsageReminderSerialized> listOfReminders, List<UsageReminderState> stateOfReminders) {
        if (listOfReminders == null) return; // something bad happend we cant proceed
        // The update listener sets this flag after caching a new list. It is cleared below once
        // this pass ends, so the update merge rule applies to one load only.
        boolean isDoingRemindersUpdate = mDarioPrefs.getNeedToUpdateRemindersList();
        // we dont wont to override "showed" stated, so if we don't have it, create blank state for reminder
        UsageReminderSerialized currentReminder;
        for (int i = 0; i < listOfReminders.size(); i++) {
            currentReminder = listOfReminders.get(i);
            // Order matters: the state must exist before updateStateOnReminder() reads it, and the
            // config enters the map only after its times and showed flag are settled.
            makeSureRemindersHasState(currentReminder);
            updateStateOnReminder(currentReminder, isDoingRemindersUpdate);
            createUsageReminderEntity(currentReminder);
        }

        if (isDoingRemindersUpdate) {
            mDarioPrefs.setNeedToUpdateRemindersList(false);
        }
    }

    private void createUsageReminderEntity(UsageReminderSerialized serialized) {
        if (serialized != null) {
            elementToConfigMap.put(serialized.getViewName(), serialized);
        }
    }

    private void updateStateOnReminder(UsageReminderSerialized something, boolean isDoingRemindersUpdate) {
        UsageReminderState currentState;
        currentState = nameToStateMap.get(something.getViewName());
        if (currentState == null) return; // shouldnt get here

        // The test reduces to "not updating, or state already showed". During an update, a
        // reminder whose state has showed false keeps the times from the new list. One with showed
        // true gets its saved times back and is marked showed.
        if (!isDoingRemindersUpdate ||
                (isDoingRemindersUpdate && currentState.isShowed())) {
            // if we are not in reminders update (meaning that there was no update in reminders list), state
            // will always be true, if we are in reminders update, we only modify
            // reminders that has been already showed
            something.setTimes(currentState.getTimes());
            if (currentState.isShowed()) something.setShowed();
        }
    }

    private void makeSureRemindersHasState(UsageReminderSerialized something) {
        if (!nameToStateMap.containsKey(something.getViewName())) {
            // The state gets its own copy of the config's times, so at this point the two lists
            // are not shared.
            UsageReminderState usageReminderState = new UsageReminderState(something.getViewName(), new LinkedList<>(something.getTimes()));
            nameToStateMap.put(something.getViewName(), usageReminderState);
        }
    }

    private void saveStateToMemory(Collection<UsageReminderState> listOfReminders) {
        if (listOfReminders != null)
            for (UsageReminderState state : listOfReminders) {
                nameToStateMap.put(state.getName(), state);
            }
    }

    @NonNull
    private static File getUsageReminderStateFileFromCacheDir() {
        return FileUtils.getFileFromCacheDir(UsageReminderModelConsts.REMINDER_STATE_FILE_NAME);
    }

    @NonNull
    private static File getListOfRemindersFromCacheDir() {
        return FileUtils.getFileFromCacheDir(UsageReminderModelConsts.REMINDER_LIST_FILE_NAME);
    }

    /**
     * Returns null when the state file is missing, as on a first run; saveStateToMemory() then
     * adds nothing.
     */
    private List<UsageReminderState> readStateOfRemindersFromFile() {
        List<UsageReminderState> toReturnList;
        try {
            FileInputStream file = new FileInputStream(getUsageReminderStateFileFromCacheDir());
            Type type = new TypeToken<ArrayList<UsageReminderState>>() {
            }.getType();
            toReturnList = new JsonUtils.JsonParseUtils<List<UsageReminderState>>().readJsonFromFile(file, type, new GsonBuilder());

        } catch (FileNotFoundException e) {
            return null;
        }
        if (toReturnList == null) return null;
        return toReturnList;
    }

    /**
     * Prefers the cached list file. After a logged IOException it returns null, which makes
     * initializeUsageReminderList() stop.
     */
    private List<UsageReminderSerialized> readListOfRemindersFromFile() {
        List<UsageReminderSerialized> toReturnList = null;
        try (FileInputStream file = new FileInputStream(getListOfRemindersFromCacheDir())) {
            toReturnList = new JsonUtils.JsonParseUtils<List<UsageReminderSerialized>>().readJsonFromFile(file,
                    mTypeOfUsageReminderSerialized, mGsonBuilderForUsageReminderSerialized);
        } catch (FileNotFoundException e) {
            // read local json from raw file
            InputStream inputStream = Dario.getInstance().getApplicationContext().getResources().openRawResource(R.raw.usage_reminders);
            // The cache is seeded from the bundled raw resource, so later loads find the file.
            toReturnList = writeInputToLocalCache(mGsonBuilderForUsageReminderSerialized, mTypeOfUsageReminderSerialized, inputStream);
        } catch (IOException e) {
            DarioUtils.logException("cant read file ", e);
        }
        return toReturnList;
    }

    /**
     * Parses the stream, replaces the cached list file with the parsed list and returns that list.
     * It serves both the bundled default and downloaded updates.
     */
    private static List<UsageReminderSerialized> writeInputToLocalCache(GsonBuilder gsonBuilderForUsageReminderSerialized, Type typeOfUsageReminderSerialized, InputStream localInputStream) {
        List<UsageReminderSerialized> toReturnList = new JsonUtils.JsonParseUtils<List<UsageReminderSerialized>>().readJsonFromFile(localInputStream,
                typeOfUsageReminderSerialized, gsonBuilderForUsageReminderSerialized);
        File file = getListOfRemindersFromCacheDir();
        if (file.exists()){
            file.delete();
        }
        new JsonUtils.JsonParseUtils<List<UsageReminderSerialized>>().writeToJsonFile(file,
                typeOfUsageReminderSerialized, gsonBuilderForUsageReminderSerialized, toReturnList);
        return toReturnList;
    }

    private void writeUsageReminderConfigFile() { // this should only be called from our thread
        // Despite the method name, the output is the state map: every UsageReminderState is
        // written to the state file, after the old file is deleted.
        File file = getUsageReminderStateFileFromCacheDir();
        if (file.exists()){
            file.delete();
        }

        GsonBuilder gsonBuilderForUsageReminderSerialized = new GsonBuilder();
        Type typeOfUsageReminderSerialized = new TypeToken<ArrayList<UsageReminderState>>() {
        }.getType();
        new JsonUtils.JsonParseUtils<Collection<UsageReminderState>>().writeToJsonFile(file,
                typeOfUsageReminderSerialized, gsonBuilderForUsageReminderSerialized, nameToStateMap.values());
    }

    /**
     * Returns a new listener on each call. It reacts only to updated files whose trimmed name
     * contains the reminder list file name, and it does its file work on the calling thread rather
     * than on writeExecutor.
     */
    public static UpdateListener<UpdatedFileInLocalStorage> getUpdateListener() {
        return new UpdateListener<UpdatedFileInLocalStorage>() {
            @Override
            public void onUpdate(UpdatedFileInLocalStorage updatedFileInLocalStorage) {
                if (updatedFileInLocalStorage.getFileName().trim().contains(UsageReminderModelConsts.REMINDER_LIST_FILE_NAME)) {
                    // The update flag below is set even when opening the updated file fails.
                    try {
                        writeInputToLocalCache(mGsonBuilderForUsageReminderSerialized,
                                mTypeOfUsageReminderSerialized, new FileInputStream(updatedFileInLocalStorage.getUpdatedFile()));
                    } catch (FileNotFoundException e) {
                        HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e, "couldnt update "
                                + updatedFileInLocalStorage.getFileName());
                    }
                    // the new list is merged with the saved states on the next initialization
                    Dario.getInstance().getPreferences().setNeedToUpdateRemindersList(true);
                }
            }
        };
    }
}
