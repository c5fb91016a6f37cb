package com.cynevia.darioandroid.fragments.inbox.tab.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.fragments.inbox.InboxTabCategory;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;
import com.cynevia.darioandroid.fragments.inbox.tab.inboxTabMvpContract;
import com.cynevia.darioandroid.fragments.inbox.tab.presenter.InboxTabPresenter;
import com.cynevia.darioandroid.resource.DarioResources;

import java.util.List;

/**
 * One page of the inbox: the messages of one category, kept current by its presenter between
 * onCreate and onDestroy.
 */
public class InboxTabView extends FrameLayout implements inboxTabMvpContract.InboxTabMainView {

    private final InboxTabCategory mCategory;
    private final InboxListOfMessagesAdapter mAdapter;
    private final InboxTabPresenter mPresenter;
    private final RecyclerView mRecyclerView;
    private String mTitle;

    public InboxTabView(Context context, InboxTabCategory category, DarioResources res,
                        inboxTabMvpContract.inboxTabInteractor interactor) {
        super(context);
        mCategory = category;
        mAdapter = new InboxListOfMessagesAdapter(category, interactor);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(mAdapter);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPresenter = new InboxTabPresenter(category, this, interactor);
        updateTitle(res);
    }

    public void onCreate() {
        mPresenter.onStart();
    }

    public void onDestroy() {
        mPresenter.onStop();
    }

    public String getTitle() {
        return mTitle;
    }

    public void updateTitle(DarioResources res) {
        mTitle = res.getString(mCategory == InboxTabCategory.NOTIFICATIONS ? "IMNotificationsTab" : "IMMessagesTab");
    }

    @Override
    public void initList(List<InboxMessageEntity> messageList) {
        mAdapter.initItemsInList(messageList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void addItemToList(InboxMessageEntity messageEntity) {
        mAdapter.addItemToList(messageEntity);
        mRecyclerView.scrollToPosition(0);
    }

    @Override
    public void updateItemInList(InboxMessageEntity messageEntity) {
        mAdapter.updateItemInList(messageEntity);
    }

    @Override
    public void removeItemFromList(InboxMessageEntity messageEntity) {
        mAdapter.removeItemFromList(messageEntity);
    }
}
