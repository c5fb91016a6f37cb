/*
 * Base presenter pairing a membership model with a view item that displays an ItemState. loadData
 * is a fixed sequence that subclasses cannot override: it computes the initial state, applies it
 * to the view, and calls fetchData only when that state is ENABLED.
 */
package com.cynevia.darioandroid.fragments.membership.presenter;

import com.cynevia.darioandroid.fragments.membership.state.IMembershipStateItem;
import com.cynevia.darioandroid.fragments.membership.state.ItemState;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.resource.ILocalizationHandler;

public abstract class MembershipBaseControl<T extends IMembershipStateItem> implements ILocalizationHandler{
  protected T item;
  protected final MembershipModel mUserMembershipModel;

  public MembershipBaseControl(MembershipModel userMembershipModel, T item){
   this.item = item;
    this.mUserMembershipModel = userMembershipModel;
  }

  protected void setState(ItemState itemState){
    item.setState(itemState);
  }

  protected abstract ItemState getInitialState();

  /**
   * Hook for subclasses. By default it just pushes the state to the view.
   */
  protected void applyInitialState(ItemState itemState){
    setState(itemState);
  }

  public final void loadData(){
    ItemState initialState = getInitialState();
    applyInitialState(initialState);
    // Calling equals on the constant means a null initial state skips fetching instead of
    // throwing.
    if (ItemState.ENABLED.equals(initialState)){
      fetchData();
    }
  }

  protected abstract void fetchData();

  public abstract void clear();
}
