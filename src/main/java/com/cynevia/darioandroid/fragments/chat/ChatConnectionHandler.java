/*
 * Tracks whether the Twilio chat client is connected and publishes that as a Boolean stream.
 * startTwilioConnectionStateFollower installs this object as the client's listener and registers a
 * receiver for network connectivity broadcasts. Client state callbacks and connectivity broadcasts
 * both end in onConnectionStateChange, which updates mIsConnected and pushes the value into a
 * BehaviorSubject. stopTwilioConnectionStateFollower removes the listener and receiver that start
 * set up and emits false. Context and client are held only through weak references.
 */
package com.cynevia.darioandroid.fragments.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.NetworkUtils;
import com.twilio.chat.Channel;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ChatClientListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.User;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import rx.Observable;
import rx.subjects.BehaviorSubject;

class ChatConnectionHandler implements ChatClientListener {
	/**
	 * Held weakly so this handler does not keep the context alive; each use checks get() for null
	 * first.
	 */
	private final WeakReference<Context> contextWeakRef;
	private WeakReference<ChatClient> mChatClientWeakRef;
	
	/**
	 * One receiver instance for the handler's lifetime, so stop unregisters the same object that
	 * start registered.
	 */
	private ConnectivityBroadcastReceiver connectivityBroadcastReceiver = new ConnectivityBroadcastReceiver();
	/**
	 * registerReceiver returns the current sticky connectivity broadcast or null; the flag is set
	 * only for a non-null result, and stop unregisters only while it is set.
	 */
	AtomicBoolean isRegisteredForConnectivityChanges = new AtomicBoolean();
	/**
	 * Replays the latest value to each new subscriber; it holds no value until the first onNext.
	 */
	BehaviorSubject<Boolean> connectionStateObserver = BehaviorSubject.create();
	
	private AtomicBoolean mIsConnected = new AtomicBoolean(false);
	
	public static final String CLIENT_STATE_ACTION = "com.cynevia.darioanroid.twiliostate.action";
	public static final int CLIENT_STATE_DISCONNECTED = 0;
	public static final int CLIENT_STATE_CONNECTED = 1;
	private static final String CLIENT_STATE_KEY = "CLIENT_STATE_KEY";
	
	@Inject
	public ChatConnectionHandler(Context context) {
		contextWeakRef = new WeakReference<>(context);
	}
	
	/**
	 * Only a weak reference to the client is kept, so once the client is collected checkConnection
	 * no longer checks its state.
	 */
	public void startTwilioConnectionStateFollower(@NonNull final ChatClient client) {
		mChatClientWeakRef = new WeakReference<>(client);
		client.setListener(this);
		if (contextWeakRef.get() != null) {
			// register To connectivity changes
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			Intent registerReceiverIntent = contextWeakRef.get().registerReceiver(connectivityBroadcastReceiver, intentFilter);
			if (registerReceiverIntent != null) {
				isRegisteredForConnectivityChanges.set(true);
			}
		}
	}
	
	/**
	 * The client may be null, in which case only the receiver and the flag are cleared; false is
	 * emitted last so subscribers end up seeing disconnected.
	 */
	public void stopTwilioConnectionStateFollower(@Nullable final ChatClient client) {
		mIsConnected.set(false);
		// cleanup listener
		if (client != null) {
			client.removeListener();
		}
		
		if (contextWeakRef.get() != null && isRegisteredForConnectivityChanges.get()) {
			contextWeakRef.get().unregisterReceiver(connectivityBroadcastReceiver);
			isRegisteredForConnectivityChanges.set(false);
		}
		
		connectionStateObserver.onNext(false);
	}
	
	public Observable<Boolean> registerToConnectionChange() {
		// Repeats are dropped, e.g. false from a lost-network broadcast followed by false from
		// stop reaches subscribers once.
		return connectionStateObserver.distinctUntilChanged();
	}
	
	@Override
	public void onChannelJoined(Channel channel) {
		DarioUtils.logE("");
	}
	
	@Override
	public void onChannelInvited(Channel channel) {
		DarioUtils.logE("");
	}
	
	@Override
	public void onChannelAdded(Channel channel) {
		DarioUtils.logE("");
	}
	
	@Override
	public void onChannelUpdated(Channel channel , Channel.UpdateReason updateReason) {
		DarioUtils.logE("");
	}
	
	@Override
	public void onChannelDeleted(Channel channel) {
		DarioUtils.logE("");
	}
	
	@Override
	public void onChannelSynchronizationChange(Channel channel) {
		DarioUtils.logE("");
	}
	
	@Override
	public void onError(ErrorInfo errorInfo) {
	}
	
	public boolean getmIsConnected() {
		return mIsConnected.get();
	}
	
	/**
	 * A missing extra reads as 0 and gives CLIENT_STATE_DISCONNECTED; any other value, such as 1
	 * or 5, gives CLIENT_STATE_CONNECTED.
	 */
	public static int getConnectionState(@NonNull Intent intent) {
		return intent.getIntExtra(CLIENT_STATE_KEY, 0) == 0 ? CLIENT_STATE_DISCONNECTED : CLIENT_STATE_CONNECTED;
	}
	
	private Intent getStatusCompleted() {
		Intent intent = new Intent(CLIENT_STATE_ACTION);
		intent.putExtra(CLIENT_STATE_KEY, CLIENT_STATE_CONNECTED);
		return intent;
	}
	
	private Intent getStatusFailed() {
		Intent intent = new Intent(CLIENT_STATE_ACTION);
		intent.putExtra(CLIENT_STATE_KEY, CLIENT_STATE_DISCONNECTED);
		return intent;
	}
	
	@Override
	public void onClientSynchronization(ChatClient.SynchronizationStatus synchronizationStatus) {
	}
	
	@Override
	public void onUserUpdated(User user, User.UpdateReason updateReason) {
	}
	
	@Override
	public void onUserSubscribed(User user) {
	}
	
	@Override
	public void onUserUnsubscribed(User user) {
	}
	
	@Override
	public void onNotification(String s , String s1) {
		DarioUtils.logE("");
	}
	
	@Override
	public void onNotificationSubscribed() {
		DarioUtils.logE("");
	}
	
	@Override
	public void onNotificationFailed(ErrorInfo errorInfo) {
		DarioUtils.logE("");
	}
	
	@Override
	public void onConnectionStateChange(ChatClient.ConnectionState connectionState) {
		DarioUtils.logE("" + connectionState.name());
		// Every state other than CONNECTED, including in-between states, counts as not connected.
		if (connectionState == ChatClient.ConnectionState.CONNECTED) {
			mIsConnected.set(true);
		} else {
			mIsConnected.set(false);
		}
		// Emits on every call, even when the value is unchanged; duplicates are filtered in
		// registerToConnectionChange.
		connectionStateObserver.onNext(mIsConnected.get());
	}
	
	/**
	 * Matches the action of the intents built by getStatusCompleted and getStatusFailed, whose
	 * state getConnectionState reads back.
	 */
	public static IntentFilter getIntentFilterForConnectionListening() {
		return new IntentFilter(ChatConnectionHandler.CLIENT_STATE_ACTION);
	}
	
	/**
	 * Runs checkConnection on every connectivity broadcast, including the sticky one delivered
	 * right after registering.
	 */
	private class ConnectivityBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context , Intent intent) {
			checkConnection();
		}
		
	}
	
	/**
	 * Without network a disconnected state is forced; with network, connected is emitted only if
	 * the client itself reports CONNECTED, otherwise nothing is emitted and the client's own
	 * callback decides.
	 */
	private void checkConnection() {
		if (!NetworkUtils.isNetworkAvailable()) {
			onConnectionStateChange(ChatClient.ConnectionState.DISCONNECTED);
		} else {
			if (mChatClientWeakRef != null && mChatClientWeakRef.get() != null) {
				if (mChatClientWeakRef.get().getConnectionState() == ChatClient.ConnectionState.CONNECTED) {
					onConnectionStateChange(ChatClient.ConnectionState.CONNECTED);
				}
			}
		}
	}
	
}
