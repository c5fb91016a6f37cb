/*
 * Shows how to position the peripheral before a scan: a title, text and an asset image chosen from
 * the peripheral's ID and type. The ready button starts VitalSnapActivity with the same peripheral
 * and FLAG_ACTIVITY_FORWARD_RESULT, then finishes, so the scan result goes to whoever opened this
 * screen. The up button simply finishes.
 */
package com.cynevia.darioandroid.belnovel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.resource.DarioResources;
import com.belnovel.mobile.Peripheral;

import java.io.IOException;

public class VitalSnapInstructionsActivity extends AppCompatActivity {

    /**
     * Appended to the image name from getInstructionsImageName to form the asset path.
     */
    private static final String PNG_FILE_SUFFIX = ".png";
    private Peripheral peripheral;
    /**
     * Every TYPENAME occurrence is replaced by the peripheral's lowercased type string in
     * getInstructionsText.
     */
    private static final String instructionsTextGeneric = "Place the TYPENAME on a flat surface.\n\nMake sure the TYPENAME is displaying the reading you'd like to add.";
    /**
     * Used as a regex by replaceAll; it has no metacharacters, so it matches literally.
     */
    private static final String replaceMeToken = "TYPENAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DarioResources res = Dario.getRes();

        // Passed on unchanged under the same "peripheral" key when the ready button starts
        // VitalSnapActivity.
        peripheral = (Peripheral) getIntent().getSerializableExtra("peripheral");
        setContentView(R.layout.activity_vitalsnap_instructions);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(res.getString("OCRInstructionsTitle"));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView text = (TextView) findViewById(R.id.vitalsnap_instructions_text);
        text.setText(getInstructionsText());

        ImageView image = (ImageView) findViewById(R.id.vitalsnap_instructions_image);
        // The bitmap is null when the asset cannot be opened, leaving the image view empty.
        image.setImageBitmap(getInstructionalImage(getApplication()));

        TextView readyBtn = (TextView) findViewById(R.id.vitalsnap_instructions_ready_button);
        readyBtn.setText(res.getString("OCRReadyButtonTitle"));
        readyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VitalSnapInstructionsActivity.this, VitalSnapActivity.class);
                // FORWARD_RESULT hands this activity's result target to VitalSnapActivity;
                // finish() right after removes this screen from the stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intent.putExtra("peripheral", peripheral);
                startActivity(intent);
                finish();
            }

        });

    }
    protected String getInstructionsText() {
        // The ID check comes before the type check, so peripheral 17 gets OCRInstruction2 whatever
        // its type. Pulse oximeters get OCRInstruction1, and everything else gets the generic
        // text.
        if (17 == peripheral.getPeripheralID()) {
            return Dario.getRes().getString("OCRInstruction2");
        } else if (Peripheral.PeripheralType.PulseOximeter == peripheral.getType()) {
            return Dario.getRes().getString("OCRInstruction1");
        } else {
            return instructionsTextGeneric.replaceAll(replaceMeToken, peripheral.getPeripheralType().toLowerCase());
        }
    }
    protected String getInstructionsImagePath() {
        return getInstructionsImageName() + PNG_FILE_SUFFIX;
    }
    /**
     * The checks run in order, and the first match wins. For example, ID 17 with type
     * BloodPressure yields "instructionsWristBpm" because the ID test precedes the BloodPressure
     * test, but a GlucoseMeter with ID 17 gets the glucose image.
     */
    protected String getInstructionsImageName() {
        String peripheralIdentifier;

        // Exact peripheral that matches
        if (3 == peripheral.getPeripheralID()) {
            peripheralIdentifier = "instructionsGlucoseMeterOnetouchUltramini";

        }
        // General peripheral types
        else if (Peripheral.PeripheralType.GlucoseMeter == peripheral.getType()) {
            peripheralIdentifier = "instructionsGlucoseMeterNiproTrueresult";
        } else if (17 == peripheral.getPeripheralID()) {
            peripheralIdentifier = "instructionsWristBpm";
        } else if (Peripheral.PeripheralType.BloodPressure == peripheral.getType()) {
            peripheralIdentifier = "instructionsBloodPressureMonitorOmron7Series";
        } else if (Peripheral.PeripheralType.PulseOximeter == peripheral.getType()) {
            peripheralIdentifier = "instructionsPulseOximeter";
        } else {
            // String concatenation turns this null into "null.png" in getInstructionsImagePath,
            // and that name is then opened like any other.
            peripheralIdentifier = null;
        }

        return peripheralIdentifier;
    }

    public Bitmap getInstructionalImage(Context context) {
        String overlayPath = getInstructionsImagePath();
        Bitmap bitmap;
        try {
            // The asset is opened from the root of the APK's assets. decodeStream returns null
            // when the data cannot be decoded.
            bitmap = BitmapFactory.decodeStream(context.getAssets().open(overlayPath));
        } catch (IOException e) {
            // A missing asset is logged and yields a null bitmap instead of propagating the
            // IOException.
            Log.e("Belnovel", "expected overlay asset not found");
            bitmap = null;
        }

        return bitmap;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen without starting a scan.
        if(id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
