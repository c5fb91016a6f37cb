/*
 * Dagger factory that builds OpenInAppMessagesUseCase from providers of the inbox data model, the
 * Dario application object and the popup policy manager. Each get() call resolves all three
 * providers again and returns a fresh use case.
 */
package com.cynevia.darioandroid.inapp;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageDataModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OpenInAppMessagesUseCase_Factory implements Factory<OpenInAppMessagesUseCase> {
  /**
   * The providers are stored unresolved, so their values are looked up per get() call.
   */
  private final Provider<InboxMessageDataModel> inboxMessageFirebaseDataModelImplProvider;

  private final Provider<Dario> applicationContextProvider;

  private final Provider<InappPopUpPolicyManager> inappPopUpPolicyManagerProvider;

  public OpenInAppMessagesUseCase_Factory(
      Provider<InboxMessageDataModel> inboxMessageFirebaseDataModelImplProvider,
      Provider<Dario> applicationContextProvider,
      Provider<InappPopUpPolicyManager> inappPopUpPolicyManagerProvider) {
    this.inboxMessageFirebaseDataModelImplProvider =
        inboxMessageFirebaseDataModelImplProvider;
    this.applicationContextProvider = applicationContextProvider;
    this.inappPopUpPolicyManagerProvider = inappPopUpPolicyManagerProvider;
  }

  @Override
  public OpenInAppMessagesUseCase get() {
    return new OpenInAppMessagesUseCase(
        inboxMessageFirebaseDataModelImplProvider.get(),
        applicationContextProvider.get(),
        inappPopUpPolicyManagerProvider.get());
  }

  /**
   * Only wraps the providers in a new factory instance; resolution is deferred to get().
   */
  public static Factory<OpenInAppMessagesUseCase> create(
      Provider<InboxMessageDataModel> inboxMessageFirebaseDataModelImplProvider,
      Provider<Dario> applicationContextProvider,
      Provider<InappPopUpPolicyManager> inappPopUpPolicyManagerProvider) {
    return new OpenInAppMessagesUseCase_Factory(
        inboxMessageFirebaseDataModelImplProvider,
        applicationContextProvider,
        inappPopUpPolicyManagerProvider);
  }
}
