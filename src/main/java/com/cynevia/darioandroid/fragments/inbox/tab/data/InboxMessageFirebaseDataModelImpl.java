/*
 * Serves a user's inbox from the Firebase realtime database and keeps listeners informed of
 * changes. When the auth observable reports a user id, it points a query at that user's last 200
 * messages and loads the message-type table. Once the types arrive, callbacks queued while no user
 * was known receive the filtered message list. Each full load reads the data once with a value
 * listener, then attaches this object as a child listener, whose added, changed and removed events
 * go to the registered update listeners. Status changes are written as timestamps under each
 * message node on one background thread, and every converted message gets a type name and category
 * from the type table.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.data;

import android.support.annotation.NonNull;
import android.util.ArrayMap;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.fragments.inbox.tab.domain.InboxMsgHolder;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.HockeyLogUtils;
import com.cynevia.darioandroid.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import rx.Emitter;
import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

class InboxMessageFirebaseDataModelImpl implements
        InboxMessageDataModel, ChildEventListener {

    /**
     * Null until a user id arrives. Every read, mark and delete method dereferences it, so those
     * calls need a logged-in user first.
     */
    private Query referenceToUserMessageDatabase;
    private DatabaseReference referenceToMessageTypesDatabase;
    /**
     * Callbacks that asked for all messages while the query was still null. They are answered once
     * after the first login load and then removed.
     */
    private ArrayList<Callback<List<InboxMessageEntity>>> mListOfListenersForAllMessages = new ArrayList<>();
    /**
     * Callbacks waiting for the messages of one type, keyed by that type. They are answered
     * together with the all-message callbacks and then cleared.
     */
    private Map<String, Callback<List<InboxMessageEntity>>> mListOfListenersForSpecificMessageTypes = new ArrayMap<>();
    /**
     * Receivers of the child events this object gets once it is attached to the user query.
     */
    private ArrayList<InboxUpdateListener> callbackListenersForMessageUpdates = new ArrayList<>();
    /**
     * Maps a type id to its name and category. It only grows through putAll, so entries from an
     * earlier fetch remain even if a later fetch fails.
     */
    private Map<String, InboxMessageTypesFromServer> typeIdToTypeNameAndCategoryMap = new HashMap<>();
    /**
     * With the query's default key ordering, limitToLast keeps only the 200 children with the
     * highest keys.
     */
    private static final int MAX_MESSAGES = 200;

    @Inject
    public InboxMessageFirebaseDataModelImpl(final FirebaseDatabaseManager firebaseDatabaseManager) {
        // The constructor only subscribes to auth. No message data is requested until a user id is
        // emitted.
        registerForUserIdAuthAndGetReferenceToMessageDatabase(firebaseDatabaseManager);
    }

    /**
     * Runs for every emission of the auth observable. A non-null id replaces both database
     * references and fetches the types again; a null id detaches this object's child listener from
     * the old query.
     */
    private void registerForUserIdAuthAndGetReferenceToMessageDatabase(final FirebaseDatabaseManager firebaseDatabaseManager) {
        firebaseDatabaseManager.registerForFirebaseUserAuthComplete().subscribe(
                new Action1<String>() {
                    @Override
                    public void call(String userIdAcquired) {
                        if (userIdAcquired != null) {
                            //User logged in -> we can get the message database for the user logged in, and get all the messages he has
                            // we also query the server to retrieve the message types, in order we can match description / category and apply those data
                            // to the UI
                            // When both are fetched, we can re-run any callback that is waiting until both requests are finished
                            referenceToUserMessageDatabase = firebaseDatabaseManager.getDatabase("messages", firebaseDatabaseManager.getFirebaseUserId()).limitToLast(MAX_MESSAGES);
                            referenceToMessageTypesDatabase = firebaseDatabaseManager.getDatabase("message_types", null);
                            fetchTypesIntoCategories().subscribe(new Action1<Map<String, InboxMessageTypesFromServer>>() {
                                @Override
                                public void call(Map<String, InboxMessageTypesFromServer> typesFromServer) {
                                    if (typesFromServer != null) {
                                        // Merges instead of replacing, so a cancelled fetch that
                                        // delivers null keeps any earlier entries.
                                        typeIdToTypeNameAndCategoryMap.putAll(typesFromServer);
                                    }
                                    // Loads only when something is waiting. Otherwise loading is
                                    // left to later getAllMessagesOfUser calls, which now go
                                    // straight to the database.
                                    if (mListOfListenersForAllMessages.size() > 0 ||
                                            mListOfListenersForSpecificMessageTypes.size() > 0) {
                                        getAllMessagesFromFirebase(new Callback<List<InboxMessageEntity>>() {
                                            @Override
                                            public void onStarted() {
                                            }

                                            @Override
                                            public void onFinished(List<InboxMessageEntity> inboxMessageEntityList) {
                                                // A cancelled read delivers null. In that case both
                                                // queues stay filled and no callback is answered.
                                                if (inboxMessageEntityList == null) {
                                                    return;
                                                }
                                                // When every message is deleted the list is empty,
                                                // and the waiting callbacks get the empty list.
                                                notifyAllWaitingCallbackListeners(inboxMessageEntityList);
                                            }

                                            @Override
                                            public void onError(String stringWithMessage) {
                                            }
                                        });

                                    }
                                }
                            });

                        } else {
                            //user is not logged in (anymore) -> if there was a reference we unregister
                            if (referenceToUserMessageDatabase != null) {
                                referenceToUserMessageDatabase.removeEventListener(InboxMessageFirebaseDataModelImpl.this);
                            }
                        }
                    }
                });
    }

    @Override
    public void registerForNewMessages(InboxUpdateListener inboxUpdateListener) {
        // A duplicate registration is ignored, so a listener added twice still receives each event
        // once.
        if (!callbackListenersForMessageUpdates.contains(inboxUpdateListener)) {
            callbackListenersForMessageUpdates.add(inboxUpdateListener);
        }
    }

    @Override
    public void unregisterFromMessages(InboxUpdateListener inboxUpdateListener) {
        if (callbackListenersForMessageUpdates.contains(inboxUpdateListener)) {
            callbackListenersForMessageUpdates.remove(inboxUpdateListener);
        }
    }

    @Override
    public void getAllMessagesOfUser(final Callback<List<InboxMessageEntity>> dataListener) {
        // until the user is logged in there is no message database yet, so the callback waits to be notified later
        if (referenceToUserMessageDatabase == null) {
            if (!mListOfListenersForAllMessages.contains(dataListener)) {
                mListOfListenersForAllMessages.add(dataListener);
            }
        } else {
            // With a user known, the load starts at once and the callback is never queued.
            getAllMessagesFromFirebase(dataListener);
        }
    }


    @Override
    public Observable<InboxMsgHolder> getMessageUpdatedFromUserForType(String messageType) {
        // Builds on the user query, so it needs a logged-in user. Each subscription attaches its
        // own child listener that sees only messages whose type child equals messageType exactly.
        return convertFirebaseSnapshotToInboxMessageType(
                referenceToUserMessageDatabase
                        .orderByChild("type")
                        .equalTo(messageType));
    }

    /**
     * Deleting means actually marking a message only as deleted in the realtime db, therefore it
     * won't get retrieved anymore
     *
     * @param inboxItem the message that needs to be deleted
     */
    @Override
    public void deleteItem(InboxMessageEntity inboxItem) {
        // Looks up the node by the id set during conversion, so the entity must have come from
        // this model. The deleted stamp is the delivered time when one is known, otherwise the
        // current time.
        DatabaseReference messageReference = referenceToUserMessageDatabase.getRef().child(inboxItem.id);
        DatabaseActions.setMessageDeleted(messageReference,
                getTimeFromMessageOrUnixtime(inboxItem));
    }

    @Override
    public void markMessageAsRead(InboxMessageEntity inboxItem) {
        DatabaseReference messageReference = referenceToUserMessageDatabase.getRef().child(inboxItem.id);
        DatabaseActions.setMessageRead(messageReference,
                getTimeFromMessageOrUnixtime(inboxItem));
    }

    @Override
    public void markMessageAsClicked(String messageId) {
        // Clicked always stamps the current time, unlike delete, read and delivered, which reuse
        // the message's delivered time when it is set.
        DatabaseReference messageReference = referenceToUserMessageDatabase.getRef().child(messageId);
        DatabaseActions.setMessageClicked(messageReference,
                TimeUtils.getEpocTimeInSeconds(System.currentTimeMillis()));
    }

    @Override
    public void markMessageAsDelivered(InboxMessageEntity inboxItem) {
        DatabaseReference messageReference = referenceToUserMessageDatabase.getRef().child(inboxItem.id);
        // For a message already delivered, this writes its existing delivered value back
        // unchanged.
        DatabaseActions.setMessageDelivered(messageReference,
                getTimeFromMessageOrUnixtime(inboxItem));
    }

    /**
     * Calls onStarted before the request. When the node has a value, the callback receives the
     * non-deleted messages once; the value listener is then removed, so later changes do not
     * resend the whole list, and this object is attached for per-child updates. A node with no
     * value delivers nothing and keeps the value listener attached, so the first message written
     * later triggers the delivery.
     */
    private void getAllMessagesFromFirebase(final Callback<List<InboxMessageEntity>> callbackListener) {
        // we check with a simple ValueEventListener whether there is data. If there is, we return it
        // and switch to child events for further updates
        callbackListener.onStarted();
        referenceToUserMessageDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // we cannot do much if we don't have data
                if (snapshot.getValue() == null) {
                    return;
                }

                List<InboxMessageEntity> inboxMessageEntityList = getMessagesFromSnapshot(snapshot);
                callbackListener.onFinished(inboxMessageEntityList);

                // Removing the listener inside its own callback makes it a one-shot read. Without
                // this, every later change would call onFinished again with the full list.
                referenceToUserMessageDatabase.removeEventListener(this);

                // Firebase first replays each existing child to a newly added child listener as an
                // added event. Update listeners therefore also receive the current non-deleted
                // messages once.
                referenceToUserMessageDatabase.addChildEventListener(InboxMessageFirebaseDataModelImpl.this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Cancellation reports null, which callers treat as no result.
                callbackListener.onFinished(null);
            }
        });
    }

    /**
     * Keeps the children in snapshot order. For example, children whose deleted values are null,
     * 1700 and null give a two-element list.
     */
    @NonNull
    private ArrayList<InboxMessageEntity> getMessagesFromSnapshot(DataSnapshot snapshot) {
        ArrayList<InboxMessageEntity> inboxMessageEntityArrayList = new ArrayList<>();
        for (DataSnapshot snapshotData : snapshot.getChildren()) {
            InboxMessageEntity singleItem = convertDataSnapshotToInboxMsg(snapshotData);
            // skip children that could not be converted, and never pass a deleted message onto the UI
            if (singleItem == null || singleItem.deleted != null) {
                continue;
            }
            inboxMessageEntityArrayList.add(singleItem);
        }
        return inboxMessageEntityArrayList;
    }



    /**
     * All-message callbacks share the same list instance. Type callbacks receive their own
     * sublist: messages of types A, A and B with waiting types A and C give A two messages and C
     * an empty list. Both queues are cleared here, so each queued callback is answered once.
     */
    private void notifyAllWaitingCallbackListeners(List<InboxMessageEntity> messageEntityList) {
        if (mListOfListenersForAllMessages.size() > 0) {
            for (Callback<List<InboxMessageEntity>> callback : mListOfListenersForAllMessages) {
                callback.onFinished(messageEntityList);
            }
            mListOfListenersForAllMessages.clear();
        }
        if (mListOfListenersForSpecificMessageTypes.size() > 0) {
            // the map contains all message types from existing messages
            Map<String, List<InboxMessageEntity>> messagesPerTypeMap =
                    createMessagesPerTypeMapFromAllMessages(messageEntityList);
            for (String messageType : mListOfListenersForSpecificMessageTypes.keySet()) {
                List<InboxMessageEntity> messagesForType = messagesPerTypeMap.get(messageType);
                if (messagesForType == null) {
                    // we got no messages for this specific type -> pass an empty list instead of null
                    messagesForType = new ArrayList<>();
                }
                mListOfListenersForSpecificMessageTypes.get(messageType).onFinished(messagesForType);
            }
            mListOfListenersForSpecificMessageTypes.clear();
            mListOfListenersForAllMessages.clear();
        }
    }

    @NonNull
    private Map<String, List<InboxMessageEntity>> createMessagesPerTypeMapFromAllMessages(
            List<InboxMessageEntity> messageEntityList) {
        // Each type's list keeps the order of the input list.
        Map<String, List<InboxMessageEntity>> messagesPerTypeMap = new ArrayMap<>();
        List<InboxMessageEntity> currentMessageList;
        for (InboxMessageEntity message : messageEntityList) {
            currentMessageList = messagesPerTypeMap.get(message.type);
            if (currentMessageList == null) {
                currentMessageList = new ArrayList<>();
                messagesPerTypeMap.put(message.type, currentMessageList);
            }
            currentMessageList.add(message);
        }
        return messagesPerTypeMap;
    }

    /**
     * Same grouping as by type, but keyed on the enriched category, so it relies on
     * addCategoryAndTypeNameToMessage having run. Messages with an unknown type are grouped under
     * the empty string.
     */
    private Map<String, List<InboxMessageEntity>> createMessagesPerCategoryFromAllMessages(List<InboxMessageEntity> messageEntityList) {
        Map<String, List<InboxMessageEntity>> messagesPerCategoryMap = new ArrayMap<>();
        List<InboxMessageEntity> currentMessageList;
        for (InboxMessageEntity message : messageEntityList) {
            currentMessageList = messagesPerCategoryMap.get(message.category);
            if (currentMessageList == null) {
                currentMessageList = new ArrayList<>();
                messagesPerCategoryMap.put(message.category, currentMessageList);
            }
            currentMessageList.add(message);
        }
        return messagesPerCategoryMap;
    }

    /**
     * emits the added, changed and deleted messages of the given query
     *
     * @param queryToRun the query to listen to for message changes
     * @return observable of the message updates for the given query
     */
    @NonNull
    private Observable<InboxMsgHolder> convertFirebaseSnapshotToInboxMessageType(final Query queryToRun) {

        // Each subscriber gets its own child listener, and unsubscribing removes it. DROP
        // backpressure discards updates the subscriber has not requested. Unlike this object's own
        // child callbacks, messages with a deleted stamp are emitted here too. Move and cancel
        // events emit nothing, so the stream neither completes nor fails on its own.
        return Observable.create(new Action1<Emitter<InboxMsgHolder>>() {
            @Override
            public void call(final Emitter<InboxMsgHolder> inboxMsgHolderEmitter) {
                ChildEventListener childEventListener = new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        InboxMessageEntity messageEntity = convertDataSnapshotToInboxMsg(dataSnapshot);
                        if (messageEntity != null) {
                            InboxMsgHolder inboxMsgHolder = new InboxMsgHolder(messageEntity,
                                    InboxMsgHolder.ACTION_IN_DB.ADDED);
                            inboxMsgHolderEmitter.onNext(inboxMsgHolder);
                        }
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                        InboxMessageEntity messageEntity = convertDataSnapshotToInboxMsg(dataSnapshot);
                        if (messageEntity != null) {
                            InboxMsgHolder inboxMsgHolder = new InboxMsgHolder(messageEntity,
                                    InboxMsgHolder.ACTION_IN_DB.CHANGED);
                            inboxMsgHolderEmitter.onNext(inboxMsgHolder);
                        }
                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                        InboxMessageEntity messageEntity = convertDataSnapshotToInboxMsg(dataSnapshot);
                        if (messageEntity != null) {
                            InboxMsgHolder inboxMsgHolder = new InboxMsgHolder(messageEntity,
                                    InboxMsgHolder.ACTION_IN_DB.DELETED);
                            inboxMsgHolderEmitter.onNext(inboxMsgHolder);
                        }
                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                };
                queryToRun.addChildEventListener(childEventListener);
                inboxMsgHolderEmitter.setCancellation(() -> queryToRun.removeEventListener(childEventListener));
            }
        }, Emitter.BackpressureMode.DROP);

    }

    /**
     * We get the message from server and change the id to the one that comes from firebase
     *
     * @param dataSnapshot the snapshot of a single message
     * @return InboxMessageEntity or null if fails
     */
    private InboxMessageEntity convertDataSnapshotToInboxMsg(DataSnapshot dataSnapshot) {
        InboxMessageEntity inboxMessageEntity = null;
        try {
            // The key is not part of the stored value, so it is copied into id after mapping. A
            // mapping failure is logged and leaves the result null, and callers skip null results.
            inboxMessageEntity = dataSnapshot.getValue(InboxMessageEntity.class);
            inboxMessageEntity.id = dataSnapshot.getKey();
        } catch (DatabaseException e) {
            HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e,
                    "exception when converting Firebase json to POJO for message id " + dataSnapshot.getKey());
            String errorMessage = "exception while serializing InboxMessageEntity with id "
                    + dataSnapshot.getKey() + " " + e.getCause();
            DarioUtils.logE(errorMessage);
        }
        // Runs after a failure too; the null check inside makes it do nothing then.
        addCategoryAndTypeNameToMessage(inboxMessageEntity);
        return inboxMessageEntity;
    }

    /**
     * A type x whose table entry has tag T and category C gives typeName T and category C. An
     * unknown type y gives typeName y and category "". Messages converted before the type table
     * arrives get this fallback.
     */
    private void addCategoryAndTypeNameToMessage(InboxMessageEntity inboxMessageEntity) {
        if (inboxMessageEntity == null) {
            return;
        }
        InboxMessageTypesFromServer inboxMessageTypesFromServer =
                typeIdToTypeNameAndCategoryMap.get(inboxMessageEntity.type);
        if (inboxMessageTypesFromServer == null) {
            inboxMessageEntity.typeName = inboxMessageEntity.type;
            inboxMessageEntity.category = "";
        } else {
            inboxMessageEntity.typeName = inboxMessageTypesFromServer.getTag();
            inboxMessageEntity.category = inboxMessageTypesFromServer.getCategory();
        }
    }

    /**
     * If the message had been delivered before (so the attribute delivered was set on the server)
     * we return it, otherwise we return the unix time
     *
     * @param inboxItem the message to check
     * @return the time from the message, or unix time if none was set
     */
    private long getTimeFromMessageOrUnixtime(InboxMessageEntity inboxItem) {
        // A message with delivered 1500 keeps 1500 for the delete, read and delivered stamps. Only
        // when delivered is null does the current epoch time in seconds from TimeUtils take its
        // place.
        return (inboxItem.delivered != null) ? inboxItem.delivered : TimeUtils.getEpocTimeInSeconds(System.currentTimeMillis());
    }


    /**
     * Fetches the message types with their name and category from the database, so a type can be
     * matched to a message to show it in the UI
     *
     * @return single of the map id to message types --> so we can get the message entity from id
     */
    private Single<Map<String, InboxMessageTypesFromServer>> fetchTypesIntoCategories() {
        // Reads the types node once, using each child key as the map key. A child that fails to
        // map is logged and skipped, so one bad entry does not drop the rest. A node without
        // children makes the single emit nothing, while cancellation emits null, which the caller
        // ignores. subscribeOn moves only the listener registration onto the io scheduler.
        return Single.create(new Single.OnSubscribe<Map<String, InboxMessageTypesFromServer>>() {
            @Override
            public void call(final SingleSubscriber<? super Map<String, InboxMessageTypesFromServer>> singleSubscriber) {
                referenceToMessageTypesDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.hasChildren()) {
                            return;
                        }
                        Iterable<DataSnapshot> categoryList = dataSnapshot.getChildren();
                        Map<String, InboxMessageTypesFromServer> typeToMessageTypeMap = new HashMap<>();
                        for (DataSnapshot messageTypeData : categoryList) {
                            InboxMessageTypesFromServer inboxMessageTypesFromServer;
                            try {
                                inboxMessageTypesFromServer = messageTypeData.getValue(InboxMessageTypesFromServer.class);
                                typeToMessageTypeMap.put(messageTypeData.getKey(), inboxMessageTypesFromServer);
                            } catch (DatabaseException | IllegalArgumentException e) {
                                String errorMessage = "exception while serializing messageTypes "
                                        + e.getCause();
                                DarioUtils.logE(errorMessage);
                            }
                        }
                        singleSubscriber.onSuccess(typeToMessageTypeMap);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        singleSubscriber.onSuccess(null);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }


    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
        // Messages that already carry a deleted stamp are not announced as added. Listeners are
        // called in the order they registered.
        InboxMessageEntity inboxItem = convertDataSnapshotToInboxMsg(dataSnapshot);
        // only pass along messages that are not yet deleted
        if (inboxItem != null && inboxItem.deleted == null) {
            for (InboxUpdateListener updateListener : callbackListenersForMessageUpdates) {
                updateListener.onMessageAdded(inboxItem);
            }
        }
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
        // Changed and removed events skip the deleted check, so setting the deleted stamp reaches
        // listeners as a change of that message.
        InboxMessageEntity inboxItem = convertDataSnapshotToInboxMsg(dataSnapshot);
        for (InboxUpdateListener updateListener : callbackListenersForMessageUpdates) {
            updateListener.onMessageChanged(inboxItem);
        }
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        // Removal of the whole node is forwarded as a deletion, using the message's last stored
        // value.
        InboxMessageEntity inboxItem = convertDataSnapshotToInboxMsg(dataSnapshot);
        for (InboxUpdateListener updateListener : callbackListenersForMessageUpdates) {
            updateListener.onMessageDeleted(inboxItem);
        }
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }

    /**
     * Each write sets one timestamp child under a message node. The pool has a single thread, so
     * writes run one after another in the order they were submitted.
     */
    private static class DatabaseActions {

        private static final String KEY_DELETED = "deleted";
        private static final String KEY_READ = "read";
        private static final String KEY_DELIVERED = "delivered";
        private static final String KEY_CLICKED = "clicked";

        private final static ExecutorService mExecutor = Executors.newFixedThreadPool(1);

        static void setMessageDelivered(DatabaseReference messageRef, Long timeAdded) {
            setValueInThread(messageRef, KEY_DELIVERED, timeAdded);
        }

        static void setMessageRead(DatabaseReference messageRef, Long timeAdded) {
            setValueInThread(messageRef, KEY_READ, timeAdded);
        }

        static void setMessageClicked(DatabaseReference messageRef, Long timeAdded) {
            setValueInThread(messageRef, KEY_CLICKED, timeAdded);
        }

        static void setMessageDeleted(DatabaseReference messageRef, Long timeAdded) {
            setValueInThread(messageRef, KEY_DELETED, timeAdded);
        }

        /**
         * Writes the time to messageRef/stage; for example, a read stamp of 1500 ends up as the
         * read child of that message with value 1500.
         */
        private static void setValueInThread(final DatabaseReference messageRef,
                                             final String stage,
                                             final long time) {
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    messageRef.child(stage)
                            .setValue(time);
                }
            });
        }


    }
}
