/*
 * Starts the loopback stand-ins for the servers the app talks to, which cannot be had: the
 * backend, the localization server, the food database, the fitness service, the object storage,
 * the web pages and the old sync server. main() is the README's start command: it starts them,
 * fills the small tables the real services would hold (foods, meter serial ranges, an unsupported
 * phone, an expert), and prints the settings that point the app at them. Tests call start(0) and
 * fill what they need.
 */
package com.cynevia.servers;

import java.io.File;
import java.io.IOException;

public class StandInServers {

    /** The basic-auth account of the localization server; the app's own is in its client. */
    private static final String LOCALIZATION_LOGIN = System.getProperty("localization.login", "<LOGIN>");
    private static final String LOCALIZATION_PASSWORD = System.getProperty("localization.password", "<PASSWORD>");

    public final BackendStandIn backend;
    public final LocalizationStandIn localization;
    public final FoodDatabaseStandIn foods;
    public final FitnessStandIn fitness;
    public final ObjectStorageStandIn storage;
    public final WebStandIn web;
    public final CouchDbStandIn couch;

    private StandInServers(int port) throws IOException {
        backend = new BackendStandIn(port);
        localization = new LocalizationStandIn(next(port, 1), next(port, 6), LOCALIZATION_LOGIN, LOCALIZATION_PASSWORD);
        foods = new FoodDatabaseStandIn(next(port, 2), backend::foodSecret);
        fitness = new FitnessStandIn(next(port, 3));
        storage = new ObjectStorageStandIn(next(port, 4), backend::storageCredentials);
        couch = new CouchDbStandIn(next(port, 7));
        web = new WebStandIn(next(port, 5), new File(System.getProperty("web.root", "stubs/server/com/cynevia/servers/web")));
    }

    private static int next(int port, int offset) {
        return port == 0 ? 0 : port + offset;
    }

    /**
     * Starts every stand-in on 127.0.0.1: from port on, one port each, or on free ports for 0.
     * The localization server holds the bundled localization when src/main/assets/localres is
     * there.
     */
    public static StandInServers start(int port) throws IOException {
        StandInServers servers = new StandInServers(port);
        servers.localization.seed(new File(System.getProperty("localres", "src/main/assets/localres")));
        servers.backend.start();
        servers.localization.start();
        servers.foods.start();
        servers.fitness.start();
        servers.storage.start();
        servers.web.start();
        servers.couch.start();
        return servers;
    }

    /**
     * Sets the app's host settings (system properties read by DarioEnvironment) to the stand-ins
     * of this JVM.
     */
    public void pointAppHere() {
        for (String[] setting : settings()) {
            System.setProperty(setting[0], setting[1]);
        }
    }

    /** Each host setting of the app and the stand-in URL it takes. */
    public String[][] settings() {
        return new String[][]{
                {"dario.server.url", backend.baseUrl()},
                {"dario.food.url", foods.baseUrl() + "/rest/server.api/"},
                {"dario.fitness.url", fitness.baseUrl()},
                {"dario.fitness.auth.url", fitness.baseUrl()},
                {"dario.storage.endpoint", storage.baseUrl()},
                {"dario.emergency.url", backend.baseUrl() + "/emergency/erun.php"},
                {"dario.web.url", web.baseUrl()},
                {"dario.couchbase.scheme", "http"},
                {"dario.couchbase.host", "127.0.0.1:" + couch.port()}};
    }

    /** Stops every stand-in; the app's host settings go back to their own values. */
    public void stop() {
        for (String[] setting : settings()) {
            System.clearProperty(setting[0]);
        }
        backend.stop();
        localization.stop();
        foods.stop();
        fitness.stop();
        storage.stop();
        web.stop();
        couch.stop();
    }

    /** The tables the real services hold, in their plainest form. */
    void fillTables() {
        foods.addFood("Apple, raw", null, null, "1 medium (182g)", 182, "g", 95, 25.1, 0.3, 0.5);
        foods.addFood("Banana, raw", null, null, "1 medium (118g)", 118, "g", 105, 27, 0.4, 1.3);
        foods.addFood("Bread, whole wheat", null, null, "1 slice (28g)", 28, "g", 69, 11.6, 0.9, 3.6);
        foods.addFood("Rice, white, cooked", null, null, "1 cup (158g)", 158, "g", 205, 44.5, 0.4, 4.3);
        foods.addFood("Yogurt, plain, low fat", "Dairy Farm", "4006381333931", "1 cup (245g)", 245, "g", 154, 17.2, 3.8, 12.9);
        foods.addFood("Orange juice", "Sunny Grove", "5000112637922", "1 cup (248g)", 248, "g", 112, 25.8, 0.5, 1.7);
        backend.assignMeterRange("1", "US");
        backend.assignMeterRange("2", "GB");
        backend.assignMeterRange("3", "IL");
        backend.addUnsupportedPhone("Acme", "Phone One");
        backend.addExpert("1", "Check-up expert", "+1-800-555-0101", "America/New_York", 9, 17);
    }

    /** Start command: [first port, or 0 for free ports]; stops on Enter or when killed. */
    public static void main(String[] args) throws IOException, InterruptedException {
        StandInServers servers = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        servers.fillTables();
        for (String[] setting : servers.settings()) {
            System.out.println("-D" + setting[0] + "=" + setting[1]);
        }
        System.out.println("Press Enter to stop.");
        if (System.in.read() < 0) {
            Thread.currentThread().join();
        }
        servers.stop();
    }
}
