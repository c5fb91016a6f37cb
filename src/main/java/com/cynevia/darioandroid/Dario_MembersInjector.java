/*
 * Fills the injectable fields of a Dario instance from seven providers captured when the injector
 * is built. create or the constructor only stores the providers. injectMembers later calls each
 * provider once and writes the results straight into the matching fields, so those fields must be
 * visible from this package. The static inject helpers each set a single field from a provider
 * passed in by the caller, without needing an injector object.
 */
package com.cynevia.darioandroid;

import com.cynevia.darioandroid.darioService.DarioServiceManager;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.notifications.DarioNotificationManager;
import com.cynevia.darioandroid.push.IPushNotificationManager;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Dario_MembersInjector implements MembersInjector<Dario> {
  /**
   * Each provider is kept for the injector's lifetime and is asked for a value only when injection
   * runs, never at construction.
   */
  private final Provider<IPushNotificationManager> mPushNotificationManagerProvider;

  private final Provider<DarioServiceManager> mSmProvider;

  private final Provider<DarioPreferences> mPrefsProvider;

  private final Provider<UserStateHolder> mUserStateHolderProvider;

  private final Provider<DarioResources> mDarioResourcesProvider;

  private final Provider<DarioNotificationManager> mNotificationManagerProvider;

  private final Provider<FirebaseDatabaseManager> mFirebaseDatabaseManagerProvider;

  /**
   * Providers are stored as given, with no null check, so a null provider fails only when
   * injectMembers calls get on it.
   */
  public Dario_MembersInjector(
      Provider<IPushNotificationManager> mPushNotificationManagerProvider,
      Provider<DarioServiceManager> mSmProvider,
      Provider<DarioPreferences> mPrefsProvider,
      Provider<UserStateHolder> mUserStateHolderProvider,
      Provider<DarioResources> mDarioResourcesProvider,
      Provider<DarioNotificationManager> mNotificationManagerProvider,
      Provider<FirebaseDatabaseManager> mFirebaseDatabaseManagerProvider) {
    this.mPushNotificationManagerProvider = mPushNotificationManagerProvider;
    this.mSmProvider = mSmProvider;
    this.mPrefsProvider = mPrefsProvider;
    this.mUserStateHolderProvider = mUserStateHolderProvider;
    this.mDarioResourcesProvider = mDarioResourcesProvider;
    this.mNotificationManagerProvider = mNotificationManagerProvider;
    this.mFirebaseDatabaseManagerProvider = mFirebaseDatabaseManagerProvider;
  }

  /**
   * Static factory that builds the same injector as the constructor but returns it typed as the
   * MembersInjector interface.
   */
  public static MembersInjector<Dario> create(
      Provider<IPushNotificationManager> mPushNotificationManagerProvider,
      Provider<DarioServiceManager> mSmProvider,
      Provider<DarioPreferences> mPrefsProvider,
      Provider<UserStateHolder> mUserStateHolderProvider,
      Provider<DarioResources> mDarioResourcesProvider,
      Provider<DarioNotificationManager> mNotificationManagerProvider,
      Provider<FirebaseDatabaseManager> mFirebaseDatabaseManagerProvider) {
    return new Dario_MembersInjector(
        mPushNotificationManagerProvider,
        mSmProvider,
        mPrefsProvider,
        mUserStateHolderProvider,
        mDarioResourcesProvider,
        mNotificationManagerProvider,
        mFirebaseDatabaseManagerProvider);
  }

  @Override
  public void injectMembers(Dario instance) {
    // Rejects a null target before any provider is called, so no provider runs for a null
    // instance.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned one by one in this order; if a provider throws, fields already set keep
    // their new values and later ones keep whatever they held before.
    instance.mPushNotificationManager = mPushNotificationManagerProvider.get();
    instance.mSm = mSmProvider.get();
    instance.mPrefs = mPrefsProvider.get();
    instance.mUserStateHolder = mUserStateHolderProvider.get();
    instance.mDarioResources = mDarioResourcesProvider.get();
    instance.mNotificationManager = mNotificationManagerProvider.get();
    instance.mFirebaseDatabaseManager = mFirebaseDatabaseManagerProvider.get();
  }

  /**
   * None of the static helpers checks the instance, so a null instance throws NullPointerException
   * on the field write, after the provider has already been called.
   */
  public static void injectMPushNotificationManager(
      Dario instance, Provider<IPushNotificationManager> mPushNotificationManagerProvider) {
    instance.mPushNotificationManager = mPushNotificationManagerProvider.get();
  }

  public static void injectMUserStateHolder(
      Dario instance, Provider<UserStateHolder> mUserStateHolderProvider) {
    instance.mUserStateHolder = mUserStateHolderProvider.get();
  }

  public static void injectMNotificationManager(
      Dario instance, Provider<DarioNotificationManager> mNotificationManagerProvider) {
    instance.mNotificationManager = mNotificationManagerProvider.get();
  }

  public static void injectMFirebaseDatabaseManager(
      Dario instance, Provider<FirebaseDatabaseManager> mFirebaseDatabaseManagerProvider) {
    instance.mFirebaseDatabaseManager = mFirebaseDatabaseManagerProvider.get();
  }
}
