/*
 * A Dagger factory held as an enum singleton; get builds a new InappPopUpPolicyManager on every
 * call.
 */
package com.cynevia.darioandroid.inapp;

import dagger.internal.Factory;

public enum InappPopUpPolicyManager_Factory implements Factory<InappPopUpPolicyManager> {
  INSTANCE;

  @Override
  public InappPopUpPolicyManager get() {  
    return new InappPopUpPolicyManager();
  }

  public static Factory<InappPopUpPolicyManager> create() {  
    return INSTANCE;
  }
}
