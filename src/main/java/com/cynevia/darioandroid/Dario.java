/*
 * Acts as the process-wide Android application object: it builds the Dagger component, injects
 * itself, and then initialises crash reporting, logging, SQLCipher, the Facebook SDK, push,
 * analytics, Firebase and other app-wide helpers in a fixed order inside onCreate. Once onCreate
 * has stored the instance, other code reaches it through the static getInstance and static
 * accessors. It also manages the signed-in user's credentials, keeping some in injected
 * preferences and some in memory. From those stored values it derives a user secret and a database
 * name, and it fetches CouchDB tokens on a background thread. It also tracks foreground/background
 * state to trigger sync, and holds a weak handle to the main tab activity.
 */
package com.cynevia.darioandroid;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.cynevia.darioandroid._devmode.setting.GlobalSettings;
import com.cynevia.darioandroid._devmode.tool.DevTools;
import com.cynevia.darioandroid.amazonaws.ImageLoader;
import com.cynevia.darioandroid.analytics.AnalyticsManager;
import com.cynevia.darioandroid.analytics.IAnalyticsManager;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.communication.sync.EventLogSynchronizer;
import com.cynevia.darioandroid.communication.sync.pedo.PedoSynchronizer;
import com.cynevia.darioandroid.community.facebook.FacebookController;
import com.cynevia.darioandroid.crypto.Crypto;
import com.cynevia.darioandroid.dagger2.components.DaggerDarioAppGlobalComponents;
import com.cynevia.darioandroid.dagger2.components.DarioAppGlobalComponents;
import com.cynevia.darioandroid.dagger2.modules.AppModule;
import com.cynevia.darioandroid.darioService.DarioServiceManager;
import com.cynevia.darioandroid.darioService.IDarioService;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.FitnessAppDataManager;
import com.cynevia.darioandroid.glucometer.DriverDevice;
import com.cynevia.darioandroid.notifications.DarioNotificationManager;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncChangeScenario;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncFinished;
import com.cynevia.darioandroid.push.IPushNotificationManager;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.response.data.DarioCouchDbLoginResponse;
import com.cynevia.darioandroid.uri.UriManager;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.utils.DarioEnvironment;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.PreferencesUtils;
import com.cynevia.darioandroid.belnovel.BelnovelControl;
import com.cynevia.darioandroid.welcome.slides.control.WelcomeDynamicStateControl;

import java.lang.ref.WeakReference;
import java.util.Date;

import javax.inject.Inject;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.utils.HockeyLog;
import net.sqlcipher.database.SQLiteDatabase;

import timber.log.Timber;

public class Dario extends MultiDexApplication {
	public static final String LOG_TAG = "Dario";
  public static final DarioEnvironment ENVIRONMENT = BuildConfig.ENVIRONMENT;
  
	public static final boolean IS_NOTIFICATION_TURNED_ON = false;
	public static final boolean IS_SHARE_TURNED_ON = true;
	public static final boolean IS_CHECK_UPDATES = true;

	private static boolean techmodeEnabled;

  /**
   * Volatile, so a thread that reads it sees the instance once onCreate has published it; it stays
   * null until then, so every static accessor below that dereferences it needs onCreate to have
   * run.
   */
  private static volatile Dario sInstance;
  @Inject
  public DarioPreferences mPrefs;

  /* Indicates if app is in background. */
  private boolean                      mIsApplicationInBackground = true;
  /**
   * Weak, so holding the registered activity here does not keep it from being garbage-collected
   * once it is destroyed.
   */
  private WeakReference<TabDarioActivity> mMainActivity;
  private DarioNotificationObserver syncFinishedObserver;

  /**
   * Volatile, so a token written on one thread is visible to readers on other threads; it is only
   * ever set through setAccessToken.
   */
  private volatile String mAccessToken;
  /**
   * Held only in memory, unlike the email kept in mPrefs, which getUserEmail reads.
   */
  private String mUserEmail;

  @Inject
  public DarioServiceManager           mSm;
  @Inject
  public DarioResources                mDarioResources;
  @Inject
  DarioNotificationManager mNotificationManager;
  @Inject
  UserStateHolder mUserStateHolder;
  @Inject
  FirebaseDatabaseManager
      mFirebaseDatabaseManager;
  @Inject
  IPushNotificationManager mPushNotificationManager;

  private ImageLoader                           mImageLoader;

  private EventLogSynchronizer mEventLogSynchronizer;
  private FitnessAppDataManager mFitnessAppDataManager;

  private GlobalSettings                        mGlobalSettings;
  private IAnalyticsManager                 mAnalyticsManager;
  private UriManager mUriManager;
  private PedoSynchronizer pedoSynchronizer;

  private DarioAppGlobalComponents
      mDaggerGlobalDarioAppGlobalComponents;
  private boolean mIsInsightsReminderEnabled;
  private WelcomeDynamicStateControl welcomeDynamicStateControl;

  public static Dario getInstance() {
    return sInstance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    DarioUtils.logI("Application onCreate");
    checkForCrashes();
    // Must run before any step that touches an @Inject field, because injectToApp is what fills
    // mPrefs, mNotificationManager, mPushNotificationManager and the rest.
    initDaggerGlobalAppComponent();

    if (shouldLog()) {
      Timber.plant(new Timber.DebugTree() {
        @Override
        protected String createStackElementTag(StackTraceElement element) {
          return super.createStackElementTag(element) + ':' + element.getLineNumber();
        }
      });
    }

    // SQLCipher's native libraries have to be loaded before any encrypted database is opened.
    SQLiteDatabase.loadLibs(this);
    // Published here, before the init calls below, because initializeInstance reaches the
    // notification manager through sInstance and initPersonilization calls Dario.getInstance().
    sInstance = this;
    initFacebook();
    initializeInstance();
    initPushNotifications();
    initAnalytics();
    initFirebaseDatabase();
    // Has to follow initializeInstance, which creates mGlobalSettings.
    initDebugParameters();
    initPersonilization();
    BelnovelControl.init(this);

    PedoSynchronizer.IS_PEDO_EVENTS_SYNC_ENABLED = true;
    pedoSynchronizer = new PedoSynchronizer();
  }

  private void initDebugParameters() {
    techmodeEnabled = mGlobalSettings.getTechModeSetting().isEnabled();
  }

  private void initPersonilization() {
    Dario.getInstance().getAppComponent().getLorvivelManager().init();
  }

  private void initFacebook() {
    FacebookSdk.sdkInitialize(getApplicationContext());
  }

  private void initFirebaseDatabase() {
    mFirebaseDatabaseManager.initialize();
  }

  protected void initPushNotifications() {
    // If an email is already stored, push is bound to that subscriber; the manager is then
    // registered for activity lifecycle callbacks so it receives every activity event from here
    // on.
    mPushNotificationManager.configure(null);
    if (!getPreferences().getEmail().isEmpty()) {
      mPushNotificationManager.setSubscriber(getPreferences().getEmail());
    }
    registerActivityLifecycleCallbacks(mPushNotificationManager);
  }

  protected void initAnalytics() {
    mAnalyticsManager = AnalyticsManager.getInstance(this);
    mAnalyticsManager.start(this);
  }

  private void initDaggerGlobalAppComponent() {
    mDaggerGlobalDarioAppGlobalComponents =
        DaggerDarioAppGlobalComponents.builder()
            .appModule(
                new AppModule(this)
            )
            .build();
    mDaggerGlobalDarioAppGlobalComponents.injectToApp(this);
  }

  public DarioAppGlobalComponents getAppComponent() {
    return mDaggerGlobalDarioAppGlobalComponents;
  }

  public ImageLoader getImageLoader() {
    return mImageLoader;
  }


  /**
   * Order matters: the email and hash go into preferences first, because getUserSecret reads them
   * back to build the secret passed to the CouchDB request. The token argument is whatever
   * setAccessToken last stored in memory.
   */
  public void setUserCredentials(String userEmail, String userHash, String from) {
    DarioUtils.log("setUserCredentials[" + from + "]:\nemail=" + userEmail);
    setUserEmail(userEmail);
    setNotPersistedUserEmail(userEmail);
    setUserHash(userHash);
    getCouchDBAccessTokens(getAccessToken(), getUserSecret());
    FacebookController.getInstance().loadUser();
  }

  /**
   * Same flow as setUserCredentials, but it stores a user id instead of a hash, so getUserSecret
   * takes its branch that uses the stored id. It does not call FacebookController.loadUser.
   */
  public void setUserCredentialsWithFacebook(String userEmail, String userId, String from) {
    DarioUtils.log("setUserCredentials[" + from + "]:\nemail=" + userEmail + "\nfacebookId=" + userId);
    setUserEmail(userEmail);
    setNotPersistedUserEmail(userEmail);
    setUserId(userId);
    getCouchDBAccessTokens(getAccessToken(), getUserSecret());
  }

  /**
   * Clears the injected preferences and resets three measurement and popup keys in shared
   * preferences; the in-memory access token and email fields are left as they are.
   */
  public void clearUserCredentials(String from) {
    DarioUtils.log("clearUserCredentials[" + from + "]");
    mPrefs.clear();
    PreferencesUtils.setSharedPreference(sInstance, "lastMeasureTime", null);
    PreferencesUtils.setSharedPreference(sInstance, "lastMeasureResult", null);
    PreferencesUtils.setSharedPreference(sInstance, "lastInsightsPopupShown", 0L);
  }

  public String getAccessToken() {
    return mAccessToken;
  }

  public void setInsightsReminderEnabled(boolean insightsReminderEnabled) {
    this.mIsInsightsReminderEnabled = insightsReminderEnabled;
  }

  public boolean isInsightsReminderEnabled() {
    return mIsInsightsReminderEnabled;
  }

  public void setAccessToken(String accessToken) {
    this.mAccessToken = accessToken;
  }

  /**
   * Does nothing unless both arguments are non-null. Otherwise the HTTP call runs on a new thread
   * and returns at once; the token is saved only when it is non-null and the secret only when it
   * is non-empty, so an empty secret leaves the stored one in place. Any exception is logged, and
   * it is shown as a hint in environments that enable hints.
   */
  public void getCouchDBAccessTokens(final String userAccessToken, final String userAccessSecret) {
    if (userAccessToken != null && userAccessSecret != null) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          DarioHttpApi httpApi = new DarioHttpApi(Dario.this);
          DarioCouchDbLoginResponse couchResponse = null;
          try {
            couchResponse =
                httpApi.getCouchDbAccountTokens(userAccessToken, userAccessSecret);
            if (couchResponse.couchdb_access_token != null) {
              mPrefs.setCDBAccessToken(couchResponse.couchdb_access_token);
            }
            if (couchResponse.couchdb_access_secret != null &&
                couchResponse.couchdb_access_secret.length() != 0) {
              mPrefs.setCDBAccessSecret(
                  couchResponse.couchdb_access_secret);
            }
          } catch (Exception ex) {
            DarioUtils.logE(ex.toString());
            if (ENVIRONMENT.isShowHints()) {
              DevTools.showHint("Cdblogin failed: " + ex.toString());
            }
          }
        }
      }).start();
    }
  }

  public String getUserEmail() {
    return mPrefs.getEmail();
  }
  public String getNotPersistedUserEmail() {
    return mUserEmail;
  }

  public void setNotPersistedUserEmail(String userEmail) {
    this.mUserEmail = userEmail;
  }

  public void setUserEmail(String email) {
    mPrefs.setEmail(email);
  }

  public String getUserHash() {
    return mPrefs.getUserHash();
  }

  public void setUserHash(String hash) {
    mPrefs.setUserHash(hash);
  }

  public String getStoredUserId() {
    return mPrefs.getUserId();
  }

  public void setUserId(String hash) {
    mPrefs.setUserId(hash);
  }

  public String getUserFacebookToken() {
    return mPrefs.getUserFacebookToken();
  }

  public void setUserFacebookToken(String facebookToken) {
    mPrefs.setUserFacebookToken(facebookToken);
  }

  /**
   * A non-empty user hash takes priority: the lookup key is the digest of email and hash, and the
   * hash is passed along. Otherwise the key is built from email and the stored user id, and null
   * is passed. Any exception thrown here leaves the result null.
   */
  public String getUserSecret() {
    String result = null;

    try {
      if (getUserHash() != null && !getUserHash().isEmpty()) {
        String key = Crypto.generateUserDigest(getUserEmail(), getUserHash());
        result = mPrefs.getUserSecret(key, getUserHash());
      }
      else {
        String key = Crypto.generateUserDigest(getUserEmail(), getStoredUserId());
        result = mPrefs.getUserSecret(key, null);
      }
    } catch (Exception ex) {

    }

    return result;
  }

  /**
   * Example: a user secret "s" gives the md5 of "s.SQLITE". With no user secret the result is
   * null.
   */
  public String getDBName() {
    String result = null;
    String userSecret = getUserSecret();
    if (userSecret != null) {
      result = Crypto.md5Encrypt(userSecret + ".SQLITE");
    }

    return result;
  }

  public DarioPreferences getPreferences() {
    return mPrefs;
  }

  public EventLogSynchronizer getEventLogSynchronizer() {
    return mEventLogSynchronizer;
  }

  /**
   * Created on first call and reused after that.
   */
  public FitnessAppDataManager getFitnessAppDataManager(){
    if(mFitnessAppDataManager == null){
      mFitnessAppDataManager = new FitnessAppDataManager();
    }
    return mFitnessAppDataManager;
  }

  /**
   * Each call records the current time as the installation time. The observer it registers runs
   * after every sync-finished notification but toggles sugar-profile reminders only while the
   * shared flag is missing or "false". It then sets the flag to "true", so later syncs skip the
   * toggle.
   */
  private void initializeInstance() {
    mGlobalSettings = new GlobalSettings();
    mUriManager = new UriManager();
    mPrefs.setInstallationTime(new Date().getTime());
    mEventLogSynchronizer = new EventLogSynchronizer(this);
    syncFinishedObserver = new DarioNotificationObserver<DarioNotificationSyncFinished>(this, DarioNotificationSyncFinished.class) {
      @Override
      public void onNotify(DarioNotificationSyncFinished notification) {
        String setterStatus = PreferencesUtils.getSharedPreferences(Dario.this.getApplicationContext(), "SugarProfilesRemindersWasSet");
        if(setterStatus == null || setterStatus.equals("false")) {
          RemindersSetterService.toggleSugarProfileReminders(Dario.getInstance(), true);
          PreferencesUtils.setSharedPreference(Dario.this.getApplicationContext(), "SugarProfilesRemindersWasSet", "true");
        }
      }
    };
    getNotificationManager().registerObserver(syncFinishedObserver);
    mImageLoader = ImageLoader.initialize(this);
  }

  @Override
  public void onTerminate() {
    DarioUtils.log("Application onTerminate");
    // Stops the service manager before the framework terminates the application.
    mSm.stop(getApplicationContext());
    super.onTerminate();
  }

  // Service manager methods
  public DarioServiceManager getServiceManager() {
    return mSm;
  }

  /* Check if we need to log extended information (like debug mode) */
  public static boolean shouldLog() {
    return techmodeEnabled;
  }

  public static DarioNotificationManager getNotificationManager() {
    return sInstance.mNotificationManager;
  }

  public static GlobalSettings getGlobalSettings() {
    return sInstance.mGlobalSettings;
  }
  public static UriManager getUriManager() {
    return sInstance.mUriManager;
  }

  /**
   * Returns null at each level that is missing: no service manager, no bound service, or no
   * connected device.
   */
  public static DriverDevice getCurrentConnectedDevice() {
    DarioServiceManager sm = getInstance().getServiceManager();
    if (sm != null) {
      IDarioService service = sm.getDarioService();
      if (service != null) {
        return service.getCurrentConnectedDevice();
      }
    }
    return null;
  }

  public boolean isDarioResourcesInitialized() {
    return mDarioResources != null;
  }

  public DarioResources getDarioResources() {
    return mDarioResources;
  }

  public static DarioResources getRes() {
    return sInstance.getDarioResources();
  }

  /**
   * Halts synchronization first and then persists, so the synchronizer's state is saved once it
   * has stopped.
   */
  public void terminateSynchronizer() {
    mEventLogSynchronizer.terminateSynchronization();
    mEventLogSynchronizer.persist();
  }

  /**
   * Requests the static data for two keys but reads only the "sfnm" entry. It returns null when
   * there is no database instance, no entry, or no value.
   */
  public String getFirstUserName() {
    DBAdapter db = DBAdapter.getInstance(this);
    String name = null;
    if (db != null) {
      DarioEventStaticDataChange firstNameEventData =
          db.getStaticData(new String[]{
              "sfnm",
              "slnm"}).get("sfnm");
      if ((firstNameEventData != null) && (firstNameEventData.getValue() != null))
        name = firstNameEventData.getValue().toString();
    }
    return name;
  }

  public boolean isAppInBackgroundState() {
    return mIsApplicationInBackground;
  }

  /**
   * Broadcasts a sync scenario change only when the state actually flips and the caller asks for
   * it. For example, true to false with shouldTriggerSync set broadcasts once, while false to
   * false never does.
   */
  public void setAppIsInBackgroundState(boolean isInBackground, boolean shouldTriggerSync) {
    boolean isApplicationInBackground = mIsApplicationInBackground;
    mIsApplicationInBackground = isInBackground;
    if (isApplicationInBackground != isInBackground && shouldTriggerSync) {
      mNotificationManager.broadcast(new DarioNotificationSyncChangeScenario(mEventLogSynchronizer));
    }
  }
  /**
   * Updates the state without ever triggering a sync broadcast.
   */
  public void setAppIsInBackgroundState(boolean isInBackground) {
    setAppIsInBackgroundState(isInBackground, false);
  }

  public static Context getAppContext() {
    return getInstance().getApplicationContext();
  }

  public void registerMainActivity(TabDarioActivity activity) {
    mMainActivity = new WeakReference<>(activity);
  }

  public void unregisterMainActivity() {
    // Clears the reference before dropping it, so a second call is a no-op.
    if (mMainActivity != null) {
      mMainActivity.clear();
      mMainActivity = null;
    }
  }

  public TabDarioActivity getMainActivityIfAvailable() {
    // Null if no activity was registered, if it was unregistered, or if it has already been
    // collected.
    return (mMainActivity == null) ? null : mMainActivity.get();
  }

  /**
   * Called first in onCreate, before the Dagger component exists, so it only uses the context and
   * resources. The environment decides whether crash reports upload automatically, and library
   * logging is limited to errors.
   */
  protected void checkForCrashes() {
    CrashManager.register(this, getApplicationContext().getString(R.string.hockeyapp_app_id),
        new CrashManagerListener() {
          @Override
          public void onCrashesNotSent() {
            DarioUtils.logE("onCrashesNotSent to hockey app!!!");
            super.onCrashesNotSent();
          }

          @Override
          public void onCrashesSent() {
            DarioUtils.log("");
            super.onCrashesSent();
          }

          @Override
          public boolean shouldAutoUploadCrashes() {
            return Dario.ENVIRONMENT.isAutoSubmitCrashReports();
          }
        });
    HockeyLog.setLogLevel(Log.ERROR);
  }

  public FirebaseDatabaseManager getFirebaseDatabaseManager() {
    return mFirebaseDatabaseManager;
  }

  /**
   * Created on first call and reused after that.
   */
  public WelcomeDynamicStateControl getWelcomeDynamicStateControl() {
    if (welcomeDynamicStateControl == null) {
      welcomeDynamicStateControl = new WelcomeDynamicStateControl();
    }
    return welcomeDynamicStateControl;
  }

  public PedoSynchronizer getPedoSynchronizer() {
    return pedoSynchronizer;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Installs the secondary dex files while the base context is attached, so classes in them can
    // be loaded later.
    MultiDex.install(this);
  }
}
