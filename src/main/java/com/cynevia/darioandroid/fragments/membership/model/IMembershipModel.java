/*
 * Generic clearable data source that hands its DataModel to a callback.
 */
package com.cynevia.darioandroid.fragments.membership.model;

import com.cynevia.darioandroid.abstractions.Callback;

public interface IMembershipModel<DataModel> {

  void clear();

  void getData(Callback<DataModel> callback);
}
