/*
 * Runs a camera OCR scan of a peripheral's display and lets the user accept or reject the reading.
 * onCreate binds the views and asks for the camera permission, and startOCR runs either at once or
 * from onRequestPermissionsResult. startOCR builds the OCR controller, injects its fragment and
 * attaches resultListener. The listener hops to the UI thread to show interim text, and on a
 * completed reading it stores the record and image and calls handleCompleteCaptureRecord. That
 * call swaps the scanner for the still image and shows the confirm and decline buttons, which set
 * the activity result and navigate up. A separate generic permission helper keeps one pending
 * SuccessCallback in callbacks under REQUEST_PERMISSION.
 */
package com.cynevia.darioandroid.belnovel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.UnitUtils;
import com.cynevia.darioandroid.utils.permission.IPermissionsChecker;
import com.cynevia.darioandroid.utils.permission.SuccessCallback;
import com.cynevia.darioandroid.utils.torch.FlashLightControlFactory;
import com.cynevia.darioandroid.utils.torch.ILedFunctionalityController;
import com.belnovel.mobile.ocr.OCRPeripheral;
import com.belnovel.mobile.ocr.BelnovelOCRController;
import com.belnovel.mobile.ocr.BelnovelOCRResultListener;
import com.belnovel.mobile.ocr.VitalSnapResult;
import com.belnovel.mobile.record.Diabetes;
import com.belnovel.mobile.record.Record;
import com.belnovel.mobile.record.Unit;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class VitalSnapActivity extends AppCompatActivity  implements IPermissionsChecker {
    private static final boolean IS_FLASH_CONTROL_ENABLED = false;

    /**
     * Request code used only by requestCameraPermissions, kept distinct from REQUEST_PERMISSION
     * (2) so onRequestPermissionsResult can route the answer to the right branch.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * Read from the "peripheral" intent extra in onCreate; its ID is returned to the caller as
     * "deviceId" on confirm.
     */
    private OCRPeripheral peripheral;
    /**
     * Stays null until startOCR runs after the camera permission is granted, which is why
     * onDestroy checks it before use.
     */
    private BelnovelOCRController ocrController;
    /**
     * Always the controller from getDummyLedController set in onCreate;
     * handleCompleteCaptureRecord and onDestroy call it unconditionally.
     */
    private ILedFunctionalityController ledController;
    private ImageView captureImageView;
    private TextView unitTextView;
    /**
     * Written by the listener on the UI thread; capturedRecord stays null until didCompleteReading
     * fires, and the confirm button reads it.
     */
    TextView resultTextView;
    Bitmap capturedImage;
    Record capturedRecord;
    /**
     * Its bottom margin is recomputed in scaleImageCenterOutput to centre it under a shortened
     * image.
     */
    @SuppressWarnings("deprecation")
    private View resultContainer;
    /**
     * Made visible only in handleCompleteCaptureRecord, so confirm and decline can be pressed only
     * after a reading completes.
     */
    private View buttonsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vitalsnap);

        // Cast to OCRPeripheral, although VitalSnapInstructionsActivity puts a Peripheral under
        // the same key.
        peripheral = (OCRPeripheral)getIntent().getSerializableExtra("peripheral");

        resultContainer = findViewById(R.id.vitalsnap_result_container);
        resultTextView = (TextView)resultContainer.findViewById(R.id.vitalsnap_result_value_text);
        unitTextView = (TextView) resultContainer.findViewById(R.id.vitalsnap_result_unit_text);
        captureImageView = (ImageView) findViewById(R.id.vitalsnap_capture_image);
        buttonsContainer = findViewById(R.id.vitalsnap_scan_buttons_container);
        CheckBox ledButton = (CheckBox) findViewById(R.id.vitalsnap_led_button);

        // Alias that the click lambdas use to reach the activity's fields and result methods.
        final VitalSnapActivity activity = this;

        TextView confirmButton = (TextView)buttonsContainer.findViewById(R.id.vitalsnap_result_accept_button);
        confirmButton.setOnClickListener(view -> {
            Intent intent = new Intent();
            // Casts the record to Diabetes and returns its blood glucose as a float, so it depends
            // on capturedRecord having been set by a completed reading.
            intent.putExtra("value", ((Diabetes) activity.capturedRecord).getBloodGlucose().floatValue());
            intent.putExtra("deviceId", activity.peripheral.getPeripheralID());
            // The result is set before navigating up, because navigateUpFromSameTask finishes this
            // activity. When it was started through the instructions screen with
            // FLAG_ACTIVITY_FORWARD_RESULT, the result reaches that screen's caller.
            activity.setResult(Activity.RESULT_OK, intent);
            NavUtils.navigateUpFromSameTask(activity);
        });

        TextView declineButton = (TextView) buttonsContainer.findViewById(R.id.vitalsnap_result_decline_button);
        declineButton.setOnClickListener(view -> {
            // Cancel carries no data intent.
            activity.setResult(Activity.RESULT_CANCELED, null);
            NavUtils.navigateUpFromSameTask(activity);
        });

        DarioResources res = Dario.getRes();
        confirmButton.setText(res.getString("OCRConfirmButtonTitle"));
        declineButton.setText(res.getString("OCRDeclineButtonTitle"));

        // Sticky immersive fullscreen hides the status and navigation bars while keeping the
        // layout stable when they reappear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // The LED toggle is hidden and never given a listener, so the flashlight is only ever
        // driven through this controller's calls.
        ledController = FlashLightControlFactory.getDummyLedController();
        ledButton.setVisibility(View.GONE);

        // Starts OCR directly when permission is already held; otherwise the scan begins later
        // from onRequestPermissionsResult.
        requestCameraPermissions();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //de-init it here, you need to forget the known results & release image
        //if you don't, you'll leak those, since they reference the activity & image
        capturedImage = null;
        // The controller is null if permission was never granted. Clearing the listener drops its
        // reference to resultListener, an inner object that holds this activity.
        if (ocrController != null) {
            ocrController.setListener(null);
        }

        ledController.turnFlashlightOff();
        // Drops any pending permission callback so it no longer references this activity.
        callbacks.clear();
    }

    private void requestCameraPermissions() {
        // Runtime permissions exist only from API 23; below that the camera permission is granted
        // at install.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // Permissions already granted, go ahead and start scan
                startOCR();
            } else {
                // The user's answer arrives in onRequestPermissionsResult under code 1.
                requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        } else { // Prior to M, permissions were granted by user at install
            startOCR();
        }
    }

    /**
     * Begin OCR scanning.
     */
    @SuppressLint("CommitTransaction")
    private void startOCR() {
        // The null check makes startOCR run once: any later call after the controller exists does
        // nothing.
        if (ocrController == null) {
            // The unit follows the app's mg/dL setting, and the label shown beside the result
            // matches the unit passed to the controller.
            final boolean isMgDl = UnitUtils.isMgldUnit();
            final Unit.Glucose unitType = isMgDl ? Unit.Glucose.MGDL : Unit.Glucose.MMOLL;
            unitTextView.setText(UnitUtils.getGlucoseUnitLabel(isMgDl));

            ocrController = BelnovelOCRController.initWithOCRPeripheral(peripheral, unitType);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // commitAllowingStateLoss avoids the IllegalStateException that commit throws once
            // instance state has been saved, which can happen when this runs from a permission
            // callback.
            ocrController.injectOCRFragment(ft, R.id.activity_vitalsnap_ocr_fragment_container).commitAllowingStateLoss();
            // The listener is attached after the fragment is injected and is cleared again in
            // onDestroy.
            ocrController.setListener(resultListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] results) {
        switch (requestCode) {
            // The callback is removed before it is invoked, so each stored callback runs at most
            // once.
            case REQUEST_PERMISSION: {
                SuccessCallback successCallback = callbacks.get(requestCode);
                if (successCallback != null){
                    callbacks.remove(requestCode);
                    // An empty result (cancelled request) counts as not granted
                    boolean granted = results.length > 0;
                    if (results.length > 0){
                        for (int result: results){
                            if (result != PackageManager.PERMISSION_GRANTED){
                                granted = false;
                                break;
                            }
                        }
                    }
                    successCallback.onResult(granted);
                }
            }
            break;
            case REQUEST_CAMERA_PERMISSION: {
                // Only the first entry is checked because exactly one permission, CAMERA, is
                // requested. A denial shows a toast and closes the screen.
                if (results.length == 0 || results[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), R.string.error_camera_permission_failed, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    startOCR();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }

    /**
     * Holds at most one entry, keyed by REQUEST_PERMISSION; a new request overwrites any callback
     * still pending.
     */
    private final SparseArray<SuccessCallback> callbacks = new SparseArray<>();

    private static final int REQUEST_PERMISSION = 2;

    private final BelnovelOCRResultListener resultListener = new BelnovelOCRResultListener() {
        @Override
        public void didProcessResult(VitalSnapResult result) {
            // Views may only be touched on the main thread. runOnUiThread posts the work there, or
            // runs it at once if already on it.
            VitalSnapActivity.this.runOnUiThread(() -> {
                //use this to update a UI widget (label or whatever) on the main UI thread
                if (resultTextView != null) {
                    //VitalSnapResult has a toString(), if you're just displaying info to the user
                    String resultValue = result.toString().replace('#', '\n');
                    resultTextView.setText(resultValue);
                }
            });
        }

        @Override
        public void didCompleteReading(Record record, Bitmap image, OCRPeripheral peripheral) {
            VitalSnapActivity.this.runOnUiThread(() -> {
                // Both fields are set before handleCompleteCaptureRecord, which reads
                // capturedImage for scaling and display.
                capturedRecord = record;
                capturedImage = image;
                handleCompleteCaptureRecord();
            });
        }
    };

    /**
     * The order matters: the fragment is removed first, then the still image is sized and shown,
     * and the buttons appear last.
     */
    final void handleCompleteCaptureRecord() {
        //turn off flashlight and remove the OCR fragment, we're done with it
        ledController.hide();
        ledController.turnFlashlightOff();

        FragmentManager fragmentManager = getFragmentManager();
        // Looks up the fragment by the container ID that startOCR injected it into; nothing is
        // removed if it is absent.
        Fragment ocrFragment = fragmentManager.findFragmentById(R.id.activity_vitalsnap_ocr_fragment_container);
        if (ocrFragment != null) {
            fragmentManager.beginTransaction().remove(ocrFragment).commitAllowingStateLoss();
        }

        // Scale captured image to fill width and to fit into available space safely
        scaleImageCenterOutput();

        // Put the captured image in its place and show results
        captureImageView.setImageBitmap(capturedImage);

        // Show confirm/decline buttons
        buttonsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Scales the captured image to the view width and, if space is left over, shrinks the image view
     * to the scaled height and centers the result container in the remaining space.
     */
    private void scaleImageCenterOutput() {
        // If available space is taller than the scaled image, reduce image height & allow result to be bigger
        final float availableHeight = captureImageView.getHeight();
        // Example: view 1080×1600 and image 720×960 give scale 1.5 and scaledHeight 1440. The
        // overflow is then 160, which is positive, so the view shrinks to 1440 and the margin
        // becomes ceil((160 − padding) × 0.5).
        final float scale = (float) captureImageView.getWidth() / (float) capturedImage.getWidth();
        final int scaledHeight = Math.round(capturedImage.getHeight() * scale);
        final float heightOverflow = availableHeight - scaledHeight;
        // When the scaled image is as tall as the view or taller, the layout is left unchanged.
        if (heightOverflow > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) captureImageView.getLayoutParams();
            // Weight must be zero, or LinearLayout would keep distributing height by weight and
            // ignore the fixed height.
            params.weight = 0;
            params.height = scaledHeight;
            captureImageView.requestLayout();

            // Margin for result container to center it vertically in remaining space
            findViewById(R.id.vitalsnap_rescale_space).setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams resultLayoutParams = (ViewGroup.MarginLayoutParams) resultContainer.getLayoutParams();
            // getDimension returns pixels, so the padding is subtracted in the same units as the
            // measured overflow before halving.
            resultLayoutParams.bottomMargin = (int)Math.ceil((heightOverflow - getResources().getDimension(R.dimen.side_half_padding)) * .5f);
            resultContainer.requestLayout();
        }
    }

    @Override
    public void requestPermissionsIfNecessary(String... permissions) {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Checks against this activity's context; used by performTaskOnPermissionsGranted to filter
     * the list.
     */
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void performTaskOnPermissionsGranted(SuccessCallback callback, String... permissions) {
        // Collects only the permissions not yet granted, so the dialog asks only for what is
        // missing.
        List<String> needToBeRequested = new ArrayList<>(permissions.length);
        for (String permission: permissions){
            if (!hasPermission(permission)){
                needToBeRequested.add(permission);
            }
        }
        // When nothing is missing, including an empty argument list, the callback gets true at
        // once and no dialog is shown.
        if (needToBeRequested.isEmpty()){
            if (callback != null){
                callback.onResult(true);
            }
        } else {
            if (callback == null){
                // A no-op callback is stored so onRequestPermissionsResult still finds and removes
                // an entry for this request.
                callback = result -> {
                };
            }
            callbacks.put(REQUEST_PERMISSION, callback);
            // The answer returns to onRequestPermissionsResult under REQUEST_PERMISSION, where the
            // stored callback is looked up.
            ActivityCompat.requestPermissions(this, needToBeRequested.toArray(new String[needToBeRequested.size()]), REQUEST_PERMISSION);
        }
    }

    @Override
    public void requestMandatoryPermissions() {
        throw new RuntimeException("Not implemented");
    }
}
