/*
 * Collects activity-recognition updates from Google Play services. The base class connects the
 * client, and once connected this class requests updates at the node repository's short interval,
 * delivered as broadcasts to GoogleARReceiver. Stopping removes those updates; when the client is
 * down it reconnects first, and pendingConnect tells onConnected to remove updates rather than
 * register them. The outcome of the update request and a missing permission are recorded on an
 * AR-tagged monitor, and connection callbacks run the base handling before being logged.
 */
package com.lorvivel.sync;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.collectors.receivers.GoogleARReceiver;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;

public final class GoogleARCollector extends GoogleApiCollector
{
	/**
	 * This monitor is separate from the base class's private one and is tagged with the AR action
	 * type, so activity-recognition outcomes are recorded apart from the connection outcomes the
	 * base records.
	 */
	private SystemMonitor monitor;

	public GoogleARCollector(Context context)
	{
		super(context);

		monitor = new SystemMonitor();
		monitor.setAction(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.AR);

	}

	/**
	 * The base constructor calls this before this class's constructor body runs, so monitor is
	 * still null here and must not be used; only the inherited context, already set by then, is
	 * safe to read.
	 */
	@Override
	protected final void createClient()
	{
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);

		builder.addApi(com.google.android.gms.location.ActivityRecognition.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this);

		apiClient = builder.build();
	}

	@Override
	protected final PendingIntent createPendingIntent()
	{
		// The receiver class, the action and request code 1001 together identify this
		// PendingIntent, and FLAG_UPDATE_CURRENT reuses it, so the intent built for removal
		// matches the one that was registered.
		Intent intent = new Intent(context, GoogleARReceiver.class);
		intent.setAction("com.lorvivel.android.receiver.ACTIVITY_RECOGNITION_EVENT");
		return PendingIntent.getBroadcast(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@TargetApi(18)
	@Override
	protected final void registerUpdates()
	{
		// Runs from the base onConnected when no removal is pending, so the client is connected by
		// the time updates are requested.
		logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleARCollector", "registerUpdates()", null);

		try
		{
			// The result of the request goes to onResult through setResultCallback(this).
			ActivityRecognition.ActivityRecognitionApi
					.requestActivityUpdates(apiClient, ServiceController.getInstance().getNodeRepository().shortIntervalMs, createPendingIntent()).setResultCallback(this);
		}
		catch (SecurityException ignored)
		{
			// A missing permission is recorded once and logged; nothing retries the request, so
			// updates stay unregistered until the next connection.
			monitor.fail(context, "SecurityException - no Activity Recognition permission", 0, SystemMonitor.Info.NO_AR_PERMISSION);
			Logger.logException(context, Logger.Level.ERROR, Logger.Category.DATA, "GoogleARCollector", "registerUpdates()", ignored);
		}

	}

	@Override
	protected final void unregisterUpdates()
	{
		// Called from stop, and again from onConnected after a connection started here completes.
		if (apiClient != null && apiClient.isConnected())
		{
			ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(apiClient, createPendingIntent());
		}
		else
		{
			// Without a connected apiClient the updates are removed only after reconnecting
			if (apiClient == null)
			{
				createClient();
			}

			apiClient.connect();
			pendingConnect = true;
		}

	}

	@Override
	public final void onConnected(@Nullable Bundle bundle)
	{
		super.onConnected(bundle);
		logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleARCollector", "onConnected()", null);
	}

	@Override
	public final void onConnectionSuspended(int code)
	{
		super.onConnectionSuspended(code);
		logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleARCollector", "onConnectionSuspended()", "code: " + code);
	}

	@Override
	public final void onConnectionFailed(@NonNull ConnectionResult connectionResult)
	{
		super.onConnectionFailed(connectionResult);
		logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleARCollector", "onConnectionFailed()", connectionResult.getErrorMessage());
	}

	@Override
	public final void onResult(@NonNull Status status)
	{
		// Receives the result of requestActivityUpdates and records success or the failure's
		// message and code under CONNECT.
		if (status.isSuccess())
		{
			monitor.succeed(context, SystemMonitor.Info.CONNECT);
		}
		else
		{
			monitor.fail(context, status.getStatusMessage(), status.getStatusCode(), SystemMonitor.Info.CONNECT);
		}
		logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleARCollector", "onResult()", "is success: " + status.isSuccess() + " msg: " + status.getStatusMessage());
	}

	/**
	 * Used to start the monitoring process.
	 *
	 * @return the result of the base start
	 */
	@Override
	public final boolean start()
	{
		// The base start only requests a connection and returns true, so the log line means a
		// connect was requested, not that updates are registered.
		boolean ret = super.start();
		logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleARCollector", "start()", "Data Collector Started");
		return ret;
	}

	/**
	 * Used to stop the monitoring process.
	 */
	@Override
	public final void stop()
	{
		// The base stop removes updates, or starts a reconnect for removal, and disconnects only a
		// client that is already connected.
		super.stop();
		logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleARCollector", "stop()", "Data Collector Stopped");
	}
}
