package com.cynevia.darioandroid.fragments.chat.chatGroups;

import android.text.TextUtils;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.chat.base.ChatBasePresenter;
import com.cynevia.darioandroid.fragments.chat.base.ChatMvpView;
import com.cynevia.darioandroid.fragments.chat.chatRoom.ChatMessage;
import com.cynevia.darioandroid.fragments.chat.chatRoom.ChatRoomFragment;
import com.cynevia.darioandroid.fragments.chat.navigation.ChatBackNavigationControllerImpl;
import com.cynevia.darioandroid.fragments.chat.twillio.listeners.IChatGroupsListener;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.TimeUtils;
import com.twilio.chat.ChatClient;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Presenter of the chat group list: it loads the user's groups, keeps their rows current as the
 * groups change, and opens a group's room when its row is tapped or a link names its channel.
 */
public class ChatGroupsPresenter extends ChatBasePresenter<ChatMvpView<ChatGroup>, ChannelInteractor, ChatGroup,
        ChatGroupResponseModel, GroupAdapter.GroupHolder> implements IChatGroupsListener {

    private final ChatBackNavigationControllerImpl mNavigationController;
    private DarioResources mRes;
    private String mChannelSidToLaunch;
    private boolean mIsHidden;

    public ChatGroupsPresenter(ChatMvpView<ChatGroup> view, ChatBackNavigationControllerImpl navigationController, DarioResources res) {
        this(view, navigationController, res, null);
    }

    public ChatGroupsPresenter(ChatMvpView<ChatGroup> view, ChatBackNavigationControllerImpl navigationController,
                               DarioResources res, String channelSidToLaunch) {
        super(view);
        mNavigationController = navigationController;
        mRes = res;
        mChannelSidToLaunch = channelSidToLaunch;
    }

    @Override
    protected ChannelInteractor createChatInteractor() {
        return new ChannelInteractor(Dario.getInstance().getAppComponent().getChatClientManager());
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
        attachModel(createChatInteractor());
        loadGroups();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMvpModel.registerForGroupsUpdate(this);
    }

    @Override
    public void onPause() {
        mMvpModel.unRegisterFromGroupsUpdate(this);
        super.onPause();
    }

    private void loadGroups() {
        mMvpView.showProgress();
        addToSafeSubscribtion(fetchAllItemsFromModel()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(models -> {
                    List<ChatGroup> groups = new ArrayList<>(models.size());
                    for (ChatGroupResponseModel model : models) {
                        groups.add(model.getChatGroup());
                    }
                    saveItems(groups);
                    mMvpView.hideProgress();
                    mMvpView.removeErrorMessages();
                    mMvpView.notifyViewOnNewData();
                    if (groups.isEmpty()) {
                        mMvpView.showUiMessage(mRes.getString("CCNoChannelsMessage"));
                    }
                    launchRequestedChannel();
                }, throwable -> {
                    DarioUtils.logException("chat groups load failed ", throwable);
                    mMvpView.hideProgress();
                    mMvpView.showErrorMessage(mRes.getString("CCConnectionIssueMessage"));
                }));
    }

    public void updatedChannelToLaunch(String channelSid) {
        mChannelSidToLaunch = channelSid;
        launchRequestedChannel();
    }

    public void updateState(boolean isHidden) {
        mIsHidden = isHidden;
        if (!isHidden) {
            mNavigationController.setHeaderTitle(mRes.getString("CCChannelsTitle"));
            mMvpView.notifyViewOnNewData();
            launchRequestedChannel();
        }
    }

    /**
     * Opens the room of the channel that a link asked for, once that channel is loaded.
     */
    private void launchRequestedChannel() {
        if (TextUtils.isEmpty(mChannelSidToLaunch) || mIsHidden) {
            return;
        }
        for (ChatGroup group : mMvpDataEntity) {
            if (mChannelSidToLaunch.contentEquals(group.getChannelSid())) {
                mChannelSidToLaunch = null;
                navigateToChatRoom(group);
                return;
            }
        }
    }

    @Override
    public void onItemSelected(int position) {
        if (position >= 0 && position < getNumberOfItems()) {
            navigateToChatRoom(mMvpDataEntity.get(position));
        }
    }

    private void navigateToChatRoom(ChatGroup group) {
        mNavigationController.navigateToScreen(ChatRoomFragment.class,
                ChatRoomFragment.newInstance(group).getArguments(),
                () -> mNavigationController.goToPreviousScreen(null));
    }

    @Override
    public void applyLocalization(DarioResources newRes, ApplyLocalizationReason reason) {
        mRes = newRes;
        if (!mIsHidden) {
            mNavigationController.setHeaderTitle(mRes.getString("CCChannelsTitle"));
        }
    }

    @Override
    public void feedViewWithData(int position, GroupAdapter.GroupHolder holder) {
        final ChatGroup group = mMvpDataEntity.get(position);
        holder.setTag(group);
        holder.setGroupTitle(group.getGroupName());
        holder.setNumOfUnreadMessagesInBadge((int) group.getmUnconsumedMessagesCount());
        if (TextUtils.isEmpty(group.getmImageUrl())) {
            holder.setGroupIcon(ChatGroup.GroupImageCreator.getBaseGroupImage(group));
        } else {
            holder.setCustomGroupIcon(group.getmImageUrl(), group);
        }
        holder.setGroupLastMessageText("");
        holder.setmGroupChatLastMessageDate("");
        addToSafeSubscribtion(Dario.getInstance().getAppComponent().getChatClientManager().getApiGateway().getLastMessage(group)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> showLastMessage(holder, group, message),
                        throwable -> DarioUtils.logException("last chat message failed ", throwable)));
    }

    private void showLastMessage(GroupAdapter.GroupHolder holder, ChatGroup group, ChatMessage message) {
        if (message == null || !group.equals(holder.getTag())) {
            return;
        }
        holder.setGroupLastMessageText(message.getMessageBody());
        holder.setmGroupChatLastMessageDate(TimeUtils.getFormatterDateTimeFromEpochTime(
                message.getmTimeStamp().getTime(), "hh:mm aaa"));
    }

    @Override
    public void onReleaseBindFromViewHolder(GroupAdapter.GroupHolder holder, int position) {
        holder.setTag(null);
    }

    @Override
    public void onChatGroupUpdated(ChatGroup group, ChatGroupResponseModel.ChatGroupUpdateReason reason) {
        int index = mMvpDataEntity.indexOf(group);
        if (index >= 0) {
            mMvpDataEntity.set(index, group);
            mMvpView.updateItemInPosition(index);
        }
    }

    @Override
    public void onClientSynchronization(ChatClient.SynchronizationStatus status) {
        if (status == ChatClient.SynchronizationStatus.COMPLETED) {
            loadGroups();
        }
    }

    @Override
    public void onConnectionStateChange(ChatClient.ConnectionState state) {
        if (state == ChatClient.ConnectionState.DISCONNECTED) {
            mMvpView.showErrorMessage(mRes.getString("CCConnectionIssueMessage"));
        } else if (state == ChatClient.ConnectionState.CONNECTED) {
            mMvpView.removeErrorMessages();
        }
    }
}
