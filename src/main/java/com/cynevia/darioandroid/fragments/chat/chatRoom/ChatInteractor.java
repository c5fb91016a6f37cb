/*
 * Serves one chat group to the chat-room screen, using the API gateway from the application
 * component. Loading, sending and marking messages as consumed are each passed straight to the
 * gateway with this group. The interactor also listens for the group's live events and forwards
 * each one to every registered IChatRoomListener. This lets several listeners share one gateway
 * registration.
 */
package com.cynevia.darioandroid.fragments.chat.chatRoom;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.chat.base.ChatMvpModel;
import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatGroup;
import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatMember;
import com.cynevia.darioandroid.fragments.chat.twillio.TwilioApiGateway;
import com.cynevia.darioandroid.fragments.chat.twillio.listeners.IChatRoomListener;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;

public class ChatInteractor implements ChatMvpModel<ChatMessage>,IChatRoomListener{
    private final ChatGroup mGroup;
    private final TwilioApiGateway gateway;
    /**
     * Copy-on-write, so a listener may register or unregister while an event is being forwarded
     * without breaking the loop.
     */
    private List<IChatRoomListener> mRoomListeners = new CopyOnWriteArrayList<>();
    public ChatInteractor(ChatGroup mGroup){
        this.mGroup = mGroup;
        this.gateway = Dario.getInstance().getAppComponent().getChatClientManager().getApiGateway();
        // The interactor is registered with the gateway as soon as it is built, before any
        // listener has joined.
        gateway.registerForMessageUpdates(this.mGroup,this);
    }
    @Override
    public Observable<LinkedList<ChatMessage>> loadAllItemsOnce() {
      return gateway.getMessagesOfGroup(mGroup);
    }

    void newMessage(String message){
        gateway.onNewMessage(mGroup, message);
    }

    public List<ChatMember> getMembersOfRoom(){
        return gateway.getMembersOfGroup(mGroup);
    }

    public Observable<ChatMessage> getLastMessage(){
        return gateway.getLastMessage(mGroup);
    }

    public void setAllMessagesConsumed(){
        gateway.setAllMessagesConsumed(mGroup);
    }
/**
 * Adding a listener that is already present does nothing, so no listener receives an event twice.
 */
public void registerToNewMessages(IChatRoomListener listener){
    DarioUtils.logE("");
    if (mRoomListeners.contains(listener)){
        return;
    }
    // When the list grows from empty to one listener, the interactor registers itself with the
    // gateway for this group.
    if (mRoomListeners.size() == 0){
        gateway.registerForMessageUpdates(mGroup,this);
    }
    mRoomListeners.add(listener);
}

/**
 * Removing a listener that was never added does nothing. Removing the last one unregisters the
 * interactor from the gateway.
 */
public void unregisterFromNewMessages(IChatRoomListener listener){
    if (!mRoomListeners.contains(listener)){
        return;
    }
    mRoomListeners.remove(listener);
    if (mRoomListeners.size() == 0){
        gateway.unregisterFromMessageUpdates(mGroup,this);
    }
}


    public long getCurrentUnconsumesMessageForChannel(){
        return gateway.getCurrentUnconsumesMessageForChannel(mGroup);
    }

    /**
     * Each event callback below forwards the event unchanged to the listeners in the order they
     * were registered.
     */
    @Override
    public void onChatMessageAdded(ChatMessage message) {
        for (IChatRoomListener listener:mRoomListeners){
            listener.onChatMessageAdded(message);
        }
    }

    @Override
    public void onNewUnconsumedMessages(Long newUnconsumesMessages) {
        for (IChatRoomListener listener:mRoomListeners){
            listener.onNewUnconsumedMessages(newUnconsumesMessages);
        }
    }

    @Override
    public void onChatMessageUpdated(ChatMessage message) {
        for (IChatRoomListener listener:mRoomListeners){
            listener.onChatMessageUpdated(message);
        }
    }

    @Override
    public void onChatMessageDeleted(ChatMessage message) {
        for (IChatRoomListener listener:mRoomListeners){
            listener.onChatMessageDeleted(message);
        }
    }

    @Override
    public void onMemberAdded(ChatMember member) {
        for (IChatRoomListener listener:mRoomListeners){
            listener.onMemberAdded(member);
        }
    }

    @Override
    public void onMemberUpdated(ChatMember member) {
        for (IChatRoomListener listener:mRoomListeners){
            listener.onMemberUpdated(member);
        }
    }

    @Override
    public void onMemberDeleted(ChatMember member) {
        for (IChatRoomListener listener:mRoomListeners){
            listener.onMemberDeleted(member);
        }
    }

    @Override
    public void onTypingStarted(ChatMember member) {
        for (IChatRoomListener listener:mRoomListeners){
            listener.onTypingStarted(member);
        }
    }

    @Override
    public void onTypingEnded(ChatMember member) {
        for (IChatRoomListener listener:mRoomListeners){
            listener.onTypingEnded(member);
        }
    }

    @Override
    public void onSynchronizationChanged(ChatGroup channel, ChatGroup.SYNC_CHANGED status) {
        for (IChatRoomListener listener:mRoomListeners){
            listener.onSynchronizationChanged(channel,status);
        }
    }

    /**
     * Asks the gateway for numberOfItems messages of this group, starting at message index fromId.
     */
    Observable<LinkedList<ChatMessage>> fetchMessagesFromIndex(long fromId, int numberOfItems) {
        return gateway.getMessagesOfGroup(mGroup,fromId,numberOfItems);
    }


}
