package com.cynevia.darioandroid.fragments.chat.twillio;

import com.cynevia.darioandroid.fragments.chat.IChatObjectsReady;
import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatGroup;
import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatGroupResponseModel;
import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatMember;
import com.cynevia.darioandroid.fragments.chat.chatRoom.ChatMessage;
import com.cynevia.darioandroid.fragments.chat.twillio.listeners.IChatGroupsListener;
import com.cynevia.darioandroid.fragments.chat.twillio.listeners.IChatRoomListener;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.HockeyLogUtils;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelDescriptor;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ChatClientListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Paginator;
import com.twilio.chat.User;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Bridges the Twilio ChatClient to the app. It keeps one TwilioMessagesManager per ChatGroup,
 * built once the client reports CONNECTED, and forwards channel and connection events to
 * registered group listeners. Lookups depend on ChatGroup equality and hashCode.
 */
public class TwilioApiGateway implements ChatClientListener {
    private final IChatObjectsReady mChatObjectsReadyListener;

    private ChatClient mChatClient;

    /**
     * Filled only after a CONNECTED state, and emptied on disconnect, denial, fatal error or stop.
     * Per-group calls return an empty or zero result for a group with no entry here.
     */
    private Map<ChatGroup, TwilioMessagesManager> mGroupIdentityToManagerMap =
            new ConcurrentHashMap<>();

    /**
     * Copy-on-write lets listeners register or unregister while an event is being delivered.
     */
    private CopyOnWriteArrayList<IChatGroupsListener> mListOfGroupUpdatesListeners = new CopyOnWriteArrayList<>();
    /**
     * Set only once managers exist for all subscribed channels, or when there are none. Until then
     * message queries return empty lists.
     */
    private AtomicBoolean isConnected = new AtomicBoolean(false);

    public TwilioApiGateway(final IChatObjectsReady chatObjectsReadyListener) {
        mChatObjectsReadyListener = chatObjectsReadyListener;
    }

    /**
     * Managers are stopped and the ready listener is told to release before the client reference
     * is dropped.
     */
    public void stopGatewayService() {
        DarioUtils.logE("");
        stopAllTwilioListeners();
        if (mChatClient != null) {
            mChatClient.removeListener();
        }
        mChatClient = null;
        isConnected.set(false);
    }

    /**
     * Managers are not built here. They are built when this listener later receives CONNECTED.
     */
    public void startGatewayService(ChatClient mChatClient) {
        DarioUtils.logE("");
        this.mChatClient = mChatClient;
        this.mChatClient.setListener(this);
    }

    private void stopAllTwilioListeners() {
        DarioUtils.logE("");
        for (ChatGroup groupKey : mGroupIdentityToManagerMap.keySet()) {
            mGroupIdentityToManagerMap.get(groupKey).stopListening();
        }
        mGroupIdentityToManagerMap.clear();
        mChatObjectsReadyListener.onChatObjectsRelease();
    }

    /**
     * Fetches the user's channel descriptors and resolves them one at a time; concatMap keeps
     * descriptor order. It creates a manager per channel and collects the groups into one list. On
     * any error the stream ends with one null element, so the list can contain null.
     */
    private Observable<List<ChatGroup>> initiateAllTwilioListeners() {
        return getChannelList().flatMap(
                new Func1<ArrayList<ChannelDescriptor>, Observable<ChannelDescriptor>>() {
                    @Override
                    public Observable<ChannelDescriptor> call(
                            ArrayList<ChannelDescriptor> paginator) {
                        return Observable.from(paginator);
                    }
                })
                .concatMap(new Func1<ChannelDescriptor, Observable<? extends ChatGroup>>() {
                    @Override
                    public Observable<ChatGroup> call(final ChannelDescriptor channelDescriptor) {
                        // Pairs the fetched Channel with the group mapped from the same
                        // descriptor. The unread count comes from the descriptor.
                        return Observable.zip(getTwilioChannel(channelDescriptor), Observable.fromCallable(new Callable<ChatGroup>() {
                            @Override
                            public ChatGroup call() throws Exception {
                                return TwilioObjectsToEntityMapper.convertPaginatorToChatGroup(channelDescriptor);
                            }
                        }), new Func2<Channel, ChatGroup, ChatGroup>() {
                            @Override
                            public ChatGroup call(Channel channel, ChatGroup chatGroup) {
                                // A null from either side gives a null list entry and creates no
                                // manager.
                                if (channel == null || chatGroup == null) {
                                    return null;
                                }
                                getMessageManagerOrCreate(channel, chatGroup, channelDescriptor.getUnconsumedMessagesCount());
                                return chatGroup;
                            }
                        });

                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends ChatGroup>>() {
                    @Override
                    public Observable<? extends ChatGroup> call(Throwable throwable) {
                        // on error, end the stream with a single null group
                        return Observable.just(null);
                    }
                })
                .toList();
    }


    /**
     * Wraps the callback-based request. It emits only the items of the returned page, then
     * completes.
     */
    private Observable<ArrayList<ChannelDescriptor>> getChannelList() {
        return Observable.create(new Action1<Emitter<ArrayList<ChannelDescriptor>>>() {
            @Override
            public void call(final Emitter<ArrayList<ChannelDescriptor>> arrayListEmitter) {
                mChatClient.getChannels().getUserChannelsList(new CallbackListener<Paginator<ChannelDescriptor>>() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        super.onError(errorInfo);
                        // Turned into a stream error so onErrorResumeNext downstream ends the
                        // list.
                        arrayListEmitter.onError(new Throwable(errorInfo.getMessage()));
                    }

                    @Override
                    public void onSuccess(Paginator<ChannelDescriptor> channelDescriptorPaginator) {
                        arrayListEmitter.onNext(channelDescriptorPaginator.getItems());
                        arrayListEmitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.DROP);
    }

    private Observable<Channel> getTwilioChannel(final ChannelDescriptor paginator) {
        return Observable.create(new Action1<Emitter<Channel>>() {
            @Override
            public void call(final Emitter<Channel> channelEmitter) {
                paginator.getChannel(new CallbackListener<Channel>() {
                    @Override
                    public void onSuccess(Channel channel) {
                        channelEmitter.onNext(channel);
                        channelEmitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.DROP);
    }


    /**
     * Before connection this returns an empty list even if a manager exists.
     */
    public Observable<LinkedList<ChatMessage>> getMessagesOfGroup(ChatGroup groupIdentity) {
        if (!isConnected.get()) {
            return Observable.just(new LinkedList<ChatMessage>());
        }
        TwilioMessagesManager messagesManager = mGroupIdentityToManagerMap.get(groupIdentity);
        if (messagesManager != null) {
            return messagesManager.getMessagesOfGroup();
        }
        return Observable.just(new LinkedList<ChatMessage>());
    }

    /**
     * Same rules as above, for a page of numberToLoad messages starting at index.
     */
    public Observable<LinkedList<ChatMessage>> getMessagesOfGroup(ChatGroup groupIdentity, long index, int numberToLoad) {
        if (!isConnected.get()) {
            return Observable.just(new LinkedList<ChatMessage>());
        }
        TwilioMessagesManager messagesManager = mGroupIdentityToManagerMap.get(groupIdentity);
        if (messagesManager != null) {
            return messagesManager.getMessagesFromIndex(index, numberToLoad);
        }
        return Observable.just(new LinkedList<ChatMessage>());
    }

    /**
     * Only the first call for a group creates a manager. Later calls keep it and ignore the new
     * channel and unread count.
     */
    private TwilioMessagesManager getMessageManagerOrCreate(Channel channel, ChatGroup groupIdentity, long unconsumedMessageCount) {
        DarioUtils.logE("TwilioApiGateway  " + this);
        TwilioMessagesManager manager = mGroupIdentityToManagerMap.get(groupIdentity);
        DarioUtils.logE("getMessageManagerOrCreate manager " + manager);
        if (manager == null) {
            manager = new TwilioMessagesManager(mChatClient.getMyIdentity(), channel, unconsumedMessageCount);
            mGroupIdentityToManagerMap.put(groupIdentity, manager);
        }
        return manager;
    }

    public Observable<LinkedList<ChatGroup>> getChatGroups() {
        DarioUtils.logE("TwilioApiGateway  " + this);
        DarioUtils.logE("getChatGroups mGroupIdentityToManagerMap size: " + mGroupIdentityToManagerMap.size());
        // Keys are copied when the observable is subscribed, not when this method is called.
        return Observable.fromCallable(() -> new LinkedList<>(mGroupIdentityToManagerMap.keySet()));
    }

    public List<ChatMember> getMembersOfGroup(ChatGroup groupIdentity) {
        return mGroupIdentityToManagerMap.get(groupIdentity).getMembersOfGroup();
    }

    /**
     * A listener added twice still receives each event once.
     */
    public void registerForGroupsUpdate(IChatGroupsListener listener) {
        DarioUtils.logE("");
        if (!mListOfGroupUpdatesListeners.contains(listener)) {
            mListOfGroupUpdatesListeners.add(listener);
        }
    }

    public void unregisterForGroupsUpdate(IChatGroupsListener listener) {
        DarioUtils.logE("");
        if (mListOfGroupUpdatesListeners.contains(listener)) {
            mListOfGroupUpdatesListeners.remove(listener);
        }
    }

    /**
     * Ignored when the group has no manager yet. Because managers are recreated after a
     * disconnect, a registration does not carry over to the new manager.
     */
    public void registerForMessageUpdates(ChatGroup group, IChatRoomListener listener) {
        TwilioMessagesManager manager = mGroupIdentityToManagerMap.get(group);
        if (manager == null) {
            return;
        }
        manager.regiterForMessageUpdates(listener);
    }

    public void unregisterFromMessageUpdates(ChatGroup group, IChatRoomListener listener) {
        DarioUtils.logE("");
        TwilioMessagesManager manager = mGroupIdentityToManagerMap.get(group);
        if (manager == null) {
            return;
        }
        manager.unregiterFromMessageUpdates(listener);
    }

    @Override
    public void onChannelJoined(Channel channel) {
        DarioUtils.logE("" + channel);
    }

    @Override
    public void onChannelInvited(Channel channel) {
        DarioUtils.logE("" + channel);
    }

    @Override
    public void onChannelAdded(Channel channel) {
        DarioUtils.logE("" + channel);
    }

    /**
     * Only update events reach group listeners. Other channel events are just logged.
     */
    @Override
    public void onChannelUpdated(Channel channel, Channel.UpdateReason updateReason) {
        DarioUtils.logE("" + updateReason);
        ChatGroup convertedGroup = TwilioObjectsToEntityMapper.convertChannelToChatGroup(channel);
        // A group that cannot be converted crashes in debug and is logged in production. Listeners
        // are not notified.
        if (convertedGroup == null) {
            HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(new RuntimeException(), "crash converting twilio channel to group");
            return;
        }
        for (IChatGroupsListener chatGroupsListener : mListOfGroupUpdatesListeners) {
            // An IllegalStateException, whether from the reason conversion or from a listener, is
            // reported, and the remaining listeners still receive the update.
            try {
                chatGroupsListener.onChatGroupUpdated(convertedGroup, ChatGroupResponseModel.ChatGroupUpdateReason.fromInt(updateReason.getValue()));
            } catch (IllegalStateException e) {
                HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e, "error converting update reason of group");
            }
        }
    }

    @Override
    public void onChannelDeleted(Channel channel) {
        DarioUtils.logE("" + channel);
    }

    @Override
    public void onChannelSynchronizationChange(Channel channel) {
        DarioUtils.logE("" + channel);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        DarioUtils.logE("" + errorInfo);

    }

    @Override
    public void onUserUpdated(User user, User.UpdateReason updateReason) {
        DarioUtils.logE("" + user.getFriendlyName());
        DarioUtils.logE("updateReason " + updateReason.name());
    }

    @Override
    public void onUserSubscribed(User user) {
        DarioUtils.logE("" + user.getFriendlyName());
    }

    @Override
    public void onUserUnsubscribed(User user) {
        DarioUtils.logE("" + user.getFriendlyName());
    }

    @Override
    public void onClientSynchronization(ChatClient.SynchronizationStatus synchronizationStatus) {
        DarioUtils.logE("" + synchronizationStatus);
        for (IChatGroupsListener chatGroupsListener : mListOfGroupUpdatesListeners) {
            chatGroupsListener.onClientSynchronization(synchronizationStatus);
        }
    }

    @Override
    public void onNotificationSubscribed() {

    }

    @Override
    public void onNotificationFailed(ErrorInfo errorInfo) {
        DarioUtils.logE("" + errorInfo.toString());

    }



    @Override
    public void onNotification(String channelSid, String messageIndex) {

    }

    /**
     * DISCONNECTED, DENIED and FATAL_ERROR tear down all managers, and CONNECTED builds them.
     * Every other state only gets forwarded to listeners.
     */
    @Override
    public void onConnectionStateChange(ChatClient.ConnectionState connectionState) {
        if (connectionState != ChatClient.ConnectionState.DISCONNECTED && connectionState != ChatClient.ConnectionState.DENIED && connectionState != ChatClient.ConnectionState.FATAL_ERROR) {
            if (connectionState == ChatClient.ConnectionState.CONNECTED && mChatClient != null) {
                // With subscribed channels, readiness waits until the managers are built. take(1)
                // takes the single list that toList emits.
                if (mChatClient.getChannels().getSubscribedChannels().size() > 0) {
                    initiateAllTwilioListeners().take(1).subscribe(list -> {
                                isConnected.set(true);
                                mChatObjectsReadyListener.onChatObjectsReady();
                            });
                } else {
                    // There are no channels to build managers for, so the gateway is ready at
                    // once.
                    isConnected.set(true);
                    mChatObjectsReadyListener.onChatObjectsReady();
                }
            }
        } else {
            isConnected.set(false);
            stopAllTwilioListeners();
        }
        DarioUtils.logE("" + connectionState);
        // Listeners get every state after any teardown. On CONNECTED with channels they may hear
        // it before readiness, which waits on SDK callbacks.
        for (IChatGroupsListener chatGroupsListener : mListOfGroupUpdatesListeners) {
            chatGroupsListener.onConnectionStateChange(connectionState);
        }
    }

    public void onNewMessage(ChatGroup destinationGroup, String mess) {
        TwilioMessagesManager manager = mGroupIdentityToManagerMap.get(destinationGroup);
        if (manager != null) {
            manager.onNewMessage(mess);
        }
    }

    public Observable<ChatMessage> getLastMessage(ChatGroup group) {
        TwilioMessagesManager manager = mGroupIdentityToManagerMap.get(group);
        DarioUtils.logE("group " + manager);
        if (manager != null) {
            return manager.getLastMessage();
        }
        // Emits null when the group has no manager.
        return Observable.just(null);
    }

    public void setAllMessagesConsumed(ChatGroup group) {
        TwilioMessagesManager manager = mGroupIdentityToManagerMap.get(group);
        if (manager != null) {
            manager.setAllMessagesConsumed();
        }
    }

    public void setConsumedMessageIndex(ChatGroup group, long index) {
        TwilioMessagesManager manager = mGroupIdentityToManagerMap.get(group);
        if (manager != null) {
            manager.setConsumedMessageIndex(index);
        }
    }

    public Observable<Long> getUnconsumesMessageForChannel(ChatGroup group) {
        TwilioMessagesManager manager = mGroupIdentityToManagerMap.get(group);
        if (manager != null) {
            return manager.getUnconsumesMessageForChannel();
        }
        // A group with no manager counts as zero unread.
        return Observable.just(0L);
    }

    public Long getCurrentUnconsumesMessageForChannel(ChatGroup group) {
        TwilioMessagesManager manager = mGroupIdentityToManagerMap.get(group);
        if (manager != null) {
            return manager.getCurrentUnconsumesMessageForChannel();
        }
        return 0L;
    }

}
