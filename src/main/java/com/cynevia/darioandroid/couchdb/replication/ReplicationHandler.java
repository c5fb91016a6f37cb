/*
 * Runs one Couchbase Lite replication for the user hash, first against a proxy URL and, if that
 * run stops with an error, once against the default URL. The subclass supplies the tokens and
 * creates the replication, and this class listens to its change events. State only moves forward,
 * and startSync acts only in IDLE or PROXY_FAILED, so each target is started at most once per
 * handler. Results of finished runs go out as true or false through a subject.
 */
package com.cynevia.darioandroid.couchdb.replication;

import com.couchbase.lite.replicator.Replication;
import com.couchbase.lite.replicator.ReplicationStateTransition;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid._devmode.setting.Setting;
import com.cynevia.darioandroid._devmode.tool.DevTools;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.net.MalformedURLException;
import java.net.URL;

import rx.Observable;
import rx.subjects.PublishSubject;

public abstract class ReplicationHandler implements Replication.ChangeListener, ReplicationAccessProvider{

    /**
     * Added to the remote port when the sync-port setting is default, e.g. 5984 becomes 7984.
     */
    private static final int PORT_INCREMENT = 2000;
    private String name;
    private Replication replication;
    /**
     * Read by change callbacks as well as by start and stop calls; volatile makes each write
     * visible to other threads.
     */
    private  volatile State state;
    /**
     * Emits false on failure or on events after disabling, and true on a clean stop; being a
     * PublishSubject, it gives subscribers only later results.
     */
    PublishSubject<Boolean> notifierOnSyncFinished = PublishSubject.create();

    private URL buildSyncUrl(final String remotePath) throws MalformedURLException {
        final String format = String.format("%s://%s:%s%s",
                Dario.ENVIRONMENT.getCouchBaseRemoteSchema(),
                getAccessToken(),
                getSecretToken(),
                remotePath);
        return new URL(format);
    }

    private URL getDefaultSyncUrl() throws MalformedURLException {
        final Dario dario = Dario.getInstance();
        final String userId = dario.getUserHash();
        final String remotePath = Dario.ENVIRONMENT.getCouchBaseRemotePath(userId);
        return buildSyncUrl(remotePath);
    }

    /**
     * A proxy path stored in preferences wins; otherwise the default path's port text is swapped,
     * e.g. port 5984 becomes 7984 and every "5984" in the path is replaced.
     */
    private URL getProxySyncUrl() throws MalformedURLException {
        final Dario dario = Dario.getInstance();
        final DarioPreferences prefs = new DarioPreferences(dario);
        final String userId = dario.getUserHash();
        final String proxyPath = prefs.getCouchBaseProxyRemotePath(userId);

        if (proxyPath != null) {
            return buildSyncUrl(proxyPath);
        }

        final String path = Dario.ENVIRONMENT.getCouchBaseRemotePath(userId);

        int port = buildSyncUrl(path).getPort();
        int proxyPort = getProxyPort(port);
        final String proxySyncPath = path.replace(String.valueOf(port), String.valueOf(proxyPort));

        return buildSyncUrl(proxySyncPath);
    }

    /**
     * Default setting: port + 2000, or 2000 alone when the URL has no port (getPort gives -1); a
     * non-default setting is returned as is.
     */
    private int getProxyPort(Integer port) {
        Setting<Integer> setting = Dario.getGlobalSettings().getCdbSyncPortSetting();
        if(setting.isDefault()){
            return port != null && port >=0 ? PORT_INCREMENT + port : PORT_INCREMENT;
        }
        return setting.getValue();
    }

    /**
     * Starts syncing at once, so the subclass's createReplication and token getters run before the
     * subclass constructor body has assigned its fields.
     */
    public ReplicationHandler(String name) {
        this.name = name;
        this.state = State.IDLE;
        startSync();
    }

    /**
     * Proxy URL in IDLE, default URL in PROXY_FAILED, any other state returns; a bad URL is logged
     * and leaves the state unchanged.
     */
    private void startSync(){
        DarioUtils.log("startSyncCalled " +state);
        URL url = null;
        try {
            switch (state) {
                case IDLE:
                    url = getProxySyncUrl();
                    break;
                case PROXY_FAILED:
                    url = getDefaultSyncUrl();
                    break;
                default:
                    return;
            }
        } catch (MalformedURLException e) {
            DarioUtils.logException("exception in startSync: ", e.getCause());
            if(Dario.ENVIRONMENT.isShowHints()){
                DevTools.showHint("CDB startSync: " + e.toString());
            }
            return;
        }

        // The listener is attached before start so early events are caught; then IDLE becomes
        // PROXY_STARTED, or PROXY_FAILED becomes DEFAULT_STARTED.
        replication = createReplication(url);
        replication.addChangeListener(this);
        replication.start();
        setState(state.next());
        DarioUtils.log((replication.isPull() ? "PULL " : "PUSH ")  + "replication started: " +  url.getProtocol() + "://" + url.getHost() + (url.getPort() >= 0 ? ":" + url.getPort() : "") + url.getPath());
    }

    private void setState(State state) {
        DarioUtils.log(this.state + " -> " +  state);
        this.state = state;
    }

    /**
     * DISABLED is set before waiting, so events during shutdown emit false instead of retrying;
     * then polls every 5 ms until stopped, printing and ignoring interruptions.
     */
    public void stopReplication() {
        DarioUtils.log("stopReplication called " + (replication != null && replication.isPull() ? "pull" : "push"));
        if (replication != null) {
            replication.stop();
            setState(State.DISABLED);
            while (replication.isRunning()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        DarioUtils.log("replication stopped " + (replication != null && replication.isPull() ? "pull" : "push"));
    }

    public boolean isActive() {
        return replication != null && replication.isRunning();
    }

    /**
     * Works only in IDLE (constructor's URL failed) or PROXY_FAILED; after stopReplication,
     * DISABLED makes it a no-op.
     */
    public ReplicationHandler start() {
        startSync();
        return this;
    }


    /**
     * Only a STOPPED status counts as finished. An error emits false and turns PROXY_STARTED into
     * PROXY_FAILED, so startSync retries with the default URL; DEFAULT_STARTED becomes
     * DEFAULT_FAILED and the retry does nothing.
     */
    @Override
    public void changed(final Replication.ChangeEvent event) {
        DarioUtils.log("changed called: " + state);

        if (state == State.DISABLED) {
            notifierOnSyncFinished.onNext(false);
            return;
        }

        boolean isFinished = replication.getStatus() == Replication.ReplicationStatus.REPLICATION_STOPPED;


        if(Dario.ENVIRONMENT.isShowHints()){
            DarioUtils.logI("finished=" + isFinished +
                    (replication.getLastError() == null ? "; uccess" : "; fail") +
                    " change event: " + convertChangeEventToString(event));
        }
        if (isFinished) {
            final boolean replicationFailed = replication.getLastError() != null;
            if (replicationFailed) {
                notifierOnSyncFinished.onNext(false);
                DarioUtils.logE(replication.getLastError().toString());
                DarioUtils.logE("synced FAILED!!!!!! " + getName());
                setState(state.fail());
                startSync();
            } else {
            DarioUtils.logI("couch sync finished OK!! " + getName());

            notifierOnSyncFinished.onNext(true);
            }
        }
    }

    public Observable<Boolean> registerForSyncFinished(){
       return notifierOnSyncFinished.asObservable();
    }

    public String getName() {
        return name;
    }

    /**
     * Example: "pull; transition: A -> B; changeCount: 10; completed: 4; error: null"; the
     * direction is omitted when the event has no source.
     */
    static String convertChangeEventToString(Replication.ChangeEvent event) {
        if(event == null) return "null";

        final StringBuilder sb = new StringBuilder();

        if (event.getSource() != null) {
            sb.append(event.getSource().isPull() ? "pull" : "push");
        }

        final ReplicationStateTransition transition = event.getTransition();
        if(transition != null){
            sb.append("; transition: ");
            sb.append(transition.getSource());
            sb.append(" -> ");
            sb.append(transition.getDestination());
        }
        sb.append("; changeCount: ");
        sb.append(event.getChangeCount());
        sb.append("; completed: ");
        sb.append(event.getCompletedChangeCount());
        sb.append("; error: ");
        sb.append(event.getError() != null ? event.getError().toString() : "null");

        return sb.toString();
    }
}
