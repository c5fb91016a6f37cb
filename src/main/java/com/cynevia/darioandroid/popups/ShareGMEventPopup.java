/*
 * Shows one glucose measurement as a colored circle with its value, units and date, and lets the
 * user share it by email or message. The constructor builds the container, and initOrientationView
 * inflates the content layout again whenever the screen orientation has changed, then wires the
 * buttons. setParameters stores the event, formats the value in the user's units and classifies it
 * into a range status; updateInfo then fills in the localized texts and applies the value and
 * colors. Both share buttons first ask for WRITE_EXTERNAL_STORAGE, then render the content layout
 * to a PNG on external storage and pass it to MessageUtils or to an email chooser intent.
 */
package com.cynevia.darioandroid.popups;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.custom.MeasurementCircleView;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.metadata.MetadataDarioEvent;
import com.cynevia.darioandroid.metadata.MetadataExtraGlucoseMeasurement;
import com.cynevia.darioandroid.metadata.MetadataRanges;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.resource.ResourceKey;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.MessageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Popup content is rebuilt per orientation, so view fields can be replaced after each rotation,
 * while event data and range status persist across rebuilds.
 */
public class ShareGMEventPopup extends InfoDarioPopup {

    public static final String TAG = "ShareGMEventPopupDario3";

    private DarioEventGlucoseMeasurement mEvent;
    private float[] mFastingTarget;
    private float[] mPreMealTarget;
    private float[] mPostMealTarget;
    private float[] mBedtimeTarget;
    private float[] mGeneralRangeTarget;
    private Float mLowGlucose;
    private Float mHighGlucose;
    /**
     * Color passed in by the caller; used for the value text and the base circle color.
     */
    private int mBGColor;
    private MeasurementCircleView mMeasurementCircleView;
    /**
     * Set from the constructor's context, which must be a TabDarioActivity; it supplies the
     * database adapter, permissions, resources and user name.
     */
    TabDarioActivity mTabDarioActivity;
    private String mgdlUnits;
    private DarioResources mRes;
    /**
     * Range class of the measurement: 0 at or below the hypo alert, 1 below target, 2 within
     * target or not classified, 3 above target, 4 at or above the hyper alert.
     */
    private int mGlucoseRangeStatus = 2;
    /**
     * Main circle color chosen by setMeasurementCircleColor from mGlucoseRangeStatus.
     */
    private int firstcolor;
    private String mGlucoseValueString;

    //Views
    private TextView mTimeLabel;
    private TextView mUnitLabel;
    private TextView mValueLabel;
    private TextView closeButton;

    private Button sendMailButton;
    private Button sendMessageButton;

    /**
     * Starts at 0, which is neither the portrait nor the landscape configuration value, so the
     * first initOrientationView call normally inflates the content.
     */
    private int mStoredOrientation;

    /**
     * The container starts hidden. The constructor ends with an orientation check, which inflates
     * the content and looks up the views, so setParameters can reach mMeasurementCircleView right
     * after construction.
     */
    public ShareGMEventPopup(Context context) {
        super(context);
        mBasePopupLayout = (LinearLayout) inflate(context, R.layout.info_popup_dario3_layout_container, this);
        mContentContainer = (LinearLayout) mBasePopupLayout.findViewById(R.id.popup_content_container3);
        mBasePopupLayout.setVisibility(View.GONE);
        mTabDarioActivity = (TabDarioActivity) context;
        mRes = Dario.getInstance().getDarioResources();
        initOrientationView(false);
    }

    /**
     * True when the content was last inflated for the current configuration orientation, meaning
     * no rebuild is needed.
     */
    private boolean isCorrectOrientation() {
        int orientationNow = mTabDarioActivity.getResources().getConfiguration().orientation;
        return mStoredOrientation == orientationNow;
    }

    /**
     * Public entry point, meant for calls after a configuration change; it runs the same
     * orientation check as the constructor.
     */
    public void initOrientationView() {
        initOrientationView(true);
    }

    /**
     * Returns early when the orientation is unchanged. Otherwise it records the new orientation,
     * inflates a fresh content layout in place of the old one, and finds its views again. The new
     * views get fresh listeners, because the ones set on the discarded views are lost.
     */
    public void initOrientationView(boolean forseUpdate) {
        if (isCorrectOrientation()) {
            return;
        }
        mStoredOrientation = mTabDarioActivity.getResources().getConfiguration().orientation;
        mContent = (LinearLayout) inflate(mTabDarioActivity, R.layout.popup_share_gm_event, null);
        mContentContainer.removeAllViews();
        mContentContainer.addView(mContent);
        findViews();
        mMeasurementCircleView.setProgressSize();
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        sendMailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is only built once the storage permission is granted, because both
                // images are written to external storage. A denial does nothing.
                mTabDarioActivity.performTaskOnPermissionsGranted(granted -> {
                    if (granted) {
                        sendEmail();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });

        // Same permission gate as the mail button, for the message share.
        sendMessageButton.setOnClickListener((view) ->
                mTabDarioActivity.performTaskOnPermissionsGranted(granted -> {
                    if (granted) {
                        sendMessage();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * Looks views up in mContentContainer, so it must run after the new content has been added
     * there.
     */
    private void findViews() {
        mMeasurementCircleView = (MeasurementCircleView) mContentContainer.findViewById(R.id.share_gm_event_circle);
        closeButton = (TextView) mContentContainer.findViewById(R.id.share_gm_event_close_button);
        sendMailButton = (Button) mContentContainer.findViewById(R.id.share_gm_event_send_mail);
        sendMessageButton = (Button) mContentContainer.findViewById(R.id.share_gm_event_send_sms);
        mTimeLabel = (TextView) mContentContainer.findViewById(R.id.share_gm_event_time_text);
        mValueLabel = (TextView) mContentContainer.findViewById(R.id.share_gm_event_value_text);
        mUnitLabel = (TextView) mContentContainer.findViewById(R.id.share_gm_event_units_text);
    }

    /**
     * A null event is ignored and the previous state is kept. Units come from the "sglu" static
     * setting: only the value "mgdl" picks mg/dL, and anything else, including a missing entry,
     * picks mmol/L. The format follows the unit. For example, 123.4 shows as "123" in mg/dL, and
     * 6.84 shows as "6.8" in mmol/L (using the default locale's decimal separator). Classification
     * runs here, so the status is ready before updateInfo draws the circle.
     */
    public void setParameters(DarioEventGlucoseMeasurement darioEvent, int bgColor) {
        if (darioEvent == null) {
            return;
        }
        mEvent = darioEvent;
        mBGColor = bgColor;
        HashMap<String, DarioEventStaticDataChange> staticData = mTabDarioActivity.getDBAdapter().getStaticData(new String[]{"sglu"});
        DarioEventStaticDataChange staticGlu = staticData.get("sglu");
        boolean isMgdl = staticGlu != null && "mgdl".equals(staticGlu.getValue());
        mgdlUnits = mRes.getString(isMgdl ? "VFmgdLTypeTitleLabel" : "VFmmolLTypeTitleLabel");
        String format = isMgdl ? "%.0f" : "%.1f";
        mGlucoseValueString = String.format(format, getGlucoseValue(mEvent.getGlucoseValue()));
        checkGlucoseRanges();
    }

    /**
     * Must run after setParameters with a non-null event, since applyData reads the formatted
     * value and the event's timestamp.
     */
    public void updateInfo() {
        TextView header = (TextView) mContent.findViewById(R.id.share_gm_event_header_text);
        sendMessageButton.setText(mRes.getString("SWFMessageButtonTitleLabel"));
        String sendMailString = mRes.getString("ShareMailTitle");
        sendMailButton.setText(sendMailString);
        String closeButtonString = mRes.getString("SettingsAccountSettingsPopUpRightButtonTitle");
        closeButton.setText(closeButtonString.toUpperCase());
        header.setText(mRes.getString("ShareMeasurementTitle"));
        applyData();
    }

    /**
     * Fills the circle to 100 percent in mBGColor and disables it, then overrides its progress
     * background with the range-status color.
     */
    private void applyData() {
        mValueLabel.setText(mGlucoseValueString);
        mValueLabel.setTextColor(mBGColor);
        mUnitLabel.setText(mgdlUnits);

        setTimeLabel();

        mMeasurementCircleView.setMeasurementCircleProgressInstant(100);
        mMeasurementCircleView.setMeasurementCircleColor(mBGColor);
        mMeasurementCircleView.setEnabled(false);

        setMeasurementCircleColor();
    }

    /**
     * Maps the status to colors: 0 uses dario_t19 only, 1 uses dario_t16 with dario_t19 as second
     * color, 2 uses dario_t16, 3 uses dario_t16 with dario_t18, and 4 uses dario_t18. A second
     * color of -1 means none is used. Any status outside 0..4 falls back to dario_t16 alone.
     */
    private void setMeasurementCircleColor() {
        Resources r = getResources();
        int secondcolor = -1;
        if (mGlucoseRangeStatus >= 0 && mGlucoseRangeStatus < 5) {
            if (mGlucoseRangeStatus == 0) firstcolor = r.getColor(R.color.dario_t19);
            if (mGlucoseRangeStatus == 1) {
                firstcolor = r.getColor(R.color.dario_t16);
                secondcolor = r.getColor(R.color.dario_t19);
            }
            if (mGlucoseRangeStatus == 2) firstcolor = r.getColor(R.color.dario_t16);
            if (mGlucoseRangeStatus == 3) {
                firstcolor = r.getColor(R.color.dario_t16);
                secondcolor = r.getColor(R.color.dario_t18);
            }
            if (mGlucoseRangeStatus == 4) firstcolor = r.getColor(R.color.dario_t18);
        } else {
            firstcolor = r.getColor(R.color.dario_t16);
            mMeasurementCircleView.setUseSecondColor(-1);
        }
        mMeasurementCircleView.getMeasurementCircleProgress().setBackgroundColor(firstcolor);
        mMeasurementCircleView.setUseSecondColor(secondcolor);
    }

    @SuppressWarnings("unchecked")
    private void loadRangesFromEvent(DarioEventGlucoseMeasurement event) {
        readStaticData();
        MetadataDarioEvent<MetadataExtraGlucoseMeasurement> metadata = MetadataDarioEvent.fromJson(event.getMetadata(), new TypeToken<MetadataDarioEvent<MetadataExtraGlucoseMeasurement>>() {
        });
        if (metadata == null) return;
        MetadataExtraGlucoseMeasurement metadataExtra = metadata.getData().getExtra();
        MetadataRanges metadataRanges = metadataExtra.getMetadataRanges();
        saveRange(mFastingTarget, metadataRanges.getFastingPropertyRangeExtremumsArray());
        saveRange(mGeneralRangeTarget, metadataRanges.getGeneralRangePropertyRangeExtremumsArray());
        saveRange(mBedtimeTarget, metadataRanges.getBedTimePropertyRangeExtremumsArray());
        saveRange(mPreMealTarget, metadataRanges.getPreMealPropertyRangeExtremumsArray());
        saveRange(mPostMealTarget, metadataRanges.getPostMealPropertyRangeExtremumsArray());
        mLowGlucose = metadataRanges.getHypoAlertLevel();
        mHighGlucose = metadataRanges.getHyperAlertLevel();
    }

    /**
     * Copies only the first two entries (low, high) into the existing array. A null array or one
     * with fewer than two entries leaves the target unchanged.
     */
    private static void saveRange(float[] dst, ArrayList<Float> src) {
        if (src == null || src.size() < 2 || dst == null) return;
        dst[0] = src.get(0);
        dst[1] = src.get(1);
    }

    /**
     * Skips classification when the event, its value or the circle view is missing, which leaves
     * the previous status in place.
     */
    private void checkGlucoseRanges() {
        if (mEvent == null || mEvent.getGlucoseValue() == null || mMeasurementCircleView == null) {
            return;
        }
        // The stored value is wrapped to obtain it in system units. The thresholds are compared
        // with that number directly.
        ValueObject valueObject = ValueFactory.newObjectForBGLevelWithInitialSIValue(Dario.getInstance().getDarioResources(), DBAdapter.getInstance(mTabDarioActivity), mEvent.getGlucoseValue());
        loadRangesFromEvent(mEvent);
        Number value = valueObject.getValueInSystemUnits();
        // Reset to "in range" before any check, so a missing value or an unmatched meal reference
        // reads as in range.
        mGlucoseRangeStatus = 2;
        if (value == null) {
            return;
        }
        float glucoseLevel = value.floatValue();
        // Alert thresholds take precedence over meal targets, and a threshold of zero or less is
        // ignored. For example, with a hypo level of 70, a reading of 70 or 65 gives status 0,
        // whatever the meal reference.
        if (mLowGlucose != null && mLowGlucose > 0 && glucoseLevel <= mLowGlucose) {
            mGlucoseRangeStatus = 0;
            return;
        }
        if (mHighGlucose != null && mHighGlucose > 0 && glucoseLevel >= mHighGlucose) {
            mGlucoseRangeStatus = 4;
            return;
        }
        // The meal reference picks which target pair to use. Any constant without a case here
        // leaves the status at 2.
        MealReference mealReference = MealReference.getConstantfromValue(mEvent.getMealReference());
        switch (mealReference) {
            case FASTING:
                defineGlucoseRangeStatus(glucoseLevel, mFastingTarget);
                break;
            case BEFORE:
                defineGlucoseRangeStatus(glucoseLevel, mPreMealTarget);
                break;
            case AFTER:
                defineGlucoseRangeStatus(glucoseLevel, mPostMealTarget);
                break;
            case BEDTIME:
                defineGlucoseRangeStatus(glucoseLevel, mBedtimeTarget);
                break;
            case NONE:
                defineGlucoseRangeStatus(glucoseLevel, mGeneralRangeTarget);
                break;
        }
    }

    /**
     * Bounds are inclusive: a value equal to range[0] or range[1] stays at status 2. For example,
     * with a pre-meal target of [80, 130], a reading of 150 gives 3 and 75 gives 1. Default
     * infinite bounds never change the status.
     */
    private void defineGlucoseRangeStatus(float glucoseLevel, float[] range) {
        if (glucoseLevel < range[0]) {
            mGlucoseRangeStatus = 1;
        } else if (glucoseLevel > range[1]) {
            mGlucoseRangeStatus = 3;
        }
    }

    @SuppressWarnings("unchecked")
    private void readStaticData() {
        DarioEventStaticDataChange fastingRange = null;
        DarioEventStaticDataChange premealRange = null;
        DarioEventStaticDataChange postmealRange = null;
        DarioEventStaticDataChange bedtimeRange = null;
        DarioEventStaticDataChange generalRange = null;
        DarioEventStaticDataChange lowGlucose = null;
        DarioEventStaticDataChange highGlucose = null;

        try {
            HashMap<String, DarioEventStaticDataChange> staticData = mTabDarioActivity.getDBAdapter().getStaticData(new String[]{"sglu", "aftr", "aprr", "apor", "abtr", "agtr", "flga", "fuga", "sblm", "sbsm"});
            fastingRange = staticData.get("aftr");
            premealRange = staticData.get("aprr");
            postmealRange = staticData.get("apor");
            bedtimeRange = staticData.get("abtr");
            generalRange = staticData.get("agtr");
            lowGlucose = staticData.get("flga");
            highGlucose = staticData.get("fuga");
        } catch (Exception e) {
            e.printStackTrace();
        }

        mFastingTarget = new float[2];
        mFastingTarget[0] = Float.NEGATIVE_INFINITY;
        mFastingTarget[1] = Float.POSITIVE_INFINITY;
        if (fastingRange != null) {
            JsonArray array = (JsonArray) fastingRange.getValue();
            if (array != null) {
                mFastingTarget[0] = array.get(0).getAsFloat();
                mFastingTarget[1] = array.get(1).getAsFloat();
            }
        }

        mPreMealTarget = new float[2];
        mPreMealTarget[0] = Float.NEGATIVE_INFINITY;
        mPreMealTarget[1] = Float.POSITIVE_INFINITY;
        if (premealRange != null) {
            JsonArray array = (JsonArray) premealRange.getValue();
            if (array != null) {
                mPreMealTarget[0] = array.get(0).getAsFloat();
                mPreMealTarget[1] = array.get(1).getAsFloat();
            }
        }

        mPostMealTarget = new float[2];
        mPostMealTarget[0] = Float.NEGATIVE_INFINITY;
        mPostMealTarget[1] = Float.POSITIVE_INFINITY;
        if (postmealRange != null) {
            JsonArray array = (JsonArray) postmealRange.getValue();
            if (array != null) {
                mPostMealTarget[0] = array.get(0).getAsFloat();
                mPostMealTarget[1] = array.get(1).getAsFloat();
            }
        }

        mBedtimeTarget = new float[2];
        mBedtimeTarget[0] = Float.NEGATIVE_INFINITY;
        mBedtimeTarget[1] = Float.POSITIVE_INFINITY;
        if (bedtimeRange != null) {
            JsonArray array = (JsonArray) bedtimeRange.getValue();
            if (array != null) {
                mBedtimeTarget[0] = array.get(0).getAsFloat();
                mBedtimeTarget[1] = array.get(1).getAsFloat();
            }
        }

        mGeneralRangeTarget = new float[2];
        mGeneralRangeTarget[0] = Float.NEGATIVE_INFINITY;
        mGeneralRangeTarget[1] = Float.POSITIVE_INFINITY;
        if (generalRange != null) {
            JsonArray array = (JsonArray) generalRange.getValue();
            if (array != null) {
                mGeneralRangeTarget[0] = array.get(0).getAsFloat();
                mGeneralRangeTarget[1] = array.get(1).getAsFloat();
            }
        }

        // The alert levels are only assigned when a setting exists; otherwise they keep whatever
        // value they held before this call.
        if (lowGlucose != null && lowGlucose.getValue() != null) {
            mLowGlucose = ((Number) lowGlucose.getValue()).floatValue();
        }
        if (highGlucose != null && highGlucose.getValue() != null) {
            mHighGlucose = ((Number) highGlucose.getValue()).floatValue();
        }
    }

    private void setTimeLabel() {
        mTimeLabel.setText(DarioUtils.getFullDateFormatFromEpochTime(mEvent.getDts()));
    }

    /**
     * After measuring, the circle is resized to its actual measured width and height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMeasurementCircleView.setProgressSize(mMeasurementCircleView.getMeasuredWidth(), mMeasurementCircleView.getMeasuredHeight());
    }


    /**
     * Converts the stored measurement into the user's display units through ValueFactory. It
     * returns 0 when there is no activity.
     */
    private float getGlucoseValue(float glucoseEventValue) {
        if (mTabDarioActivity == null) {
            return 0;
        }
        ValueObject t = ValueFactory.newObjectForGlucoseMeasurementResult(mRes, mTabDarioActivity.getDBAdapter(), glucoseEventValue);
        return t.getValueInUserUnits().floatValue();
    }

    /**
     * The message text is the SMS string and the URL string on separate lines. The file passed on
     * is whatever the save returned, which may be null.
     */
    private void sendMessage() {
        String text = mRes.getString("ShareCheckoutBgLevelSMS");
        text += System.getProperty("line.separator");
        text += mRes.getString(ResourceKey.ShareCheckoutBgLevelURL);
        File file = saveMeasurementCircleAsFile();
        MessageUtils.sendMessage(mTabDarioActivity, text, file);
    }

    /**
     * Renders the share layout through its drawing cache. The bitmap is copied before the cache is
     * disabled, because disabling can release the cached bitmap. It writes <external
     * storage>/<package>/measurement_results.png, deleting any earlier file so each share replaces
     * it. Returns null if external storage isn't mounted, the file can't be created, or writing
     * fails.
     */
    public File saveMeasurementCircleAsFile() {
        RelativeLayout layout = (RelativeLayout) mContentContainer.findViewById(R.id.share_gm_event_layout);
        layout.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(layout.getDrawingCache());
        layout.setDrawingCacheEnabled(false);
        if (b == null) {
            DarioUtils.log("bitmap is null");
        }
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File tempDir = new File(Environment.getExternalStorageDirectory(), mTabDarioActivity.getPackageName());
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }
            file = new File(Environment.getExternalStorageDirectory(), mTabDarioActivity.getPackageName() + "/measurement_results.png");
        } else {
            DarioUtils.log("no external dir");
            return null;
        }
        if (file.exists()) {
            file.delete();
        }
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    FileOutputStream stream = new FileOutputStream(file);
                    // PNG is lossless, so Android ignores the quality argument of 10 here.
                    b.compress(Bitmap.CompressFormat.PNG, 10, stream);
                    stream.close();
                    return file;
                } else {
                    DarioUtils.log("create new file error");
                    return null;
                }
            } catch (IOException e) {
                DarioUtils.log("exception " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Same save sequence as the measurement image, but the source is the app icon drawable (cast
     * to BitmapDrawable) and the target is app_icon.png in the same folder.
     */
    public File saveDarioIconAsFile() {
        Bitmap b = ((BitmapDrawable) mTabDarioActivity.getResources().getDrawable(R.drawable.app_icon)).getBitmap();
        if (b == null) {
            DarioUtils.log("bitmap is null");
        }
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File tempDir = new File(Environment.getExternalStorageDirectory(), mTabDarioActivity.getPackageName());
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }
            file = new File(Environment.getExternalStorageDirectory(), mTabDarioActivity.getPackageName() + "/app_icon.png");
        } else {
            DarioUtils.log("no external dir");
            return null;
        }
        if (file.exists()) {
            file.delete();
        }
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    FileOutputStream stream = new FileOutputStream(file);
                    b.compress(Bitmap.CompressFormat.PNG, 10, stream);
                    stream.close();
                    return file;
                } else {
                    DarioUtils.log("create new file error");
                    return null;
                }
            } catch (IOException e) {
                DarioUtils.log("exception " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Both images must save, or nothing is sent. The "%@" placeholders in the subject and body are
     * replaced with the user's first name, which is loaded from the database first. The body is
     * HTML converted to styled text. Each attachment whose content URI can't be built is skipped
     * with a log, so the mail may carry fewer than two images. A failure to start the chooser,
     * such as when no app can handle it, is only logged.
     */
    protected void sendEmail() {
        File attachmentFile = saveMeasurementCircleAsFile();
        File appIconFile = saveDarioIconAsFile();
        if (attachmentFile == null || appIconFile == null) {
            DarioUtils.log("image file not saved;");
            return;
        }
        mTabDarioActivity.getFirstAndLastUserNamesFromDB();
        String user = mTabDarioActivity.getFirstUserName();

        String subject = "" + mRes.getString("ShareMeasurementMailSubject");
        subject = subject.replace("%@", user);

        String content = mRes.getString("ShareMeasurementMailContent");
        content = content.replace("%@", user);

        // ACTION_SEND_MULTIPLE is needed because EXTRA_STREAM carries a list of URIs rather than a
        // single one.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        Spanned text = Html.fromHtml(content);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        Uri uri1 = MessageUtils.fromFile(getContext(), attachmentFile);
        if (uri1 != null) {
            uris.add(uri1);
        } else {
            Log.e("Dario", "uri1 is null");
        }
        Uri uri2 = MessageUtils.fromFile(getContext(), appIconFile);
        if (uri2 != null) {
            uris.add(uri2);
        } else {
            Log.e("Dario", "uri2 is null");
        }
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        try {
            getContext().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (Exception ex) {
            DarioUtils.log(ex.getMessage());
        }
    }

}
