/*
 * Fills the two injectable fields of a DataEntryInsulinController from the providers given at
 * construction: the view model holding the selected insulin type and the clearance-duration model.
 * injectMembers sets both in one call. The static inject methods set one field each from a
 * provider passed in.
 */
package com.cynevia.darioandroid.fragments.entry.insulin;

import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.InsulinClearanceDurationModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DataEntryInsulinController_MembersInjector implements MembersInjector<DataEntryInsulinController> {
  private final Provider<DataEntryInsulinViewModel> mDataEntryInsulinViewModelProvider;

  private final Provider<InsulinClearanceDurationModel> mInsulinClearanceDurationModelProvider;

  public DataEntryInsulinController_MembersInjector(Provider<DataEntryInsulinViewModel> mDataEntryInsulinViewModelProvider, Provider<InsulinClearanceDurationModel> mInsulinClearanceDurationModelProvider) {  
    this.mDataEntryInsulinViewModelProvider = mDataEntryInsulinViewModelProvider;
    this.mInsulinClearanceDurationModelProvider = mInsulinClearanceDurationModelProvider;
  }

  public static MembersInjector<DataEntryInsulinController> create(Provider<DataEntryInsulinViewModel> mDataEntryInsulinViewModelProvider, Provider<InsulinClearanceDurationModel> mInsulinClearanceDurationModelProvider) {  
      return new DataEntryInsulinController_MembersInjector(mDataEntryInsulinViewModelProvider, mInsulinClearanceDurationModelProvider);
  }

  @Override
  public void injectMembers(DataEntryInsulinController instance) {  
    // A null target is rejected with NullPointerException before any provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider's get is called once per injection, the view model first and then the
    // clearance model, so whatever the providers return per call is what each controller receives.
    instance.mDataEntryInsulinViewModel = mDataEntryInsulinViewModelProvider.get();
    instance.mInsulinClearanceDurationModel = mInsulinClearanceDurationModelProvider.get();
  }

  /**
   * Sets only this one field and does no null check on instance, unlike injectMembers.
   */
  public static void injectMDataEntryInsulinViewModel(DataEntryInsulinController instance, Provider<DataEntryInsulinViewModel> mDataEntryInsulinViewModelProvider) {
    instance.mDataEntryInsulinViewModel = mDataEntryInsulinViewModelProvider.get();
  }

  public static void injectMInsulinClearanceDurationModel(DataEntryInsulinController instance, Provider<InsulinClearanceDurationModel> mInsulinClearanceDurationModelProvider) {
    instance.mInsulinClearanceDurationModel = mInsulinClearanceDurationModelProvider.get();
  }
}
