package com.cynevia.darioandroid.utils;

import okhttp3.HttpUrl;

/**
 * The environment the app runs in, and every host it reaches. Each host is a setting: a system
 * property of the same name points it elsewhere (for example at this machine), otherwise the
 * production value is used.
 */
public enum DarioEnvironment {
    PRODUCTION(false),
    /** Development build: shows hints and the dev options. */
    DEV(true);

    /** A downloaded localization with this revision is replaced by the bundled one (dev only). */
    private static final int MAGIC_LOCALIZATION_REVISION = 9999;

    private final boolean showHints;

    DarioEnvironment(boolean showHints) {
        this.showHints = showHints;
    }

    private static String setting(String name, String productionValue) {
        return System.getProperty(name, productionValue);
    }

    public boolean isShowHints() {
        return showHints;
    }

    public boolean isAutoSubmitCrashReports() {
        return !showHints;
    }

    /** Base URL of the app's backend (auth, registration, tokens, event log). */
    public String getServerUrl() {
        return setting("dario.server.url", "https://api.dario.example");
    }

    /** Host (and port) of the localization server, reached over https. */
    public String getHost() {
        return setting("dario.localization.host", "localization.dario.example");
    }

    /** Where a reading taken in emergency mode or with control solution is reported. */
    public String getEmergencyMeasurementUrl() {
        return setting("dario.emergency.url", "https://measurements.example/emergency/erun.php");
    }

    public String getFoodDatabaseUrl() {
        return setting("dario.food.url", "https://platform.fatsecret.com/rest/server.api/");
    }

    public String getFitnessUrl() {
        return setting("dario.fitness.url", "https://api.runkeeper.com");
    }

    /** The fitness service's sign-in host (authorize page and token exchange). */
    public String getFitnessAuthorizationUrl() {
        return setting("dario.fitness.auth.url", "https://runkeeper.com");
    }

    public String getStorageEndpoint() {
        return setting("dario.storage.endpoint", "s3.amazonaws.com");
    }

    public String getAmazonFileBucketName() {
        return setting("dario.files.bucket", "dario-user-files");
    }

    public String getCouchBaseRemoteSchema() {
        return setting("dario.couchbase.scheme", "https");
    }

    /** The part of the Couchbase URL after "scheme://token:secret": "@host:port/db". */
    public String getCouchBaseRemotePath(String userHash) {
        return "@" + setting("dario.couchbase.host", "sync.dario.example:4984") + "/" + userHash;
    }

    /** The identity the backend issues storage credentials for. */
    public String getLoginAuthority(String userHash) {
        return HttpUrl.parse(getServerUrl()).host() + "/" + userHash;
    }

    public String getLogFileAuthority() {
        return "com.cynevia.darioandroid.logfileprovider";
    }

    public boolean isMagicLocalizationRevisionCheckPassed(Integer revision) {
        return showHints && revision != null && revision == MAGIC_LOCALIZATION_REVISION;
    }
}
