package com.cynevia.darioandroid.couchdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.text.TextUtils;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.fragments.entry.carbs.RecentFoodsGatewayCouchDbImpl;
import com.cynevia.darioandroid.fragments.entry.carbs.model.CarbsEntity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** An old user's data on the sync server moves to the Firebase database when the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class CouchMigrationTest {

    private LoggedInUser user;

    @After
    public void tearDown() {
        CouchMigrationUseCase.stopMigrationIfNeeded();
        Dario.getGlobalSettings().getCdbSyncPortSetting().resetToDefault();
        if (user != null) user.stop();
    }

    @Test
    public void theOldUsersFoodsActivitiesAndProfileImageMoveToFirebaseAndTheImportIsMarkedFinished() throws Exception {
        FirebaseDatabase.getInstance().getReference("user_flags").removeValue();
        user = new LoggedInUser();
        DarioPreferences prefs = user.dario.getPreferences();
        LoggedInUser.waitFor(() -> !TextUtils.isEmpty(prefs.getCDBAccessToken()));
        String database = user.dario.getUserHash();
        user.servers.couch.createDatabase(database, prefs.getCDBAccessToken(), prefs.getCDBAccessSecret());
        put(database, "{'_id': 'food-1', 'type': 'eventproto', 'key': 'food-1', 'listName': 'DarioCDBListNameQuickCarbs',"
                + " 'modifiedAt': '2016-05-01T10:00:00.000Z', 'favorite': true, 'data': {'kEventPrototypeClassName': 'CarbsEventPrototype',"
                + " 'kEventPrototypeUID': 'food-1', 'kCarbsEventPrototypeNameKey': 'Porridge', 'kCarbsEventPrototypeIsQuickCarbsKey': true}}");
        // two foods more: food-2 changed last, food-3 the day before
        put(database, "{'_id': 'food-2', 'type': 'eventproto', 'key': 'food-2', 'listName': 'DarioCDBListNameQuickCarbs',"
                + " 'modifiedAt': '2016-05-03T10:00:00.000Z', 'favorite': false, 'data': {'kEventPrototypeClassName': 'CarbsEventPrototype',"
                + " 'kEventPrototypeUID': 'food-2', 'kCarbsEventPrototypeNameKey': 'Apple'}}");
        // food-2's image, and a later document of another type under the same food
        put(database, "{'_id': 'image-2', 'type': 'fileref', 'parentKey': 'food-2', 'ref': 'images/apple.jpg',"
                + " 'modifiedAt': '2016-05-03T10:00:00.000Z'}");
        put(database, "{'_id': 'comment-2', 'type': 'comment', 'parentKey': 'food-2', 'modifiedAt': '2016-05-04T10:00:00.000Z'}");
        put(database, "{'_id': 'food-3', 'type': 'eventproto', 'key': 'food-3', 'listName': 'DarioCDBListNameQuickCarbs',"
                + " 'modifiedAt': '2016-05-02T10:00:00.000Z', 'favorite': false, 'data': {'kEventPrototypeClassName': 'CarbsEventPrototype',"
                + " 'kEventPrototypeUID': 'food-3', 'kCarbsEventPrototypeNameKey': 'Toast'}}");
        put(database, "{'_id': 'activity-1', 'type': 'eventproto', 'key': 'activity-1', 'listName': 'DarioCDBListNameQuickCals',"
                + " 'modifiedAt': '2016-05-01T10:00:00.000Z', 'data': {'kCaloriesEventPrototypeDatabaseNameKey': 'walking'}}");
        put(database, "{'_id': '" + prefs.getCDBAccessToken() + ":profileImage', 'type': 'fileref', 'ref': 'images/kim.jpg'}");
        // the sync port of the dev options: the server has no separate proxy port
        Dario.getGlobalSettings().getCdbSyncPortSetting().setValue(user.servers.couch.port());

        user.openMain();

        LoggedInUser.waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        LoggedInUser.waitFor(() -> value("user_flags/" + uid + "/importFinished") != null);
        assertEquals("Porridge", ((Map<?, ?>) value("foods/" + uid + "/food-1/data")).get("kCarbsEventPrototypeNameKey"));
        assertNotNull(value("activities/" + uid + "/walking"));
        assertEquals("images/kim.jpg", value("users/" + uid + "/imageUrl"));
        assertEquals("images/apple.jpg", value("foods/" + uid + "/food-2/imageUrl"));
        // the old foods are read latest first
        List<CarbsEntity> foods = new RecentFoodsGatewayCouchDbImpl().getFoodList().toBlocking().first();
        assertEquals("food-2", foods.get(0).getKEventPrototypeUID());
        assertEquals("food-3", foods.get(1).getKEventPrototypeUID());
        assertEquals("food-1", foods.get(2).getKEventPrototypeUID());
    }

    private void put(String database, String doc) {
        user.servers.couch.put(database, new JsonParser().parse(doc.replace('\'', '"')).getAsJsonObject());
    }

    /** The value at the path of the Firebase database, as a listener gets it. */
    private static Object value(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        LoggedInUser.idle();
        return value[0];
    }
}
