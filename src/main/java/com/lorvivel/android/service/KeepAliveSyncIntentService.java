/*
 * Watchdog run from a job or a start intent: it checks which of this app's services are running,
 * restarts the expected ones that are missing, and starts CoordinatorService when the check
 * returns false. Job parameters carried by the intent are held in a field and released through
 * ServiceController's job helper once handling ends, and again in onDestroy. The field is cleared
 * after release, so each stored value is finished once. The check is skipped when BroadcastHelper
 * reports an active session.
 */
package com.lorvivel.android.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Build;

import com.lorvivel.android.coordinate.CoordinatorService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.foreground.ForegroundService;
import com.lorvivel.sync.BroadcastHelper;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.ServiceController;

import java.util.ArrayList;
import java.util.List;

public class KeepAliveSyncIntentService extends IntentService {

    private JobParameters jobParameters;

    /**
     * Job parameters are only read on API 21 and above, where JobScheduler exists.
     */
    private boolean jobSchedulerSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public KeepAliveSyncIntentService() {
        super(KeepAliveSyncIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent returns before any job parameters are read or any service is checked.
        if (intent == null) {
            return;
        }
        if (jobSchedulerSupported) {
            jobParameters = (JobParameters) intent.getParcelableExtra("job_parameters");
        }
        // CoordinatorService is started only when there is no active session and no other service
        // of this app was found running.
        if (!restartStoppedServices()) {
            ServiceController.getInstance();
            CoordinatorService.start(getApplicationContext());
        }
        releaseJob();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SYNC, "KeepAliveSyncIntentService", "onDestroy()", null);
        releaseJob();
    }

    /**
     * Clearing the field after finishing makes the later call from onDestroy a no-op for the same
     * parameters.
     */
    private void releaseJob() {
        if (jobSchedulerSupported && jobParameters != null) {
            ServiceController.getInstance().jobHelper.finishJob(jobParameters);
            jobParameters = null;
        }
    }

    /**
     * Returns true when a session is active, or when at least one of this app's services other
     * than this one and CoordinatorService is running. In the latter case, each expected service
     * not seen running is started again.
     */
    private boolean restartStoppedServices() {
        if(BroadcastHelper.hasActiveSession(this)) {
            return true;
        }
        StringBuilder activeServiceString = new StringBuilder("Active Services:\n");
        StringBuilder restartedServiceString = new StringBuilder("Restarted Services:\n");
        boolean isRestarted = false;

        // Expected services: CommandService in every case, plus the connectivity, foreground and
        // idle services unless DeviceNetworkUtils.isOreoAndTargetO returns true.
        final ArrayList<ServiceInfo> serviceInfos = new ArrayList<>();

        // KeepAliveSyncIntentService, CoordinatorService - should not be included in liveServices monitoring.
        final String randomLorvivelService = CommandService.class.getSimpleName();
        Intent serviceIntent = new Intent(this, CommandService.class);
        serviceInfos.add(new ServiceInfo(randomLorvivelService, serviceIntent));

        if (!DeviceNetworkUtils.isOreoAndTargetO(this)) {
            final String connectivityService = InternetConnectivityService.class.getSimpleName();
            serviceIntent = ServiceController.getInstance().createConnectivityIntent(this);
            serviceInfos.add(new ServiceInfo(connectivityService, serviceIntent));

            final String keepService = ForegroundService.class.getSimpleName();
            serviceIntent = ServiceController.getInstance().createForegroundServiceIntent(this);
            serviceInfos.add(new ServiceInfo(keepService, serviceIntent));

            final String idleService = DeviceIdleService.class.getSimpleName();
            serviceIntent = ServiceController.getInstance().createDeviceIdleIntent(this);
            serviceInfos.add(new ServiceInfo(idleService, serviceIntent));
        }


        try {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for as many running services as the platform will report.
            List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
            if (runningServices != null && runningServices.size() > 0) {
                int serviceIterator = 0;
                for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
                    // Only services of this package are considered; each one is added to the
                    // active-services log text.
                    if (runningServiceInfo.service.getPackageName().equals(getPackageName())) {
                        String currentService = runningServiceInfo.service.getShortClassName();
                        activeServiceString.append(currentService.replace("com.lorvivel.android.service", ""));
                        activeServiceString.append("\n");
                        // Example: with CommandService and KeepAliveSyncIntentService running, the
                        // count is one and CommandService is marked as found; where the other
                        // three are expected, they are started. With only
                        // KeepAliveSyncIntentService running, the count is zero and nothing is
                        // started here.
                        if (!currentService.endsWith("KeepAliveSyncIntentService") && !currentService.endsWith("CoordinatorService")) {
                            serviceIterator++;
                            for (ServiceInfo serviceInfo : serviceInfos) {
                                if (!serviceInfo.restarted) {
                                    // Matching is a case-insensitive substring test of the
                                    // expected simple name against the running service's short
                                    // class name.
                                    if (currentService.toLowerCase().contains(serviceInfo.serviceName.toLowerCase())) {
                                        serviceInfo.restarted = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // A zero count starts nothing here and returns false, which makes onHandleIntent
                // start CoordinatorService.
                if (serviceIterator > 0) {
                    for (ServiceInfo serviceInfo : serviceInfos) {
                        if (!serviceInfo.restarted) {
                            restartedServiceString.append(serviceInfo.serviceName);
                            restartedServiceString.append("\n");
                            startService(serviceInfo.serviceIntent);
                        }
                    }
                    isRestarted = true;
                }
            }
        } catch (Exception e) {
            // Failures are logged, and the method returns whatever isRestarted held; an exception
            // before it is set leads to CoordinatorService being started.
            Logger.logException(getApplicationContext(), Logger.Level.ERROR, Logger.Category.SERVICE, "KeepAliveSyncIntentService", "areDataCollectionServicesAlive()", e);
        }
        String logText = activeServiceString.toString() + restartedServiceString.toString();
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SYNC, "KeepAliveSyncIntentService", "areDataCollectionServicesAlive()", logText);

        return isRestarted;
    }

    /**
     * restarted becomes true when the service is seen running, and only entries still false are
     * started again.
     */
    final class ServiceInfo {

        String serviceName;
        Intent serviceIntent;
        boolean restarted = false;

        public ServiceInfo(String name, Intent intent) {
            serviceName = name;
            serviceIntent = intent;
        }
    }
}
