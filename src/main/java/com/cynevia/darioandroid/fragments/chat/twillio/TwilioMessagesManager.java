package com.cynevia.darioandroid.fragments.chat.twillio;

import android.support.annotation.NonNull;
import android.util.Log;

import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatGroup;
import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatMember;
import com.cynevia.darioandroid.fragments.chat.chatRoom.ChatMessage;
import com.cynevia.darioandroid.fragments.chat.twillio.listeners.IChatRoomListener;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.HockeyLogUtils;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Member;
import com.twilio.chat.Message;
import com.twilio.chat.Messages;
import com.twilio.chat.UserDescriptor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Emitter;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.observables.ConnectableObservable;

/**
 * Wraps one Twilio channel. It listens to the channel's events, caches its messages and members,
 * and passes updates on to the registered IChatRoomListeners.
 */
class TwilioMessagesManager implements ChannelListener {
  private static final String TAG = "TwilioMessagesManager";
  /**
   * This pool is static, so every manager shares it. It is used only to hand sends off to another
   * thread in onNewMessage.
   */
  private static final ExecutorService mExecutor = Executors.newCachedThreadPool();
  /**
   * Built once, with replay(). The first 20-message fetch runs only after connect(), and every
   * later subscriber receives the same replayed list.
   */
  private final ConnectableObservable<LinkedList<ChatMessage>> loadChatMessagesConnectableObservable;
  private Channel mMyChannel;
  private TwilioSingleChannelUnconsumedMessagesHolder mTwilioSingleChannelUnconsumedMessagesHolder;
  private CopyOnWriteArrayList<ChatMember> mChatMembers = new CopyOnWriteArrayList<>();
  private CopyOnWriteArrayList<IChatRoomListener> mListOfMessageUpdatesListeners = new CopyOnWriteArrayList<>();
  /**
   * Filled only after the channel reaches full sync. Until then, lookups return null and message
   * authors show their identity instead of a friendly name.
   */
  private Map<String, String> mUsersIdentityToUserFriendlyNameMap = new HashMap<>();
  /**
   * Guarded by this object's monitor wherever it is changed.
   */
  private LinkedList<ChatMessage> mSavedMessages = new LinkedList<>();
  /**
   * Set to true once the first fetch ends, whether it succeeded, emitted null or failed.
   */
  private AtomicBoolean mFirstFetchFinished = new AtomicBoolean(false);
  private Subscription subscriptionToUnconsumedMessagesHolder;

  /**
   * this objects is a holder for a channel
   * with it the listeners are can ask for messages for this channel
   * and they can trust never to encounter a - channel is null.
   *
   * @param channel
   */
  TwilioMessagesManager(String uniqueChannelName, Channel channel, long unreadsCount) {
    this.mMyChannel = channel;
    mTwilioSingleChannelUnconsumedMessagesHolder = new TwilioSingleChannelUnconsumedMessagesHolder(uniqueChannelName, unreadsCount);
    mUsersIdentityToUserFriendlyNameMap = new HashMap<>();
    // The observable must exist before the listener is added, because onSynchronizationChanged
    // subscribes to it and connects it.
    loadChatMessagesConnectableObservable = createObservable();
    startListening(channel);
  }

  private void startListening(Channel channel) {
    channel.addListener(this);
  }

  void stopListening() {
    unsubscribeFromUnconsumedMessagesCounter();
    // The listener is removed and the caches are cleared under the same lock that onMessageAdded
    // takes to append.
    synchronized (this) {
      mMyChannel.removeListener(this);
      mChatMembers.clear();
      mSavedMessages.clear();
      mListOfMessageUpdatesListeners.clear();
      mUsersIdentityToUserFriendlyNameMap.clear();
    }
  }

  private void unsubscribeFromUnconsumedMessagesCounter() {
    if (subscriptionToUnconsumedMessagesHolder != null && !subscriptionToUnconsumedMessagesHolder.isUnsubscribed()) {
      subscriptionToUnconsumedMessagesHolder.unsubscribe();
    }
  }

  List<ChatMember> getMembersOfGroup() {
    // Returns the live list, not a copy. Callers see members added later, and iteration works on a
    // snapshot.
    return mChatMembers;
  }

  void unregiterFromMessageUpdates(IChatRoomListener iChatRoomListener) {
    // Each listener is held once, so each event reaches it once.
    if (mListOfMessageUpdatesListeners.contains(iChatRoomListener)) {
      mListOfMessageUpdatesListeners.remove(iChatRoomListener);
    }
  }

  void regiterForMessageUpdates(IChatRoomListener iChatRoomListener) {
    if (!mListOfMessageUpdatesListeners.contains(iChatRoomListener)) {
      mListOfMessageUpdatesListeners.add(iChatRoomListener);
    }
  }

  /**
   * Blocks the caller for up to 5 seconds. A timeout, interrupt or failure of the submitted task
   * is reported through HockeyLogUtils.
   */
  void onNewMessage(final String newMessage) {
    Future<?> future = mExecutor.submit(new Runnable() {
      @Override
      public void run() {
        mMyChannel.getMessages().sendMessage(Message.options()
                .withBody(newMessage), new CallbackListener<Message>() {
          @Override
          public void onSuccess(Message message) {
            Log.d(TAG, "Successfully sent MEDIA message");
          }

          @Override
          public void onError(ErrorInfo errorInfo) {
            Log.e(TAG, "Error sending MEDIA message");
          }
        });
      }
    });


    try {
      // Waits only until sendMessage has been called. The delivery result arrives later in the
      // CallbackListener.
      future.get(5, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e, "crashed when sending a message to twilio");
    } catch (ExecutionException e) {
      HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e, "crashed when sending a message to twilio");
    } catch (TimeoutException e) {
      HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e, "crashed when sending a message to twilio");
    }
  }

  private ConnectableObservable<LinkedList<ChatMessage>> createObservable() {
    return Observable.create(new Action1<Emitter<LinkedList<ChatMessage>>>() {
      @Override
      public void call(final Emitter<LinkedList<ChatMessage>> linkedListEmitter) {
        Messages messagesObject = mMyChannel.getMessages();
        if (messagesObject == null) {
          // Null means the channel has no messages object, which is different from an empty
          // history. The subscriber in onSynchronizationChanged stops on null and does not attach
          // the unconsumed counter.
          linkedListEmitter.onNext(null);
          linkedListEmitter.onCompleted();
          return;
        }

        messagesObject.getLastMessages(20, new CallbackListener<List<Message>>() {
          @Override
          public void onSuccess(List<Message> messages) {
            LinkedList<ChatMessage> chatMessages = convertToChatMessages(messages);
            // The first load is appended after anything already cached.
            saveMessagesInList(chatMessages, true);
            linkedListEmitter.onNext(chatMessages);
            linkedListEmitter.onCompleted();
          }

          @Override
          public void onError(ErrorInfo errorInfo) {
            super.onError(errorInfo);
            linkedListEmitter.onError(new Exception(errorInfo.getMessage()));
          }
        });
      }
    }, Emitter.BackpressureMode.DROP).observeOn(AndroidSchedulers.mainThread()).replay();
  }

  @NonNull
  private LinkedList<ChatMessage> convertToChatMessages(List<Message> messages) {
    LinkedList<ChatMessage> chatMessages = new LinkedList<>();
    for (Message message : messages) {
      chatMessages.add(TwilioObjectsToEntityMapper.convertMessageToChatMessage(message, getFriendlyNameFromSavedMembers(message)));
    }
    return chatMessages;
  }

  /**
   * Messages already present according to contains() are skipped. With addLast false, each message
   * goes to index 0 in turn, so a batch a, b, c ends up as c, b, a ahead of the existing entries.
   */
  private synchronized void saveMessagesInList(LinkedList<ChatMessage> chatMessages, boolean addLast) {
    for (ChatMessage message : chatMessages) {
      if (!(mSavedMessages.contains(message))) {
        if (addLast) {
          mSavedMessages.add(message);
        } else {
          mSavedMessages.add(0, message);
        }
      }
    }
  }

  /**
   * Pages backwards: fetches up to count messages before fromIndex. share() means a subscription
   * made after completion runs a new request.
   */
  Observable<LinkedList<ChatMessage>> getMessagesFromIndex(long fromIndex, final int count) {
    final long index = fromIndex;
    return Observable.create(new Action1<Emitter<LinkedList<ChatMessage>>>() {
      @Override
      public void call(final Emitter<LinkedList<ChatMessage>> linkedListEmitter) {
        Messages messagesObject = mMyChannel.getMessages();
        if (messagesObject == null) {
          linkedListEmitter.onNext(null);
          linkedListEmitter.onCompleted();
          return;
        }

        messagesObject.getMessagesBefore(index, count, new CallbackListener<List<Message>>() {
          @Override
          public void onSuccess(List<Message> messages) {
            LinkedList<ChatMessage> chatMessages = convertToChatMessages(messages);
            // An empty page leaves the cache untouched but is still emitted.
            if (messages.size() > 0) {
              saveMessagesInList(chatMessages, false);
            }
            linkedListEmitter.onNext(chatMessages);
            linkedListEmitter.onCompleted();
          }

          @Override
          public void onError(ErrorInfo errorInfo) {
            super.onError(errorInfo);
            linkedListEmitter.onError(new Exception(errorInfo.getMessage()));
          }
        });
      }
    }, Emitter.BackpressureMode.DROP).observeOn(AndroidSchedulers.mainThread()).share();
  }


  /**
   * Sends one descriptor request per member. flatMap merges results in completion order, not
   * member order. toList emits once after all complete, and one failure fails the whole list.
   */
  private Observable<List<UserDescriptor>> getTwilioUsers(List<Member> membersList) {
    return Observable.from(membersList).flatMap(new Func1<Member, Observable<UserDescriptor>>() {
      @Override
      public Observable<UserDescriptor> call(Member member) {
        return getTwilioUser(member);
      }
    }).toList();
  }


  private Observable<UserDescriptor> getTwilioUser(final Member member) {
    return Observable.create(new Action1<Emitter<UserDescriptor>>() {
      @Override
      public void call(final Emitter<UserDescriptor> userDescriptorEmitter) {
        member.getUserDescriptor(new CallbackListener<UserDescriptor>() {
          @Override
          public void onSuccess(UserDescriptor userDescriptor) {
            userDescriptorEmitter.onNext(userDescriptor);
            userDescriptorEmitter.onCompleted();
          }

          @Override
          public void onError(ErrorInfo errorInfo) {
            super.onError(errorInfo);
            userDescriptorEmitter.onError(new Exception(errorInfo.getMessage()));
          }
        });
      }
    }, Emitter.BackpressureMode.DROP);


  }


  /**
   * The friendly name is looked up from members loaded so far. If the members are not loaded yet,
   * the author identity is used.
   */
  @Override
  public void onMessageAdded(Message message) {
    ChatMessage chatMessage = TwilioObjectsToEntityMapper.convertMessageToChatMessage(message, getFriendlyNameFromSavedMembers(message));
    synchronized (this) {
      // Appended directly, without the contains() check done in saveMessagesInList.
      mSavedMessages.add(chatMessage);
    }
    DarioUtils.logE("" + message.getMessageBody());
    mTwilioSingleChannelUnconsumedMessagesHolder.onMessageAdded(chatMessage);
    for (IChatRoomListener iChatRoomListener : mListOfMessageUpdatesListeners) {
      iChatRoomListener.onChatMessageAdded(chatMessage);
    }
  }

  private String getFriendlyNameFromSavedMembers(Message message) {
    return mUsersIdentityToUserFriendlyNameMap.get(message.getAuthor());
  }

  @Override
  public void onMessageUpdated(Message message, Message.UpdateReason updateReason) {
    DarioUtils.logE("");
  }

  @Override
  public void onMessageDeleted(Message message) {
    DarioUtils.logE("");
  }

  @Override
  public void onMemberAdded(Member member) {
    DarioUtils.logE("");
  }

  @Override
  public void onMemberUpdated(Member member, Member.UpdateReason updateReason) {
  }

  @Override
  public void onMemberDeleted(Member member) {

  }

  @Override
  public void onTypingStarted(Member member) {

  }

  @Override
  public void onTypingEnded(Member member) {

  }

  @Override
  public void onSynchronizationChanged(Channel channel) {
    // Members and history are fetched only at full sync. Both requests run at once, so the first
    // messages can be converted before the name map is filled.
    if (channel.getSynchronizationStatus() == Channel.SynchronizationStatus.ALL) {

      // first we fetch the members
      if (channel.getMembers() != null) {
        getTwilioUsers(channel.getMembers().getMembersList()).subscribe(new Action1<List<UserDescriptor>>() {
          @Override
          public void call(List<UserDescriptor> userDescriptors) {
            for (UserDescriptor userDescriptor : userDescriptors) {
              mChatMembers.add(new ChatMember(userDescriptor.getIdentity(), userDescriptor.getFriendlyName()));
              mUsersIdentityToUserFriendlyNameMap.put(userDescriptor.getIdentity(), userDescriptor.getFriendlyName());
            }
          }
        });
      }

      // then we check the messages
      DarioUtils.logE("moving to new observable");

      loadChatMessagesConnectableObservable
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<LinkedList<ChatMessage>>() {
        @Override
        public void call(LinkedList<ChatMessage> chatMessages) {
          mFirstFetchFinished.set(true);
          if (chatMessages == null) {
            return;
          }

          // The previous counter subscription is dropped first, so listeners are not notified
          // twice per count.
          unsubscribeFromUnconsumedMessagesCounter();
          subscriptionToUnconsumedMessagesHolder = mTwilioSingleChannelUnconsumedMessagesHolder.
                  getUnconsumesMessageForChannel().
                  subscribe(new Action1<Long>() {
                              @Override
                              public void call(Long aLong) {
                                for (IChatRoomListener iChatRoomListener : mListOfMessageUpdatesListeners) {
                                  iChatRoomListener.onNewUnconsumedMessages(aLong);
                                }
                              }
                            }
                  );
        }
      }, new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
          DarioUtils.logException("startListening exception ", throwable);
          mFirstFetchFinished.set(true);
        }
      });
      // Nothing is fetched until this call. Subscribers from getMessagesOfGroup wait until then.
      loadChatMessagesConnectableObservable.connect();
    }
    // Listeners hear every sync change, not only full sync. SYNCED is reported only when the
    // channel status is JOINED.
    for (IChatRoomListener iChatRoomListener : mListOfMessageUpdatesListeners) {
      iChatRoomListener.onSynchronizationChanged(
              TwilioObjectsToEntityMapper.convertChannelToChatGroup(channel)
              , channel.getStatus() == Channel.ChannelStatus.JOINED ?
                      ChatGroup.SYNC_CHANGED.SYNCED : ChatGroup.SYNC_CHANGED.NOT_SYNCED);
    }
  }

  /**
   * Emits the newest cached message, or null when the list is empty.
   */
  synchronized Observable<ChatMessage> getLastMessage() {
    return getMessagesOfGroup().map(new Func1<LinkedList<ChatMessage>, ChatMessage>() {
      @Override
      public ChatMessage call(LinkedList<ChatMessage> chatMessages) {
        if (chatMessages.size() == 0) {
          return null;
        }
        return chatMessages.getLast();
      }
    });
  }

  /**
   * Once something is cached, the live cached list itself is emitted. Otherwise the caller gets
   * the replayed first fetch, which emits nothing before connect().
   */
  synchronized Observable<LinkedList<ChatMessage>> getMessagesOfGroup() {
    if (mSavedMessages != null && mSavedMessages.size() > 0) {
      return Observable.just(mSavedMessages);
    }
    return loadChatMessagesConnectableObservable;
  }

  /**
   * The counter changes only after the server confirms. On success, the holder marks the whole
   * channel consumed. On error, it is left unchanged.
   */
  void setConsumedMessageIndex(long messageIndex) {
    if (mMyChannel != null) {
      mMyChannel.getMessages().setLastConsumedMessageIndexWithResult(messageIndex,
              new CallbackListener<Long>() {
                @Override
                public void onSuccess(Long index) {
                  mTwilioSingleChannelUnconsumedMessagesHolder.setAllMessageConsumedForChannel();
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                  super.onError(errorInfo);
                }
              });
    }
  }

  Observable<Long> getUnconsumesMessageForChannel() {
    return mTwilioSingleChannelUnconsumedMessagesHolder.getUnconsumesMessageForChannel();
  }

  Long getCurrentUnconsumesMessageForChannel() {
    return mTwilioSingleChannelUnconsumedMessagesHolder.getCurentUnconsumesMessageForChannel();
  }

  /**
   * Resets the holder only on success. Errors go to CallbackListener's default handling.
   */
  void setAllMessagesConsumed() {
    if (mMyChannel != null) {
      mMyChannel.getMessages().setAllMessagesConsumedWithResult(new CallbackListener<Long>() {
        @Override
        public void onSuccess(Long index) {
          mTwilioSingleChannelUnconsumedMessagesHolder.setAllMessageConsumedForChannel();
        }
      });
    }
  }
}
