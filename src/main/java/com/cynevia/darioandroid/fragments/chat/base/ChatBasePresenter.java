/*
 * Holds the shared state of a chat presenter: the list of items the adapter shows, the model, the
 * view and a group of Rx subscriptions. Subclasses attach a model, fetch items through it, store
 * them with saveItems and add their subscriptions so that onDestroyView can unsubscribe them all
 * together. The lifecycle hooks do nothing by default.
 */
package com.cynevia.darioandroid.fragments.chat.base;

import android.support.v7.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class ChatBasePresenter<V extends ChatMvpView,
        M extends ChatMvpModel, PD, MD, H extends RecyclerView.ViewHolder>
        implements ChatMvpPresenter<H> {

    protected List<PD> mMvpDataEntity;
    protected M mMvpModel;
    protected V mMvpView;
    private CompositeSubscription compositeSubscription;

    public ChatBasePresenter(V view) {
        // Starts as an empty list, so the item count is zero before any data arrives.
        this.mMvpDataEntity = new CopyOnWriteArrayList<>();
        this.compositeSubscription = new CompositeSubscription();
        this.mMvpView = view;
    }

    protected abstract M createChatInteractor();

    protected void addToSafeSubscribtion(Subscription subscription) {
        compositeSubscription.add(subscription);
    }

    @Override
    public void onCreateView() {

    }

    public void onHiddenChanged(boolean toHidden) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroyView() {
        // Unsubscribing happens only when at least one subscription was added.
        if (compositeSubscription.hasSubscriptions()) {
            compositeSubscription.unsubscribe();
        }
    }

    protected void saveItems(List<PD> items) {
        mMvpDataEntity = items;
    }

    protected void attachModel(M model) {
        mMvpModel = model;
    }

    protected Observable<List<MD>> fetchAllItemsFromModel() {
        // Needs attachModel to have been called first, because mMvpModel is null until then.
        return mMvpModel.loadAllItemsOnce();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getNumberOfItems() {
        return mMvpDataEntity == null ? 0 : mMvpDataEntity.size();
    }

}
