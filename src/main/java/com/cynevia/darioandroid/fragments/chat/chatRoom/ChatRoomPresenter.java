/*
 * Runs a chat room screen. When the view is created it watches connectivity to enable or disable
 * the widgets, sets the header, attaches a ChatInteractor, decides whether author names are shown,
 * and then loads the messages once. Each fetched batch is sorted by timestamp, placed ahead of the
 * current entries and interleaved with date-only entries, and the result replaces mMvpDataEntity.
 * While the screen is resumed, live messages are appended with a date row whenever the day
 * changes. Scrolling up pages in older messages. Fetch subscriptions live in one composite that is
 * cleared on pause.
 */
package com.cynevia.darioandroid.fragments.chat.chatRoom;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.fragments.chat.ChatUtils;
import com.cynevia.darioandroid.fragments.chat.base.ChatBasePresenter;
import com.cynevia.darioandroid.fragments.chat.base.ChatMvpView;
import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatGroup;
import com.cynevia.darioandroid.fragments.chat.chatGroups.ChatMember;
import com.cynevia.darioandroid.fragments.chat.navigation.ChatBackNavigationControllerImpl;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.IChatLoginManager;
import com.cynevia.darioandroid.fragments.chat.twillio.listeners.IChatRoomListener;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ChatRoomPresenter extends ChatBasePresenter<ChatMvpView<ChatListTimedObject>, ChatInteractor, ChatListTimedObject, ChatMessage, RecyclerView.ViewHolder> implements IChatRoomListener {

    private final IChatLoginManager mChatClientManager;
    private final ChatGroup mMyChatGroup;
    private final ChatBackNavigationControllerImpl mChatBackNavigationController;
    /**
     * True only for channels whose type is "group"; feedViewWithData reads it to decide whether to
     * show the author name.
     */
    private AtomicBoolean mShouldShowMemberName = new AtomicBoolean(false);
    /**
     * Set only after the first fetch has been applied; viewScrollingUp refuses to page until then.
     */
    private AtomicBoolean mIsInitialFetchFinished = new AtomicBoolean(false);
    /**
     * These defaults stay in use until applyLocalization replaces them with resource strings.
     */
    private String yesterdayLocalizedText = "Yesterday";
    private String todayLocalizedText = "Today";
    /**
     * Message index of the first element of the latest non-empty fetched batch, and -1 before any
     * batch. Paging asks from one below it, and a value of 0 stops paging.
     */
    private long firstInTimeMessageIndex = -1;
    private final String mMyIdentity;
    /**
     * Holds the fetch subscriptions so that onPause can cancel any still running.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private Subscription fetchAllItemsSubscription;
    private Subscription fetchIndexSubscription;
    private Subscription mConnectivitySubscription;
    /**
     * Empty until applyLocalization sets it, so an error shown before then has no text.
     */
    private String mInternetConnectivityErrorMsg = "";

    public ChatRoomPresenter(@NonNull ChatMvpView<ChatListTimedObject> mvpView, ChatGroup myChatGroup, ChatBackNavigationControllerImpl chatBackNavigationController) {
        super(mvpView);
        mChatClientManager = Dario.getInstance().getAppComponent().getChatClientManager();
        // Messages whose author matches this identity, ignoring case, are drawn as the user's own.
        mMyIdentity = mChatClientManager.getMyIdentity();
        mMyChatGroup = myChatGroup;
        mChatBackNavigationController = chatBackNavigationController;
    }

    @Override
    public void onCreateView() {
        super.onCreateView();

        ChatRoomPresenter thisPresenter = this;
        // Kept outside the composite so that pausing does not stop it; only onDestroyView
        // unsubscribes it.
        mConnectivitySubscription = mChatClientManager.registerToConnectivityChages()
                .observeOn(Schedulers.immediate())
                .subscribe(connected -> {
                    if (connected) {

                        // Widgets are re-enabled only when the screen is visible. Losing the
                        // connection disables them whether or not the screen is visible.
                        if (!thisPresenter.mMvpView.isScreenHidden()) {
                            thisPresenter.mMvpView.removeErrorMessages();
                            thisPresenter.enableView();

                        }
                    } else {
                        DarioUtils.logE("");
                        thisPresenter.mMvpView.showErrorMessage(mInternetConnectivityErrorMsg);
                        thisPresenter.disableView();
                    }
                })
        ;

        setHeader();

        // The model must be attached before initialFetch, whose result handling calls
        // setAllMessagesConsumed on mMvpModel.
        attachModel(createChatInteractor());

        checkIfCoachChannelType();

        initialFetch();
    }

    private void initialFetch() {
        // The widgets stay disabled and the progress stays visible until the fetch result or an
        // error arrives.
        disableView();
        mMvpView.showProgress();
        // last() makes only the final emission of the data source count. An empty source ends in
        // the error handler, because RxJava's last() fails when nothing is emitted.
        fetchAllItemsSubscription = fetchAllItemsFromModel()
                .last()//waits for the last time the interactor's datasource returns data to the presenter
                .subscribe(new Action1<List<ChatMessage>>() {
                               @Override
                               public void call(List<ChatMessage> chatMessages) {

                                   // Produces the whole new list, the batch merged with the
                                   // entries already present, not just the batch.
                                   List<ChatListTimedObject> chatListMessages = mapChatMessages.call(chatMessages);
                                   actionUponNewMessagesArrived(chatListMessages);

                                   mCompositeSubscription.remove(fetchAllItemsSubscription);
                                   mMvpView.notifyViewOnNewData();
                                   // Set last, so a paging request can't start from a half-applied
                                   // list.
                                   mIsInitialFetchFinished.set(true);
                               }
                           }
                        ,
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mMvpView.hideProgress();
                                mMvpView.showErrorMessage(mInternetConnectivityErrorMsg);
                            }
                        });

        mCompositeSubscription.add(fetchAllItemsSubscription);
    }

    /**
     * Shared by the initial fetch and paging. It replaces the whole list, marks messages consumed,
     * then unlocks the UI.
     */
    private void actionUponNewMessagesArrived(List<ChatListTimedObject> chatListMessages) {
        setAllMessages(chatListMessages);
        mMvpModel.setAllMessagesConsumed();
        enableView();
        mMvpView.hideProgress();
    }

    private void disableView() {
        mMvpView.disableAllWidgets();
    }

    private void enableView() {
        mMvpView.enableAllWidgets();
    }

    /**
     * An empty batch leaves the previous index unchanged.
     */
    private void setFirstInTimeMessageIndex(List<ChatMessage> chatMessages) {
        if (chatMessages.size() > 0) {
            firstInTimeMessageIndex = chatMessages.get(0).getmMessageIndex();
        }
    }

    @Override
    public void onDestroyView() {
        // Null when onCreateView never ran.
        if (mConnectivitySubscription != null) {
            mConnectivitySubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Live messages arrive through onChatMessageAdded only between onResume and onPause.
        mMvpModel.registerToNewMessages(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMvpModel.unregisterFromNewMessages(this);
        // clear() cancels the running fetches but leaves the composite open for those made after
        // resume.
        mCompositeSubscription.clear();
    }

    /**
     * A null or any non-"group" type hides author names. The comparison ignores case.
     */
    private void checkIfCoachChannelType() {
        String myGroupType = mMyChatGroup.getmGroupType();
        if (myGroupType != null && myGroupType.equalsIgnoreCase("group")) {
            mShouldShowMemberName.set(true);
        } else {
            mShouldShowMemberName.set(false);
        }
    }

    private void setHeader() {
        // getGroupName must not be null, because toUpperCase is called on it directly.
        mChatBackNavigationController.setHeaderTitle(mMyChatGroup.getGroupName().toUpperCase());
    }

    /**
     * Builds a new list with a date-only entry before the first message of each day, plus one at
     * the top. Example: Mon 9:00, Mon 10:00, Tue 8:00 becomes [date Mon, Mon 9:00, Mon 10:00, date
     * Tue, Tue 8:00]. It reads get(0) before the size check, so callers pass non-empty lists;
     * mapChatMessages does this.
     */
    private List<ChatListTimedObject> addDatesToList(List<ChatListTimedObject> chatMessages) {
        DateTime lastDate = chatMessages.get(0) != null
                ? chatMessages.get(0).timeStamp
                : null;
        CopyOnWriteArrayList<ChatListTimedObject> tempList = new CopyOnWriteArrayList<>();

        if (chatMessages.size() == 0) {
            return tempList;
        }

        // Starts from the first entry's date, so the loop never adds a date before the first
        // entry; the step after the loop does that.
        DateTime currentDate = lastDate == null ? null : lastDate;
        for (int i = 0; i < chatMessages.size(); i++) {
            ChatListTimedObject timeObj = chatMessages.get(i);

            // lets add the date before the first message on a new day
            if (!TimeUtils.isSameDay(timeObj.timeStamp, currentDate)) {
                // Date-only entries already in the list pass through without a second date. The
                // following message then shares their day, so no duplicate date row appears.
                if (timeObj.hasChatMessage) {

                    tempList.add(new ChatListTimedObject(timeObj.timeStamp));
                }
            }

            //lets add the message
            tempList.add(timeObj);

            //reset the last date to the current message's date
            currentDate = timeObj.timeStamp;
        }

        //lets add a date for the first message in the list
        ChatListTimedObject firstMsgObj = tempList.get(0);
        // Adds the top date only when the list starts with a message, so a leading date entry is
        // not doubled.
        if (firstMsgObj.hasChatMessage) {
            tempList.add(0, new ChatListTimedObject(firstMsgObj.timeStamp));
        }
        return tempList;
    }


    private List<ChatListTimedObject> convertChatMessagesToChatListTimedMessage(List<ChatMessage> chatMessages) {
        List<ChatListTimedObject> timedObjectList = new CopyOnWriteArrayList<>();
        for (ChatMessage chatMessage : chatMessages) {
            timedObjectList.add(convertChatMessageToChatListTimedMessage(chatMessage));
        }
        return timedObjectList;
    }

    private ChatListTimedObject convertChatMessageToChatListTimedMessage(ChatMessage chatMessage) {
        // The comparison with mMvpIdentity ignores case.
        return new ChatListTimedObject(chatMessage, chatMessage.getmAuthorIdentity().equalsIgnoreCase(mMyIdentity));
    }

    @Override
    protected ChatInteractor createChatInteractor() {
        return new ChatInteractor(mMyChatGroup);
    }

    @Override
    public void applyLocalization(DarioResources darioResources, ApplyLocalizationReason reason) {
        this.todayLocalizedText = darioResources.getString("IMToday");
        this.yesterdayLocalizedText = darioResources.getString("IMYesterday");
        this.mInternetConnectivityErrorMsg = darioResources.getString("CCNoInternetConnectionMessage");

        mMvpView.updateMessageBoxHint(darioResources.getString("CCMessageTextFieldPlaceholder"));
    }

    /**
     * Returns the value that MessageAdapter.onCreateViewHolder switches on to choose the row
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return mMvpDataEntity.get(position).getType();
    }

    @Override
    public void feedViewWithData(int position, RecyclerView.ViewHolder viewHolder) {
        // Uses the holder's adapter position rather than the position argument.
        ChatListTimedObject chatListTimedObject = mMvpDataEntity.get(viewHolder.getAdapterPosition());

        // Date-only entries show a localized today or yesterday label, built by ChatUtils. The
        // cast relies on getItemViewType having produced a date row for this entry.
        if (!chatListTimedObject.hasChatMessage) {
            //viewHolder is of Date type
            String dateStr = ChatUtils.formatChatTimeStampToHourOrYesterdayTodayForChatRoom(
                    this.todayLocalizedText,
                    this.yesterdayLocalizedText,
                    chatListTimedObject.timeStamp);
            ((MessageAdapter.DateHolder) viewHolder).setmChatDateText(dateStr);
            return;
        }

        //viewHolder is of Message type
        MessageAdapter.MessageHolder messageHolder = ((MessageAdapter.MessageHolder) viewHolder);
        ChatMessage message = chatListTimedObject.chatMsg;

        // The pattern gives a 12-hour time with a marker, for example 03:07 PM.
        String formattedDate = TimeUtils.getFormatterDateTimeFromEpochTime(message.getmTimeStamp().getTime(), "hh:mm aaa");
        messageHolder.setmChatMsgBody(message.getMessageBody());
        // When the flag is false the name view is left untouched.
        if (mShouldShowMemberName.get()) {
            messageHolder.setMessageOwner(message.getmAuthorFriendlyName());
        }
        messageHolder.setMessageDate(formattedDate);

        // Own messages sit on the right in the white bubble with dark grey time text. Others sit
        // on the left in the orange bubble with brownish time text.
        if (chatListTimedObject.isMine) {
            messageHolder.setChatMessageLayoutGravityRight();
            messageHolder.setChatBackground(R.drawable.bubble_white);
            messageHolder.setMessageDateTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.dark_grey_dario));
        } else {
            messageHolder.setMessageDateTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.brownish_dario));
            messageHolder.setChatMessageLayoutGravityLeft();
            messageHolder.setChatBackground(R.drawable.bubble_orange);

        }
    }

    public void sendButtonClicked(Editable text) {

        // Only a zero-length text is ignored; whitespace-only text is still sent.
        if (text.toString().length() == 0) {
            return;
        }

        if (mMvpView instanceof ChatRoomFragment) {
            ((ChatRoomFragment) mMvpView).clearMessageBox();
        }

        mMvpModel.newMessage(text.toString());
    }

    /**
     * This screen does not act on the listener events below that have empty bodies.
     */
    @Override
    public void onSynchronizationChanged(ChatGroup channel, ChatGroup.SYNC_CHANGED syncChanged) {

    }

    @Override
    public void onNewUnconsumedMessages(Long aLong) {

    }

    /**
     * Appends one live message. If the list is empty, or the last entry falls on another day, a
     * date row goes in first. Example: last entry Mon 22:00 and a new message Tue 08:05 adds [date
     * Tue, Tue 08:05] and scrolls to the end. The lock on this is shared with setAllMessages, so
     * an append cannot interleave with a full replacement.
     */
    @Override
    public void onChatMessageAdded(ChatMessage message) {
        if (message == null) {
            return;
        }
        mMvpModel.setAllMessagesConsumed();
        synchronized (this) {
            ChatListTimedObject currentChatListObject = null;
            ChatListTimedObject newChatListTimedObject = convertChatMessageToChatListTimedMessage(message);

            if (mMvpDataEntity.size() > 0) {
                currentChatListObject = mMvpDataEntity.get(mMvpDataEntity.size() - 1);
            }

            if (currentChatListObject == null || !TimeUtils.isSameDay(newChatListTimedObject.timeStamp, currentChatListObject.timeStamp)) {
                ChatListTimedObject dateTypeChatListMsg = new ChatListTimedObject(newChatListTimedObject.timeStamp);
                mMvpDataEntity.add(mMvpDataEntity.size(), dateTypeChatListMsg);
                mMvpView.addItemToEnd(dateTypeChatListMsg);
            }
            mMvpDataEntity.add(mMvpDataEntity.size(), newChatListTimedObject);
            mMvpView.addItemToEnd(newChatListTimedObject);

            if (mMvpDataEntity.size() > 0) {
                mMvpView.scrollToPosition(mMvpDataEntity.size() - 1);
            }

        }
    }

    @Override
    public void onChatMessageUpdated(ChatMessage message) {

    }

    @Override
    public void onChatMessageDeleted(ChatMessage message) {

    }

    @Override
    public void onMemberAdded(ChatMember member) {

    }

    @Override
    public void onMemberUpdated(ChatMember member) {

    }

    @Override
    public void onMemberDeleted(ChatMember member) {

    }

    @Override
    public void onTypingStarted(ChatMember member) {

    }

    @Override
    public void onTypingEnded(ChatMember member) {

    }

    @Override
    public void onReleaseBindFromViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
    }

    @Override
    public void onItemSelected(int position) {

    }

    /**
     * Records the first index of the batch, sorts the batch by time in place, then copies the
     * current entries and drops their leading date. The batch goes in front and dates are rebuilt.
     * Example: current [date Tue, Tue 8:00] and batch [Mon 10:00, Mon 9:00] give [date Mon, Mon
     * 9:00, Mon 10:00, date Tue, Tue 8:00]. Dropping the leading date avoids a stale date row when
     * the batch ends on the same day the current entries start. An empty batch returns an empty
     * list.
     */
    final Func1<List<ChatMessage>, List<ChatListTimedObject>> mapChatMessages = new Func1<List<ChatMessage>, List<ChatListTimedObject>>() {
        @Override
        public List<ChatListTimedObject> call(List<ChatMessage> chatMessages) {
            if (chatMessages.size() == 0) {
                return new CopyOnWriteArrayList<>();
            }
            // The index is taken before sorting, from the batch's first element as received.
            setFirstInTimeMessageIndex(chatMessages);
            Collections.sort(chatMessages, new CustomMessageComparator());

            List<ChatListTimedObject> resList = new CopyOnWriteArrayList<>();

            resList.addAll(mMvpDataEntity);

            //remove the top date-only chat message, so we can add it later to the overall list of add the new one
            removeFirstMessageFromListIfItIsADateOnlyMessage(resList);

            resList.addAll(0, convertChatMessagesToChatListTimedMessage(chatMessages));

            return addDatesToList(resList);
        }
    };

    /**
     * Orders messages by timestamp, earliest first; null messages sort before all others.
     */
    private class CustomMessageComparator implements Comparator<ChatMessage> {
        @Override
        public int compare(ChatMessage o1, ChatMessage o2) {
            if (o1 == null) {
                return (o2 == null) ? 0 : -1;
            }
            if (o2 == null) {
                return 1;
            }
            return o1.getmTimeStamp().compareTo(o2.getmTimeStamp());
        }
    }


    /**
     * Pages older messages only when there are more than 2 entries, the first fetch is done and
     * the first index is not 0. The callback gets false if it is refused or another page is
     * loading. It gets true once a page arrives, even an empty one.
     */
    void viewScrollingUp(Callback<Boolean> callback) {
        if (mMvpDataEntity.size() > 2
                && mIsInitialFetchFinished.get()
                && firstInTimeMessageIndex != 0) {

            if (fetchIndexSubscription != null && !fetchIndexSubscription.isUnsubscribed()) {
                callback.onFinished(false);
                return;
            }
            mMvpView.showProgress();
            disableView();

            // Asks the model from one below the earliest known index with a count of 20. The work
            // is subscribed on a new thread and results are handled on the main thread.
            fetchIndexSubscription = mMvpModel.fetchMessagesFromIndex(firstInTimeMessageIndex - 1, 20)
                    .last()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Action1<LinkedList<ChatMessage>>() {
                                   @Override
                                   public void call(LinkedList<ChatMessage> chatMessages) {
                                       mCompositeSubscription.remove(fetchIndexSubscription);

                                       callback.onFinished(true);

                                       if (chatMessages == null || chatMessages.size() == 0) {
                                           enableView();
                                           mMvpView.hideProgress();
                                           return;
                                       }

                                       // The difference in list size counts every row added at the
                                       // top, including new date rows. Example: 2 entries before
                                       // and 5 after means 3 rows are inserted at position 0.
                                       int previousSize = mMvpDataEntity.size();
                                       List<ChatListTimedObject> chatListMessages = mapChatMessages.call(chatMessages);
                                       actionUponNewMessagesArrived(chatListMessages);

                                       mMvpView.insertItemsInPosition(0, chatListMessages.size() - previousSize);
                                   }
                               }
                            ,
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // A failed page reports false and unlocks the UI without
                                    // changing the list.
                                    callback.onFinished(false);
                                    mMvpView.hideProgress();
                                    enableView();
                                }
                            });

            mCompositeSubscription.add(fetchIndexSubscription);

        } else {
            callback.onFinished(false);
        }
    }

    /**
     * Removes only a leading date-only entry; an empty list or a leading message is left alone.
     */
    private void removeFirstMessageFromListIfItIsADateOnlyMessage(@NonNull List<ChatListTimedObject> list) {
        if (list.size() == 0) {
            return;
        }

        ChatListTimedObject firstMsg = list.get(0);
        if (firstMsg != null && !firstMsg.hasChatMessage) {
            list.remove(0);
        }
    }

    private void setAllMessages(List<ChatListTimedObject> chatListTimedObjects) {
        // Clearing and refilling under the same lock used by onChatMessageAdded keeps an append
        // from landing between the two steps.
        synchronized (this) {
            mMvpDataEntity.clear();
            mMvpDataEntity.addAll(chatListTimedObjects);
        }
    }
}
