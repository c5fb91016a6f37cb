package com.cynevia.darioandroid.fragments.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.StartTest;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.barcode.BarcodeScannerActivity;
import com.cynevia.darioandroid.custom.MultiButtonSwitcher;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.database.event.DarioEventCarbsConsumption;
import com.cynevia.darioandroid.database.event.DarioEventTransaction;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.popups.CropImagePopup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/** Food and the details of an entry: found, scanned, made or described, and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dario.class, qualifiers = "w360dp-h800dp")
public class FoodJobsTest {

    private LoggedInUser user;
    private TabDarioActivity main;

    @Before
    public void setUp() throws Exception {
        // the entry screen fetches the food database credentials once a process: forget those an earlier
        // test of this JVM fetched from its own stand-ins, stopped since
        java.lang.reflect.Field credentials = DataEntryFragment.class.getDeclaredField("fatsecretCredentials");
        credentials.setAccessible(true);
        credentials.set(null, null);
        user = new LoggedInUser();
        user.servers.foods.addFood("Apple, raw", null, null, "1 medium (182g)", 182, "g", 95, 25.1, 0.3, 0.5);
        user.servers.foods.addFood("Orange juice", "Sunny Grove", "5000112637922", "1 cup (248g)", 248, "g", 112, 25.8, 0.5, 1.7);
        main = user.openMain();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /** The shown screen of the given type inside a menu screen. */
    private <T extends Fragment> T screen(String transitTag, Class<T> type) {
        Fragment transit = main.getSupportFragmentManager().findFragmentByTag(transitTag);
        for (Fragment child : transit.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child) && child.isVisible()) {
                return type.cast(child);
            }
        }
        return null;
    }

    private View openEntry() throws InterruptedException {
        return EntryJobsTest.openEntry(main).getView();
    }

    /** The carbs row's food button, once the food database credentials have come. */
    private View openCarbs() throws Exception {
        LoggedInUser.tap(openEntry().findViewById(R.id.carbs_cell).findViewById(R.id.right_image));
        LoggedInUser.waitFor(() -> screen(DataEntryTransitFragment.TAG, DataEntryExtendedCarbsFragment.class) != null);
        return screen(DataEntryTransitFragment.TAG, DataEntryExtendedCarbsFragment.class).getView();
    }

    /** The first view in the tree that passes the test. */
    private static View find(View parent, Predicate<View> test) {
        if (test.test(parent)) {
            return parent;
        }
        for (int i = 0; parent instanceof ViewGroup && i < ((ViewGroup) parent).getChildCount(); i++) {
            View found = find(((ViewGroup) parent).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View withText(View parent, String text) {
        return find(parent, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The result row that shows the food's name. */
    private static View foodRow(View carbsScreen, String name) throws InterruptedException {
        View frame = carbsScreen.findViewById(R.id.main_frame);
        LoggedInUser.waitFor(() -> withText(frame, name) != null);
        View row = withText(frame, name);
        while (!(row instanceof ExtendedItemRecentRow)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Turns the ruler of the shown action sheet to the value and closes the sheet with its button. */
    private void pick(float value) {
        View sheet = main.getPopupsController().getShownActionSheet();
        AbstractWheel rule = (AbstractWheel) find(sheet, v -> v instanceof AbstractWheel);
        LoggedInUser.reach(rule).setCurrentItem(((FloatRuleAdapter) rule.getViewAdapter()).convertValueToIndex(value));
        LoggedInUser.tap(sheet.findViewById(R.id.close));
        LoggedInUser.idle();
    }

    private void save() {
        LoggedInUser.tap(main.findViewById(R.id.done_button));
        LoggedInUser.idle();
    }

    @Test
    public void aFoodFoundBySearchIsSavedAsCarbs() throws Exception {
        View carbs = openCarbs();
        TextView search = carbs.findViewById(R.id.header_search);
        LoggedInUser.tap(search);
        LoggedInUser.idle();
        LoggedInUser.type(search, "apple");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LoggedInUser.tap(foodRow(carbs, "Apple, raw").findViewById(R.id.add_icon));
        LoggedInUser.waitFor(() -> main.getPopupsController().getShownActionSheet() != null);
        // two of its one serving, then back to the entry
        pick(2f);
        LoggedInUser.tap(main.findViewById(R.id.header_back_button));
        LoggedInUser.idle();

        save();

        List<DarioTransactionEventEntity> saved = user.saved();
        assertEquals(1, saved.size());
        DarioEventCarbsConsumption[] carbsEvents = saved.get(0).getCarbsConsumptionEventsArray();
        assertEquals(1, carbsEvents.length);
        // two apples of 25.1 g carbs, stored in kg
        assertEquals(0.0502f, carbsEvents[0].getCarbsNetWeight(), 0.0001f);
        assertTrue(carbsEvents[0].getMetadata().toString().contains("Apple, raw"));
    }

    @Test
    public void aScannedBarcodeShowsItsFood() throws Exception {
        shadowOf(user.dario).grantPermissions(Manifest.permission.CAMERA);
        View carbs = openCarbs();
        LoggedInUser.tap(carbs.findViewById(R.id.barcode_scan_button));
        LoggedInUser.idle();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());

        // the scanner's camera shows the product's barcode
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, scan.intent).setup().get();
        java.lang.reflect.Field cameraField = BarcodeScannerActivity.class.getDeclaredField("mCamera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix bars = new EAN13Writer().encode("5000112637922", BarcodeFormat.EAN_13, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (bars.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());

        // the food is listed and opened, its nutrition shown
        View row = foodRow(carbs, "Orange juice - Sunny Grove");
        assertEquals(View.VISIBLE, row.findViewById(R.id.drop_down_container).getVisibility());

        // a code the food database does not know
        LoggedInUser.tap(carbs.findViewById(R.id.barcode_scan_button));
        LoggedInUser.idle();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(BarcodeScannerActivity.EXTRA_VALUE, "4006381333900"));
        TextView message = StartTest.awaitAlert(main).getView().findViewById(R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("[4006381333900]"));
    }

    @Test
    public void aCustomFoodWithAPhotoIsStoredWithItsUploadedImage() throws Exception {
        shadowOf(user.dario).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.switchMenuFragment(FoodMenuTransitFragment.TAG, false);
        LoggedInUser.idle();
        LoggedInUser.tap(screen(FoodMenuTransitFragment.TAG, DataEntryFoodFragment.class).getView().findViewById(R.id.add_new_item_field));
        LoggedInUser.idle();
        View form = screen(FoodMenuTransitFragment.TAG, DataEntryNewCarbsFragment.class).getView();
        LoggedInUser.type(form.findViewById(R.id.carbs_name).findViewById(R.id.edit_text), "Grandma's cake");
        LoggedInUser.tap(form.findViewById(R.id.entry_edit_item_carbs_value_row));
        LoggedInUser.idle();
        pick(30f);
        LoggedInUser.tap(form.findViewById(R.id.single_item_layout));
        LoggedInUser.idle();
        pick(1f);

        // a photo from the gallery, cropped
        File photo = new File(user.dario.getCacheDir(), "cake.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LoggedInUser.tap(form.findViewById(R.id.upload_photo_btn));
        LoggedInUser.idle();
        String fromGallery = user.dario.getDarioResources().getString("PPUploadPhotoSelect");
        LoggedInUser.tap(((View) withText(main.getWindow().getDecorView(), fromGallery).getParent()));
        LoggedInUser.idle();
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        LoggedInUser.idle();
        LoggedInUser.tap(find(main.getWindow().getDecorView(), v -> v instanceof CropImagePopup).findViewById(R.id.done_button));
        LoggedInUser.idle();

        save();

        // the food in the user's foods, with the address of its image, which the storage holds
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final Map<?, ?>[] foods = new Map<?, ?>[1];
        LoggedInUser.waitFor(() -> {
            FirebaseDatabase.getInstance().getReference("foods").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    foods[0] = (Map<?, ?>) snapshot.getValue();
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
            LoggedInUser.idle();
            return foods[0] != null && String.valueOf(foods[0]).contains("imageUrl=https://");
        });
        assertEquals(1, foods[0].size());
        Map<?, ?> food = (Map<?, ?>) foods[0].values().iterator().next();
        assertEquals("Grandma's cake", ((Map<?, ?>) food.get("data")).get("kCarbsEventPrototypeNameKey"));
        String image = String.valueOf(food.get("imageUrl"));
        byte[] stored = user.servers.storage.object("dario-user-files", image.substring(image.lastIndexOf('/') + 1));
        assertNotNull(image, stored);
        assertTrue(stored.length > 0);
    }

    /** The phone's geocoding service, which knows one place. */
    @Implements(Geocoder.class)
    public static class KnownPlace {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            if (latitude != 40.5 || longitude != -74.25) {
                return Collections.emptyList();
            }
            Address place = new Address(Locale.ENGLISH);
            place.setAddressLine(0, "1 Harbour Road");
            place.setLocality("Springfield");
            place.setCountryName("United States");
            return Collections.singletonList(place);
        }
    }

    @Test
    @Config(shadows = KnownPlace.class)
    public void anEntryCarriesItsLocationNoteAndTag() throws Exception {
        shadowOf(user.dario).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) user.dario.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        View entry = openEntry();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.5);
        here.setLongitude(-74.25);
        shadowOf(locations).simulateLocation(here);
        TextView address = entry.findViewById(R.id.location_upper_text);
        LoggedInUser.waitFor(() -> address.getText().length() > 0);
        assertEquals("1 Harbour Road", address.getText().toString());

        View tags = entry.findViewById(R.id.tags_cell);
        LoggedInUser.tap(tags);
        LoggedInUser.idle();
        LoggedInUser.tap(((View) withText(tags, "Lunch").getParent()));
        LoggedInUser.reach((MultiButtonSwitcher) find(tags, v -> v instanceof MultiButtonSwitcher)).clickButton(3);
        LoggedInUser.idle();
        TextView note = entry.findViewById(R.id.notes_field);
        LoggedInUser.type(note, "Picnic");
        note.onEditorAction(EditorInfo.IME_ACTION_DONE);
        LoggedInUser.idle();
        // an entry is saved with a value: a reading typed in
        LoggedInUser.tap(entry.findViewById(R.id.qde_add_glucose_manually_button));
        AbstractWheel rule = entry.findViewById(R.id.glucose_drop_down_container).findViewById(R.id.rule);
        LoggedInUser.reach(rule).setCurrentItem(((FloatRuleAdapter) rule.getViewAdapter()).convertValueToIndex(110f));

        save();

        List<DarioTransactionEventEntity> saved = user.saved();
        assertEquals(1, saved.size());
        DarioEventTransaction transaction = saved.get(0).getTransactionEvent();
        assertEquals(40.5, transaction.getLatitude(), 1e-9);
        assertEquals(-74.25, transaction.getLongitude(), 1e-9);
        assertTrue(transaction.getAddress(), transaction.getAddress().startsWith("1 Harbour Road") && transaction.getAddress().endsWith("Springfield,United States"));
        assertEquals("Picnic", transaction.getNote());
        assertEquals("[\"lunch\"]", transaction.getMetadata().getAsJsonObject("data").getAsJsonObject("extra").get("tags").toString());
    }
}
