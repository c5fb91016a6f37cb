/*
 * One shared enum instance that builds a new DataEntryInsulinViewModel on every get call. create
 * returns that same instance.
 */
package com.cynevia.darioandroid.fragments.entry.insulin;

import dagger.internal.Factory;

public enum DataEntryInsulinViewModel_Factory implements Factory<DataEntryInsulinViewModel> {
  INSTANCE;

  @Override
  public DataEntryInsulinViewModel get() {  
    return new DataEntryInsulinViewModel();
  }

  public static Factory<DataEntryInsulinViewModel> create() {  
    return INSTANCE;
  }
}
