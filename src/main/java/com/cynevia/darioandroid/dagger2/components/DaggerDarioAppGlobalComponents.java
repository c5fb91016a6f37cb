/*
 * Wires the application's object graph with the Dagger runtime: an app-wide component, plus a
 * per-user component that is built on demand and reuses the app-wide providers. Builder.build
 * insists on an AppModule, fills other missing modules with default instances and hands them to
 * initialize, which links each provider to those it depends on. Providers wrapped in DoubleCheck
 * build their object on the first get() and return it afterward; the others go back to their
 * factory on every get(). Nothing is built during wiring, and each UserComponentImpl keeps its own
 * caches, so user-level cached objects last only as long as that user component.
 */
package com.cynevia.darioandroid.dagger2.components;

import android.app.Application;
import android.content.Context;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.DarioPreferences_Factory;
import com.cynevia.darioandroid.Dario_MembersInjector;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.communication.RegionApi;
import com.cynevia.darioandroid.communication.SupportedDeviceFromRemoteServiceApi;
import com.cynevia.darioandroid.custom.measurementStatistics.mvp.MeasurementStatisticsModel;
import com.cynevia.darioandroid.dagger2.modules.AppModule;
import com.cynevia.darioandroid.dagger2.modules.AppModule_ProvideApplicationContextFactory;
import com.cynevia.darioandroid.dagger2.modules.AppModule_ProvideDarioServiceManagerFactory;
import com.cynevia.darioandroid.dagger2.modules.AppModule_ProvideDbAdapterFactory;
import com.cynevia.darioandroid.dagger2.modules.AppModule_ProvidesDarioApplicationClassFactory;
import com.cynevia.darioandroid.dagger2.modules.AppModule_ProvidesDarioApplicationFactory;
import com.cynevia.darioandroid.dagger2.modules.NetModule;
import com.cynevia.darioandroid.dagger2.modules.NetModule_ProvideMainHttpHAndlerFactory;
import com.cynevia.darioandroid.dagger2.modules.NetModule_ProvidesOkHttpFactory;
import com.cynevia.darioandroid.dagger2.modules.UserModule;
import com.cynevia.darioandroid.dagger2.modules.UserModule_ProvideRegionApiFactory;
import com.cynevia.darioandroid.dagger2.modules.UserModule_ProvideRegionChangeManagerFactory;
import com.cynevia.darioandroid.dagger2.modules.UserModule_ProvideUserActivationRepoFactory;
import com.cynevia.darioandroid.dagger2.modules.UserModule_ProvideUserMetaDataHolderFactory;
import com.cynevia.darioandroid.darioService.DarioServiceManager;
import com.cynevia.darioandroid.darioService.meter.GlucometerModule;
import com.cynevia.darioandroid.darioService.meter.GlucometerModule_ProvideAudioParametersProviderFactory;
import com.cynevia.darioandroid.darioService.meter.GlucometerModule_ProvideGlucometerPolicyManagerFactory;
import com.cynevia.darioandroid.darioService.meter.GlucometerPolicyManager;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager_Factory;
import com.cynevia.darioandroid.fragments.chat.ChatConnectionHandler_Factory;
import com.cynevia.darioandroid.fragments.chat.ChatObjectProvider;
import com.cynevia.darioandroid.fragments.chat.ChatObjectProvider_ProvideChatClientManagerFactory;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.IChatLoginManager;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.TwilioAccessTokenFetcher;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.TwilioAccessTokenFetcher_Factory;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.TwilioTokenStorageManager;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.TwilioTokenStorageManager_Factory;
import com.cynevia.darioandroid.fragments.entry.carbs.IGetAndAddFoodItemsUseCase;
import com.cynevia.darioandroid.fragments.entry.carbs.RecentFoodsGateway;
import com.cynevia.darioandroid.fragments.entry.carbs.carbsModuleProvider;
import com.cynevia.darioandroid.fragments.entry.carbs.carbsModuleProvider_ProvidesIGetAndAddFoodItemsUseCaseFactory;
import com.cynevia.darioandroid.fragments.entry.carbs.carbsModuleProvider_ProvidesRecentFoodsGatewayFactory;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageDataModel;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxObjectProvider;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxObjectProvider_ProvidesInAppMessageDataModelFactory;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxObjectProvider_ProvidesInAppMessageInteractorFactory;
import com.cynevia.darioandroid.fragments.inbox.tab.inboxTabMvpContract;
import com.cynevia.darioandroid.fragments.measurement.MeasurementFragment;
import com.cynevia.darioandroid.fragments.measurement.MeasurementFragment_MembersInjector;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.InsulinClearanceDurationModel;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.InsulinClearanceModule;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.InsulinClearanceModule_ProvideInsulinClearanceModelFactory;
import com.cynevia.darioandroid.glucometer.audio.parameters.AudioParametersProvider;
import com.cynevia.darioandroid.inapp.IOpenDeepLinkOnDemandUseCase;
import com.cynevia.darioandroid.inapp.IOpenInAppMessages;
import com.cynevia.darioandroid.inapp.InappObjectProvider;
import com.cynevia.darioandroid.inapp.InappObjectProvider_ProvidesOpenDeepLinkOnDemandUseCaseFactory;
import com.cynevia.darioandroid.inapp.InappObjectProvider_ProvidesOpenInAppMessagesUseCaseFactory;
import com.cynevia.darioandroid.inapp.InappPopUpPolicyManager_Factory;
import com.cynevia.darioandroid.membership.UserMembershipControl;
import com.cynevia.darioandroid.membership.UserMembershipControl_Factory;
import com.cynevia.darioandroid.notifications.DarioNotificationManager;
import com.cynevia.darioandroid.notifications.DarioNotificationManager_Factory;
import com.cynevia.darioandroid.personalization.lorvivel.LorvivelPersonalizationManager;
import com.cynevia.darioandroid.personalization.lorvivel.LorvivelPersonalizationManager_Factory;
import com.cynevia.darioandroid.personalization.lorvivel.LorvivelRepoGateway;
import com.cynevia.darioandroid.personalization.lorvivel.LorvivelRepoGateway_Factory;
import com.cynevia.darioandroid.push.IPushNotificationManager;
import com.cynevia.darioandroid.push.PushNotificationManagerProvider;
import com.cynevia.darioandroid.push.PushNotificationManagerProvider_ProvideNotificationManagerFactory;
import com.cynevia.darioandroid.push.statistics.FetchStatisticsForPushServicesProvider;
import com.cynevia.darioandroid.push.statistics.FetchStatisticsForPushServicesProvider_FetchMeasurementStatisticsForPushServiceUseCaseImplFactory;
import com.cynevia.darioandroid.push.statistics.IFetchMeasurementStatisticsForPushServiceUseCase;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.resource.DarioResources_Factory;
import com.cynevia.darioandroid.resource.RegionChangeManager;
import com.cynevia.darioandroid.statistics.TimeBasedMeasurementModule;
import com.cynevia.darioandroid.statistics.TimeBasedMeasurementModule_ProvidesMeasurementStatisticsModelFactory;
import com.cynevia.darioandroid.statistics.TimeBasedMeasurementModule_ProvidesTimeBasedStatisticsManagerFactory;
import com.cynevia.darioandroid.statistics.TimeBasedMeasurementStatisticsGenerator_Factory;
import com.cynevia.darioandroid.statistics.TimeBasedStatisticsManager;
import com.cynevia.darioandroid.user.activation.UserActivationRepo;
import com.cynevia.darioandroid.user.activation.UserActivationStateManager;
import com.cynevia.darioandroid.user.activation.UserActivationUseCase;
import com.cynevia.darioandroid.user.activation.UserActivationUseCaseProvider;
import com.cynevia.darioandroid.user.activation.UserActivationUseCaseProvider_ProvideUserActivationManagerFactory;
import com.cynevia.darioandroid.user.activation.UserActivationUseCaseProvider_ProvideUserActivationUseCaseFactory;
import com.cynevia.darioandroid.user.activation.UserMetaDataHolder;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.user.activation.UserStateHolder_Factory;
import com.cynevia.darioandroid.user.androidPhoneLock.AndroidPhoneLockFeatureActivationControllerByLocal_Factory;
import com.cynevia.darioandroid.user.androidPhoneLock.AndroidPhoneLockProvider;
import com.cynevia.darioandroid.user.androidPhoneLock.AndroidPhoneLockProvider_ProvidesAndroidPhoneLockPopUpManagerFactory;
import com.cynevia.darioandroid.user.androidPhoneLock.AndroidPhoneLockProvider_ProvidesAndroidPhoneLockStateFactory;
import com.cynevia.darioandroid.user.androidPhoneLock.AndroidPhoneLockProvider_ProvidesAndroidPhoneLockUseCaseFactory;
import com.cynevia.darioandroid.user.androidPhoneLock.AndroidPhoneLockProvider_ProvidesSupportedDeviceHandlerFactory;
import com.cynevia.darioandroid.user.androidPhoneLock.AndroidPhoneLockState;
import com.cynevia.darioandroid.user.androidPhoneLock.AndroidPhoneLockUseCase;
import com.cynevia.darioandroid.user.repo_gateways.IKnowToGetTheUserRegionGateway;
import com.cynevia.darioandroid.user.repo_gateways.RepoGatewayProvider;
import com.cynevia.darioandroid.user.repo_gateways.RepoGatewayProvider_ProvideUserRegionFromDbGwFactory;
import com.cynevia.darioandroid.user.repo_gateways.UserAuditRepoGatewayImpl;
import com.cynevia.darioandroid.user.repo_gateways.UserAuditRepoGatewayImpl_Factory;
import com.cynevia.darioandroid.utils.avatar.IGetAndSetProfileImageUseCase;
import com.cynevia.darioandroid.utils.avatar.ProfileImageProvider;
import com.cynevia.darioandroid.utils.avatar.ProfileImageProvider_ProvidesIAddAndGetProfileImageGatewayFactory;
import com.cynevia.darioandroid.utils.avatar.ProfileImageProvider_ProvidesIGetAndSetProfileImageUseCaseFactory;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Every provider and injector field is assigned once inside initialize, and the interface methods
 * below only read them, so adding a dependency means adding a field and assigning it in
 * initialize.
 */
public final class DaggerDarioAppGlobalComponents implements DarioAppGlobalComponents {
  /**
   * Applies field injection to the application object when injectToApp runs; it holds the
   * providers for each injected field, so every field value comes from the shared graph.
   */
  private MembersInjector<Dario> darioMembersInjector;

  /**
   * Kept as a raw Provider, so its element type is known only to the factory that creates it; it
   * is cached here at app level but consumed by the per-user phone lock use case.
   */
  private Provider androidPhoneLockFeatureActivationControllerByLocalProvider;

  private Provider<DarioNotificationManager> darioNotificationManagerProvider;

  private Provider<DarioPreferences> darioPreferencesProvider;

  private Provider<DarioResources> darioResourcesProvider;

  private Provider<FirebaseDatabaseManager> firebaseDatabaseManagerProvider;

  private MembersInjector<MeasurementFragment> measurementFragmentMembersInjector;

  private Provider<LorvivelPersonalizationManager> lorvivelPersonalizationManagerProvider;

  private Provider<Context> provideApplicationContextProvider;

  private Provider<AudioParametersProvider> provideAudioParametersProvider;

  /**
   * Not wrapped in DoubleCheck, so each getDBadapter or getUserDb call, and each dependent that
   * pulls from it, goes back to AppModule with the application object.
   */
  private Provider<DBAdapter> provideDbAdapterProvider;

  private Provider<DarioServiceManager> provideDarioServiceManagerProvider;

  private Provider<DarioHttpApi> provideMainHttpHAndlerProvider;

  /**
   * Left unscoped, so each injection into the application object asks
   * PushNotificationManagerProvider for a manager again rather than reusing a cached one.
   */
  private Provider<IPushNotificationManager> provideNotificationManagerProvider;

  private Provider<GlucometerPolicyManager> provideGlucometerPolicyManagerProvider;

  private Provider<Dario> providesDarioApplicationProvider;

  private Provider<OkHttpClient> providesOkHttpProvider;

  private Provider chatConnectionHandlerProvider;

  private Provider<IChatLoginManager> provideChatClientManagerProvider;

  private Provider<TwilioTokenStorageManager> twilioTokenStorageManagerProvider;

  private Provider<TwilioAccessTokenFetcher> twilioAccessTokenFetcherProvider;

  private Provider<Application> providesDarioApplicationClassProvider;

  /**
   * Unscoped and consumed by the push notification manager factory, which receives a fresh use
   * case each time it builds a manager.
   */
  private Provider<IFetchMeasurementStatisticsForPushServiceUseCase>
      FetchMeasurementStatisticsForPushServiceUseCaseImplProvider;

  private Provider<UserMembershipControl> userMembershipControlProvider;

  private Provider<UserStateHolder> userStateHolderProvider;

  /**
   * Handed to UserStateHolder so it can create user components itself; every get() produces a new,
   * empty builder.
   */
  private Provider<UserComponent.Builder> userComponentBuilderProvider;

  /**
   * Private, so the Builder is the only way in; by the time this runs, build() has already checked
   * or defaulted every module field that initialize reads.
   */
  private DaggerDarioAppGlobalComponents(Builder builder) {
    initialize(builder);
  }

  /**
   * Start of every construction path: configure modules on the returned Builder, then call
   * build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each create(...) call reads the current value of a provider field, so a
   * provider must be assigned before any line that passes it on, or the dependent captures null.
   * The unchecked warning is suppressed because several raw Provider fields are passed where typed
   * providers are expected.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Assigned first because the context, preferences, resources, HTTP handler and many user-level
    // providers all take it as a dependency.
    this.providesDarioApplicationProvider = DoubleCheck.provider(
        AppModule_ProvidesDarioApplicationFactory.create(builder.appModule));

    // Cached, so every Context consumer, such as the chat and statistics providers, shares the one
    // object derived from the application.
    this.provideApplicationContextProvider = DoubleCheck.provider(
        AppModule_ProvideApplicationContextFactory.create(
            builder.appModule, providesDarioApplicationProvider));
    this.darioPreferencesProvider = DoubleCheck.provider(
        DarioPreferences_Factory.create(providesDarioApplicationProvider));
    // A plain Factory with no caching: each get() returns a new UserComponentBuilder, so every
    // user component built through UserStateHolder starts with fresh modules and caches.
    this.userComponentBuilderProvider =
        new Factory<UserComponent.Builder>() {
          @Override
          public UserComponent.Builder get() {
            return new UserComponentBuilder();
          }
        };
    // UserStateHolder and the user component depend on each other; this works because the builder
    // only reads userStateHolderProvider when build() runs, which can only happen after this
    // initialize has assigned it and no get() happens during wiring.
    this.userStateHolderProvider = DoubleCheck.provider(UserStateHolder_Factory.create(
                darioPreferencesProvider, userComponentBuilderProvider));
    // No DoubleCheck here, unlike its neighbours; see the field comment for what that means for
    // callers.
    this.provideDbAdapterProvider = AppModule_ProvideDbAdapterFactory.create(
            builder.appModule, providesDarioApplicationProvider);
    this.providesDarioApplicationClassProvider = DoubleCheck.provider(
            AppModule_ProvidesDarioApplicationClassFactory.create(builder.appModule));
    this.darioNotificationManagerProvider = DoubleCheck.provider(
            DarioNotificationManager_Factory.create());
    // Resources get the preferences and the notification manager, so those two cached objects are
    // created first whenever resources are first requested.
    this.darioResourcesProvider = DoubleCheck.provider(DarioResources_Factory.create(
        providesDarioApplicationProvider, darioPreferencesProvider, darioNotificationManagerProvider));
    // Reads the statistics module from the builder, which build() has filled with a default when
    // none was set, so it is never null here.
    this.FetchMeasurementStatisticsForPushServiceUseCaseImplProvider =
        FetchStatisticsForPushServicesProvider_FetchMeasurementStatisticsForPushServiceUseCaseImplFactory.create(
            builder.fetchStatisticsForPushServicesProvider,
            userStateHolderProvider, darioPreferencesProvider);

    // Gathers six dependencies, including the statistics use case just above; because it is
    // unscoped, each get() rebuilds the manager together with a new statistics use case.
    this.provideNotificationManagerProvider =
        PushNotificationManagerProvider_ProvideNotificationManagerFactory.create(
            builder.pushNotificationManagerProvider,
            providesDarioApplicationClassProvider,
            darioResourcesProvider,
            darioNotificationManagerProvider,
            FetchMeasurementStatisticsForPushServiceUseCaseImplProvider, darioPreferencesProvider);
    // Depends on nothing but AppModule, and is cached so the application object and any later
    // consumers share one service manager.
    this.provideDarioServiceManagerProvider = DoubleCheck.provider(
            AppModule_ProvideDarioServiceManagerFactory.create(builder.appModule));

    // Cached, so the OkHttp client, Firebase manager, personalization manager, Twilio fetcher and
    // supported device handler all receive the same HTTP API object.
    this.provideMainHttpHAndlerProvider = DoubleCheck.provider(
            NetModule_ProvideMainHttpHAndlerFactory.create(
                    builder.netModule, providesDarioApplicationProvider));
    // Needs the user state holder and the HTTP API; being cached, it is the one Firebase manager
    // that inbox, food, profile image and membership code receive, whichever user component asks.
    this.firebaseDatabaseManagerProvider = DoubleCheck.provider(FirebaseDatabaseManager_Factory.create(
            userStateHolderProvider, provideMainHttpHAndlerProvider));

    // Injection calls get() on each listed provider, so the first injectToApp call is what creates
    // the cached objects among them if nothing asked for them earlier.
    this.darioMembersInjector =
        Dario_MembersInjector.create(
            this.provideNotificationManagerProvider,
            this.provideDarioServiceManagerProvider,
            darioPreferencesProvider,
            userStateHolderProvider,
            darioResourcesProvider,
            darioNotificationManagerProvider, firebaseDatabaseManagerProvider);

    // Built from the glucometer module and the user state holder; cached for the life of the app
    // component.
    this.provideGlucometerPolicyManagerProvider = DoubleCheck.provider(
            GlucometerModule_ProvideGlucometerPolicyManagerFactory
            .create(builder.glucometerModule, userStateHolderProvider));
    this.provideAudioParametersProvider = DoubleCheck.provider(
            GlucometerModule_ProvideAudioParametersProviderFactory.create(builder.glucometerModule));
    // Injects only the user state holder, so every injected fragment shares the one cached holder.
    this.measurementFragmentMembersInjector =
              MeasurementFragment_MembersInjector.create(userStateHolderProvider);
    // Assigned after the HTTP handler because it takes that provider; the client and the API
    // therefore share one cached handler object.
    this.providesOkHttpProvider =
        DoubleCheck.provider(
            NetModule_ProvidesOkHttpFactory.create(
                    builder.netModule, this.provideMainHttpHAndlerProvider));
    // Takes six providers, all assigned above; it is cached, so the personalization manager is
    // built once, on the first getLorvivelManager call or on first use by a dependent.
    this.lorvivelPersonalizationManagerProvider = DoubleCheck.provider(
            LorvivelPersonalizationManager_Factory.create(
                    firebaseDatabaseManagerProvider,
                    userStateHolderProvider,
                    providesDarioApplicationProvider,
                    providesOkHttpProvider,
                    provideMainHttpHAndlerProvider,
                    darioPreferencesProvider));
    // Fetches tokens with the shared OkHttp client and HTTP API; cached, so the chat client
    // manager gets one fetcher.
    this.twilioAccessTokenFetcherProvider = DoubleCheck.provider(TwilioAccessTokenFetcher_Factory.create
            (providesOkHttpProvider, provideMainHttpHAndlerProvider));
    this.twilioTokenStorageManagerProvider = DoubleCheck.provider(TwilioTokenStorageManager_Factory.create
            (provideApplicationContextProvider));
    // Unscoped, but its only consumer below is cached, so in practice the factory is called only
    // when the chat client manager is first built.
    this.chatConnectionHandlerProvider = ChatConnectionHandler_Factory
            .create(provideApplicationContextProvider);
    // Pulls the Twilio fetcher, token storage, connection handler and user state holder together
    // under the chat module; must follow all four assignments it reads.
    this.provideChatClientManagerProvider =
          DoubleCheck.provider(
              ChatObjectProvider_ProvideChatClientManagerFactory.create(
                  builder.chatObjectProvider,
                  providesDarioApplicationProvider,
                  twilioAccessTokenFetcherProvider,
                  twilioTokenStorageManagerProvider,
                  chatConnectionHandlerProvider,
                  userStateHolderProvider));

    // App-scoped even though only the user component's phone lock use case consumes it, so every
    // user component sees the same controller.
    this.androidPhoneLockFeatureActivationControllerByLocalProvider =
        DoubleCheck.provider(
            AndroidPhoneLockFeatureActivationControllerByLocal_Factory.create(darioResourcesProvider));

    // Cached at app level and exposed only through UserComponentImpl.getUserMembershipControl, so
    // all user components return this same instance.
    this.userMembershipControlProvider = DoubleCheck.provider(UserMembershipControl_Factory.create(
            firebaseDatabaseManagerProvider, userStateHolderProvider));
  }

  /**
   * Returns the cached application object from AppModule; every call returns the same instance.
   */
  @Override
  public Dario getApp() {
    return providesDarioApplicationProvider.get();
  }

  @Override
  public Context getApplicationContext() {
    return provideApplicationContextProvider.get();
  }

  @Override
  public UserStateHolder getUserStateManager() {
    return userStateHolderProvider.get();
  }

  /**
   * Unscoped, so this can return a different adapter on each call depending on what AppModule
   * does.
   */
  @Override
  public DBAdapter getDBadapter() {
    return provideDbAdapterProvider.get();
  }

  /**
   * Fills the injectable fields of the given application object; calling it twice re-assigns the
   * same cached objects and fresh unscoped ones.
   */
  @Override
  public void injectToApp(Dario app) {
    darioMembersInjector.injectMembers(app);
  }

  @Override
  public GlucometerPolicyManager getGlucometerPolicyManager() {
    return provideGlucometerPolicyManagerProvider.get();
  }

  @Override
  public AudioParametersProvider getAudioParametersProvider() {
    return provideAudioParametersProvider.get();
  }

  @Override
  public FirebaseDatabaseManager getFirebaseDatabaseManager() {
    return firebaseDatabaseManagerProvider.get();
  }

  /**
   * Only the user state holder is injected; the fragment receives the app-wide cached holder.
   */
  @Override
  public void inject(MeasurementFragment fragment) {
    measurementFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public DarioHttpApi mainHttpHandler() {
    return provideMainHttpHAndlerProvider.get();
  }

  @Override
  public LorvivelPersonalizationManager getLorvivelManager() {
    return lorvivelPersonalizationManagerProvider.get();
  }

  @Override
  public IChatLoginManager getChatClientManager() {
    return provideChatClientManagerProvider.get();
  }

  /**
   * Creates the builder directly rather than through userComponentBuilderProvider; both routes
   * yield a new, independent builder each time.
   */
  @Override
  public UserComponent.Builder userComponentBuilder() {
    return new UserComponentBuilder();
  }

  /**
   * Collects module instances before the component exists; every setter rejects null, and build()
   * fills unset optional modules.
   */
  public static final class Builder {
    private AppModule appModule;

    private GlucometerModule glucometerModule;

    private PushNotificationManagerProvider pushNotificationManagerProvider;

    private FetchStatisticsForPushServicesProvider fetchStatisticsForPushServicesProvider;

    private NetModule netModule;

    private ChatObjectProvider chatObjectProvider;

    private Builder() {
    }

    /**
     * Apart from AppModule, every module has a no-argument default, so a caller only needs
     * appModule(...) before build().
     */
    public DarioAppGlobalComponents build() {
      // Example: builder().build() with no appModule call fails here with an IllegalStateException
      // naming AppModule, before any module defaults are filled.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // The defaults are assigned to this builder, so building twice from the same Builder reuses
      // the defaulted modules while creating a new component with new caches.
      if (fetchStatisticsForPushServicesProvider == null) {
        this.fetchStatisticsForPushServicesProvider = new FetchStatisticsForPushServicesProvider();
      }
      if (pushNotificationManagerProvider == null) {
        this.pushNotificationManagerProvider = new PushNotificationManagerProvider();
      }
      if (netModule == null) {
        this.netModule = new NetModule();
      }
      if (glucometerModule == null) {
        this.glucometerModule = new GlucometerModule();
      }
      if (this.chatObjectProvider == null) {
        this.chatObjectProvider = new ChatObjectProvider();
      }
      return new DaggerDarioAppGlobalComponents(this);
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on null, so a module can be omitted
     * but never set to null.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder glucometerModule(GlucometerModule glucometerModule) {
      this.glucometerModule = Preconditions.checkNotNull(glucometerModule);
      return this;
    }

    public Builder pushNotificationManagerProvider(
            PushNotificationManagerProvider pushNotificationManagerProvider) {
      this.pushNotificationManagerProvider =
          Preconditions.checkNotNull(pushNotificationManagerProvider);
      return this;
    }

    public Builder fetchStatisticsForPushServicesProvider(
        FetchStatisticsForPushServicesProvider fetchStatisticsForPushServicesProvider) {
      this.fetchStatisticsForPushServicesProvider =
          Preconditions.checkNotNull(fetchStatisticsForPushServicesProvider);
      return this;
    }

    public Builder netModule(NetModule netModule) {
      this.netModule = Preconditions.checkNotNull(netModule);
      return this;
    }

    public Builder chatObjectProvider(ChatObjectProvider chatObjectProvider) {
      this.chatObjectProvider = Preconditions.checkNotNull(chatObjectProvider);
      return this;
    }
  }

  /**
   * Inner class rather than static, so the component it builds can read the enclosing app
   * component's providers; its only setter is for UserModule, so the other modules are always the
   * defaults from build().
   */
  private final class UserComponentBuilder implements UserComponent.Builder {
    private carbsModuleProvider carbsModuleProvider;

    private RepoGatewayProvider repoGatewayProvider;

    private UserActivationUseCaseProvider userActivationUseCaseProvider;

    private UserModule userModule;

    private TimeBasedMeasurementModule timeBasedMeasurementModule;

    private InboxObjectProvider inboxObjectProvider;

    private ProfileImageProvider profileImageProvider;

    private InsulinClearanceModule insulinClearanceModule;

    private AndroidPhoneLockProvider androidPhoneLockProvider;

    private InappObjectProvider inappObjectProvider;

    private UserComponentBuilder() {
    }

    /**
     * Requires the session module and defaults the other nine; each call returns a new
     * UserComponentImpl with its own caches.
     */
    @Override
    public UserComponent build() {
      // Example: a builder with no sessionModule(...) call fails here with an
      // IllegalStateException naming UserModule.
      if (userModule == null) {
        throw new IllegalStateException(UserModule.class.getCanonicalName() + " must be set");
      }
      if (repoGatewayProvider == null) {
        this.repoGatewayProvider = new RepoGatewayProvider();
      }
      if (userActivationUseCaseProvider == null) {
        this.userActivationUseCaseProvider = new UserActivationUseCaseProvider();
      }
      if (timeBasedMeasurementModule == null) {
        this.timeBasedMeasurementModule = new TimeBasedMeasurementModule();
      }
      if (insulinClearanceModule == null) {
        this.insulinClearanceModule = new InsulinClearanceModule();
      }
      if (this.androidPhoneLockProvider == null) {
        this.androidPhoneLockProvider = new AndroidPhoneLockProvider();
      }
      if (this.inboxObjectProvider == null) {
        this.inboxObjectProvider = new InboxObjectProvider();
      }
      if (this.carbsModuleProvider == null) {
        this.carbsModuleProvider = new carbsModuleProvider();
      }
      if (this.profileImageProvider == null) {
        this.profileImageProvider = new ProfileImageProvider();
      }
      if (this.inappObjectProvider == null) {
        this.inappObjectProvider = new InappObjectProvider();
      }
      return new UserComponentImpl(this);
    }

    /**
     * Stores the UserModule that the region, activation repo and metadata providers read; null is
     * rejected with NullPointerException.
     */
    @Override
    public UserComponentBuilder sessionModule(UserModule sessionModule) {
      this.userModule = Preconditions.checkNotNull(sessionModule);
      return this;
    }
  }

  /**
   * Mixes its own providers with the enclosing component's: objects it caches are per user
   * component, while app-level ones, such as preferences, the DB adapter and Firebase, are shared
   * with every other user component.
   */
  private final class UserComponentImpl implements UserComponent {
    private Provider<UserActivationStateManager> provideUserActivationManagerProvider;

    private Provider<RegionChangeManager> provideRegionChangeManagerProvider;

    private Provider<UserMetaDataHolder> provideUserMetaDataHolderProvider;

    private Provider<TimeBasedStatisticsManager> providesTimeBasedStatisticsManagerProvider;

    private Provider<RegionApi> provideRegionApiProvider;

    private Provider<IKnowToGetTheUserRegionGateway> provideUserRegionFromDbGwProvider;

    private Provider<UserActivationRepo> provideUserActivationRepoProvider;

    private Provider<UserActivationUseCase> provideUserActivationUseCaseProvider;

    private Provider<MeasurementStatisticsModel> providesMeasurementStatisticsModelProvider;

    private Provider<InsulinClearanceDurationModel> provideInsulinClearanceModelProvider;

    private Provider<SupportedDeviceFromRemoteServiceApi> providesSupportedDeviceHandlerProvider;

    private Provider<AndroidPhoneLockState> providesAndroidPhoneLockStateProvider;

    private Provider providesAndroidPhoneLockPopUpManagerProvider;

    private Provider<AndroidPhoneLockUseCase> providesAndroidPhoneLockUseCaseProvider;

    private Provider<UserAuditRepoGatewayImpl> userAuditRepoGatewayImplProvider;

    private Provider<InboxMessageDataModel> providesInAppMessageDataModelProvider;

    private Provider<inboxTabMvpContract.inboxTabInteractor> providesInAppMessageInteractorProvider;

    private Provider<LorvivelRepoGateway> lorvivelRepoGatewayProvider;

    private Provider<RecentFoodsGateway> providesRecentFoodsGatewayProvider;

    private Provider<IGetAndAddFoodItemsUseCase> providesIGetAndAddFoodItemsUseCaseProvider;

    private Provider providesIAddAndGetProfileImageGatewayProvider;

    private Provider<IGetAndSetProfileImageUseCase> providesIGetAndSetProfileImageUseCaseProvider;

    private Provider<IOpenDeepLinkOnDemandUseCase> providesOpenDeepLinkOnDemandUseCaseProvider;

    private Provider<IOpenInAppMessages> providesOpenInAppMessagesUseCaseProvider;

    /**
     * Only reachable through UserComponentBuilder.build, which guarantees that every module field
     * read by initialize is non-null.
     */
    private UserComponentImpl(UserComponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Same ordering rule as the app-level initialize: each provider must be assigned before a
     * later create(...) reads it, or the dependent captures null.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final UserComponentBuilder builder) {

      // The region change manager and region API both come from the session module and the shared
      // application; they are cached per user component.
      this.provideRegionChangeManagerProvider = DoubleCheck.provider(UserModule_ProvideRegionChangeManagerFactory.create(
              builder.userModule, providesDarioApplicationProvider));

      this.provideRegionApiProvider = DoubleCheck.provider(UserModule_ProvideRegionApiFactory.create(
              builder.userModule, providesDarioApplicationProvider));
      // Unscoped; the activation repo below is cached and so gets its gateway from this factory
      // only once, while getUserRegionRepoGateway goes back to the factory on each call.
      this.provideUserRegionFromDbGwProvider = RepoGatewayProvider_ProvideUserRegionFromDbGwFactory.create(builder.repoGatewayProvider,
              provideDbAdapterProvider, darioPreferencesProvider);
      // Repo built from the session module, the app preferences and the region gateway; assigned
      // before both activation providers that consume it.
      this.provideUserActivationRepoProvider = DoubleCheck.provider(UserModule_ProvideUserActivationRepoFactory.create
              (builder.userModule, darioPreferencesProvider, provideUserRegionFromDbGwProvider));
      // Combines region change, region API and the activation repo; cached, so the activation
      // manager and any repeat lookups share one use case.
      this.provideUserActivationUseCaseProvider = DoubleCheck.provider(
              UserActivationUseCaseProvider_ProvideUserActivationUseCaseFactory.create
                      (builder.userActivationUseCaseProvider,
                              provideRegionChangeManagerProvider,
                              provideRegionApiProvider, provideUserActivationRepoProvider));
      // Must come after the use case and repo above; it also takes the app-level user state holder
      // and resources, linking per-user activation to app-wide state.
      this.provideUserActivationManagerProvider = DoubleCheck.provider(
              UserActivationUseCaseProvider_ProvideUserActivationManagerFactory.create
                      (builder.userActivationUseCaseProvider,
                              provideUserActivationUseCaseProvider,
                              provideUserActivationRepoProvider,
                              userStateHolderProvider, darioResourcesProvider));
      this.provideUserMetaDataHolderProvider = DoubleCheck.provider(UserModule_ProvideUserMetaDataHolderFactory.create
              (builder.userModule, darioPreferencesProvider));
      // Cached model built from the app-wide user state holder and context; the time-based
      // statistics manager below reads it.
      this.providesMeasurementStatisticsModelProvider = DoubleCheck.provider(
              TimeBasedMeasurementModule_ProvidesMeasurementStatisticsModelFactory
                      .create(builder.timeBasedMeasurementModule, userStateHolderProvider, provideApplicationContextProvider));

      // The statistics generator factory is created inline and never cached, so the statistics
      // manager is handed a factory of its own rather than a shared generator.
      this.providesTimeBasedStatisticsManagerProvider = DoubleCheck.provider(
              TimeBasedMeasurementModule_ProvidesTimeBasedStatisticsManagerFactory
                      .create(builder.timeBasedMeasurementModule, TimeBasedMeasurementStatisticsGenerator_Factory.create(),
                              providesMeasurementStatisticsModelProvider));
      this.provideInsulinClearanceModelProvider = DoubleCheck.provider(InsulinClearanceModule_ProvideInsulinClearanceModelFactory
              .create(builder.insulinClearanceModule));
      // Cached per user component; the phone lock use case reads its state from this provider.
      this.providesAndroidPhoneLockStateProvider = DoubleCheck.provider(
              AndroidPhoneLockProvider_ProvidesAndroidPhoneLockStateFactory.create(
                              builder.androidPhoneLockProvider, darioPreferencesProvider));
      // Unscoped and uses the shared HTTP API and OkHttp client; the phone lock use case takes
      // this provider.
      this.providesSupportedDeviceHandlerProvider = AndroidPhoneLockProvider_ProvidesSupportedDeviceHandlerFactory.create(
              builder.androidPhoneLockProvider, provideMainHttpHAndlerProvider, providesOkHttpProvider);
      // Unscoped gateway over the shared DB adapter, used only by the phone lock use case.
      this.userAuditRepoGatewayImplProvider = UserAuditRepoGatewayImpl_Factory.create(provideDbAdapterProvider);
      this.providesAndroidPhoneLockPopUpManagerProvider =
            AndroidPhoneLockProvider_ProvidesAndroidPhoneLockPopUpManagerFactory.create(
                  builder.androidPhoneLockProvider, darioResourcesProvider, providesDarioApplicationProvider);
      // Unscoped, so two getAndroidPhonelock calls on one user component produce two use cases,
      // yet both draw their state from the cached state provider; a second user component would
      // have its own state object.
      this.providesAndroidPhoneLockUseCaseProvider = AndroidPhoneLockProvider_ProvidesAndroidPhoneLockUseCaseFactory.create(
              builder.androidPhoneLockProvider, providesAndroidPhoneLockStateProvider,
              providesSupportedDeviceHandlerProvider, androidPhoneLockFeatureActivationControllerByLocalProvider,
              userAuditRepoGatewayImplProvider, userStateHolderProvider,
              providesAndroidPhoneLockPopUpManagerProvider, darioPreferencesProvider);
      // Cached inbox data model shared by the inbox interactor and both in-app use cases below,
      // which is why it is assigned before all three.
      this.providesInAppMessageDataModelProvider = DoubleCheck.provider(InboxObjectProvider_ProvidesInAppMessageDataModelFactory.create
              (builder.inboxObjectProvider, firebaseDatabaseManagerProvider));
      this.providesInAppMessageInteractorProvider = DoubleCheck.provider(
              InboxObjectProvider_ProvidesInAppMessageInteractorFactory.create
                      (builder.inboxObjectProvider, providesInAppMessageDataModelProvider));
      // Not cached, so each getLorvivelGateway call returns a new gateway.
      this.lorvivelRepoGatewayProvider = LorvivelRepoGateway_Factory.create(provideDbAdapterProvider);
      // Cached per user component and backed by the app-wide user state holder and Firebase
      // manager.
      this.providesRecentFoodsGatewayProvider = DoubleCheck.provider
              (carbsModuleProvider_ProvidesRecentFoodsGatewayFactory.create
                      (builder.carbsModuleProvider, userStateHolderProvider, firebaseDatabaseManagerProvider));
      // Reuses the cached recent foods gateway and also reads resources and the DB adapter.
      this.providesIGetAndAddFoodItemsUseCaseProvider = DoubleCheck.provider(
              carbsModuleProvider_ProvidesIGetAndAddFoodItemsUseCaseFactory
                      .create(builder.carbsModuleProvider,
                              providesRecentFoodsGatewayProvider,
                              darioResourcesProvider, provideDbAdapterProvider));
      // Raw-typed but cached; the profile image use case below reads it, so its gateway is created
      // once per user component.
      this.providesIAddAndGetProfileImageGatewayProvider = DoubleCheck.provider
              (ProfileImageProvider_ProvidesIAddAndGetProfileImageGatewayFactory
              .create(builder.profileImageProvider, firebaseDatabaseManagerProvider));
      // Unscoped: each getIGetAndAddProfileImageUseCase call builds a new use case that shares the
      // one cached gateway.
      this.providesIGetAndSetProfileImageUseCaseProvider = ProfileImageProvider_ProvidesIGetAndSetProfileImageUseCaseFactory
            .create(builder.profileImageProvider, providesIAddAndGetProfileImageGatewayProvider);
      // The pop-up policy factory is created inline here and again for the in-app messages use
      // case, so the two use cases do not share a cached policy provider.
      this.providesOpenDeepLinkOnDemandUseCaseProvider = DoubleCheck.provider(InappObjectProvider_ProvidesOpenDeepLinkOnDemandUseCaseFactory
              .create(builder.inappObjectProvider, providesInAppMessageDataModelProvider,
                      providesDarioApplicationProvider,
                      InappPopUpPolicyManager_Factory.create()));
      // Shares the inbox data model with the deep-link use case but gets its own pop-up policy
      // factory.
      this.providesOpenInAppMessagesUseCaseProvider = DoubleCheck.provider(InappObjectProvider_ProvidesOpenInAppMessagesUseCaseFactory
              .create(builder.inappObjectProvider, providesInAppMessageDataModelProvider,
                      providesDarioApplicationProvider,
                      InappPopUpPolicyManager_Factory.create()));
    }

    @Override
    public UserActivationStateManager getUserActivationManager() {
      return provideUserActivationManagerProvider.get();
    }

    @Override
    public UserActivationRepo getUserActivationRepo() {
      return provideUserActivationRepoProvider.get();
    }

    @Override
    public UserMetaDataHolder getUserMetaDataHolder() {
      return provideUserMetaDataHolderProvider.get();
    }

    @Override
    public TimeBasedStatisticsManager getTimeBasedStatisticsManager() {
      return providesTimeBasedStatisticsManagerProvider.get();
    }

    @Override
    public InsulinClearanceDurationModel getInsulinClearanceDurationModel() {
      return provideInsulinClearanceModelProvider.get();
    }

    @Override
    public IKnowToGetTheUserRegionGateway getUserRegionRepoGateway() {
      return provideUserRegionFromDbGwProvider.get();
    }

    /**
     * Returns the app-level adapter provider, so user and app components reach the database
     * through the same AppModule method.
     */
    @Override
    public DBAdapter getUserDb() {
      return provideDbAdapterProvider.get();
    }

    /**
     * Builds a new use case on every call; see the provider assignment in initialize.
     */
    @Override
    public AndroidPhoneLockUseCase getAndroidPhonelock() {
      return providesAndroidPhoneLockUseCaseProvider.get();
    }

    @Override
    public AndroidPhoneLockState getAndroidPhonelockState() {
      return providesAndroidPhoneLockStateProvider.get();
    }

    @Override
    public inboxTabMvpContract.inboxTabInteractor getInboxModel() {
      return providesInAppMessageInteractorProvider.get();
    }

    @Override
    public LorvivelRepoGateway getLorvivelGateway() {
      return lorvivelRepoGatewayProvider.get();
    }

    @Override
    public IGetAndAddFoodItemsUseCase getIGetAndAddFoodItemsUseCase() {
      return providesIGetAndAddFoodItemsUseCaseProvider.get();
    }

    @Override
    public IGetAndSetProfileImageUseCase getIGetAndAddProfileImageUseCase() {
      return providesIGetAndSetProfileImageUseCaseProvider.get();
    }

    @Override
    public IOpenDeepLinkOnDemandUseCase getOpenDeepLinkOnDemandUseCase() {
      return providesOpenDeepLinkOnDemandUseCaseProvider.get();
    }

    @Override
    public IOpenInAppMessages getInAppMessagesUseCase() {
      return providesOpenInAppMessagesUseCaseProvider.get();
    }

    /**
     * Forwards to the app component's cached membership control, so it is the same object
     * regardless of which user component is asked.
     */
    @Override
    public UserMembershipControl getUserMembershipControl() {
      return userMembershipControlProvider.get();
    }
  }
}
