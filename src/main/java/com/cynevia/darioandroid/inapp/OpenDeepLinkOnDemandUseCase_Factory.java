/*
 * Dagger factory that builds OpenDeepLinkOnDemandUseCase from three providers: the inbox message
 * data model, the Dario application object and the in-app popup policy manager. It keeps only the
 * providers; nothing is resolved until get() is called, and each get() call builds a new use case.
 */
package com.cynevia.darioandroid.inapp;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageDataModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OpenDeepLinkOnDemandUseCase_Factory implements Factory<OpenDeepLinkOnDemandUseCase> {
  /**
   * Each provider is held as passed in and asked for its value only inside get().
   */
  private final Provider<InboxMessageDataModel> inboxMessageFirebaseDataModelImplProvider;

  private final Provider<Dario> applicationContextProvider;

  private final Provider<InappPopUpPolicyManager> inappPopUpPolicyManagerProvider;

  public OpenDeepLinkOnDemandUseCase_Factory(
      Provider<InboxMessageDataModel> inboxMessageFirebaseDataModelImplProvider,
      Provider<Dario> applicationContextProvider,
      Provider<InappPopUpPolicyManager> inappPopUpPolicyManagerProvider) {
    this.inboxMessageFirebaseDataModelImplProvider =
        inboxMessageFirebaseDataModelImplProvider;
    this.applicationContextProvider = applicationContextProvider;
    this.inappPopUpPolicyManagerProvider = inappPopUpPolicyManagerProvider;
  }

  @Override
  public OpenDeepLinkOnDemandUseCase get() {
    return new OpenDeepLinkOnDemandUseCase(
        inboxMessageFirebaseDataModelImplProvider.get(),
        applicationContextProvider.get(),
        inappPopUpPolicyManagerProvider.get());
  }

  /**
   * Static entry point that only wraps the three providers in a new factory; no provider is
   * touched here.
   */
  public static Factory<OpenDeepLinkOnDemandUseCase> create(
      Provider<InboxMessageDataModel> inboxMessageFirebaseDataModelImplProvider,
      Provider<Dario> applicationContextProvider,
      Provider<InappPopUpPolicyManager> inappPopUpPolicyManagerProvider) {
    return new OpenDeepLinkOnDemandUseCase_Factory(
        inboxMessageFirebaseDataModelImplProvider,
        applicationContextProvider,
        inappPopUpPolicyManagerProvider);
  }
}
