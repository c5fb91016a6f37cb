/*
 * Loads chat groups through a gateway taken from the login manager and turns each group into a
 * response model marked as added. It also forwards the registration of group-update listeners to
 * the same gateway, so register and unregister calls should be made in pairs with the same
 * listener.
 */
package com.cynevia.darioandroid.fragments.chat.chatGroups;

import com.cynevia.darioandroid.fragments.chat.base.ChatMvpModel;
import com.cynevia.darioandroid.fragments.chat.twillio.TwilioApiGateway;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.IChatLoginManager;
import com.cynevia.darioandroid.fragments.chat.twillio.listeners.IChatGroupsListener;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.LinkedList;

import rx.Observable;
import rx.functions.Func1;

public class ChannelInteractor implements ChatMvpModel<ChatGroupResponseModel> {

    private final TwilioApiGateway gateway;

    public ChannelInteractor(IChatLoginManager manager) {
        // The gateway is fetched once here, and every later call reuses it.
        this.gateway = manager.getApiGateway();
    }

    @Override
    public Observable<LinkedList<ChatGroupResponseModel>> loadAllItemsOnce() {
        DarioUtils.logE("");
        return gateway.getChatGroups().
                map(new Func1<LinkedList<ChatGroup>, LinkedList<ChatGroupResponseModel>>() {
                    @Override
                    public LinkedList<ChatGroupResponseModel> call(LinkedList<ChatGroup> groups) {
                        DarioUtils.logE("");
                        LinkedList<ChatGroupResponseModel> models = new LinkedList<>();
                        for (ChatGroup chatGroup : groups) {
                            models.add(new ChatGroupResponseModel(chatGroup, ChatGroupResponseModel.ChatGroupAction.ADDED));
                        }
                        return models;
                    }
                });
    }

    public void registerForGroupsUpdate(IChatGroupsListener listener){
        gateway.registerForGroupsUpdate(listener);
    }

    public void unRegisterFromGroupsUpdate(IChatGroupsListener listener){
        gateway.unregisterForGroupsUpdate(listener);
    }
}
