/*
 * Holds one glucose-measurement event, its metadata and an optional hypo-warning SMS text while an
 * entry is completed, and decides when the metadata is written onto the event as JSON. With no
 * message set, applyMetadataIfNecessary writes it at once. This happens only for entries not from
 * the glucometer, and only once both event and metadata are set. With a message set, writing waits
 * for runSaveTask. That method works on an AsyncTask thread: it gathers contact phone numbers,
 * records a canceled SMS block if asked, serializes the metadata onto the event and then runs the
 * caller's save runnable. runSaveTask reads both mEvent and mMetadata, so they must be set before
 * it is called.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.os.AsyncTask;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.HypoContactPerson;
import com.cynevia.darioandroid.database.event.StaticDataChangeValueProvider;
import com.cynevia.darioandroid.metadata.MetadataDarioEvent;
import com.cynevia.darioandroid.metadata.MetadataDarioEventFactory;
import com.cynevia.darioandroid.metadata.MetadataExtraGlucoseMeasurement;
import com.cynevia.darioandroid.metadata.MetadataSMS;
import com.cynevia.darioandroid.metadata.SmsStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DataEntryHypoSmsEventDataHolder {
    /**
     * Its hypoAlert.sms part may be replaced by runSaveTask; the whole object is serialized onto
     * mEvent by runSaveTask or applyMetadataIfNecessary.
     */
    private MetadataDarioEvent<MetadataExtraGlucoseMeasurement> mMetadata;
    private String mHypoWarningSmsMessage;
    private DarioEventGlucoseMeasurement mEvent;
    private boolean mIsFromGlucometer;
    /**
     * Supplied by the caller and run on the background thread, after the metadata has been written
     * onto the event.
     */
    private Runnable mSaveTransactionTask;


    public void setHypoWarningSmsMessage(String hypoWarningSmsMessage) {
        mHypoWarningSmsMessage = hypoWarningSmsMessage;
    }


    public MetadataDarioEvent<MetadataExtraGlucoseMeasurement> getMetadata() {
        return mMetadata;
    }

    public void setMetadata(MetadataDarioEvent<MetadataExtraGlucoseMeasurement> metadata) {
        mMetadata = metadata;
    }

    public void setSaveTransactionTask(Runnable saveTransactionTask) {
        mSaveTransactionTask = saveTransactionTask;
    }

    /**
     * A non-null message is the only signal that saving waits for the SMS outcome;
     * applyMetadataIfNecessary does nothing while it is set.
     */
    public boolean isShouldSaveOnSmsSent() {
        return mHypoWarningSmsMessage != null;
    }


    public String getMessage() {
        return mHypoWarningSmsMessage;
    }


    /**
     * The flag reaches the background work as the single AsyncTask parameter; when false, any SMS
     * block already in the metadata is left untouched.
     */
    public void runSaveTask(boolean isCanceled) {
        new AsyncTask<Boolean, Void, Void>() {
            @Override
            protected Void doInBackground(Boolean... params) {
                boolean isCanceled = params[0];
                ArrayList<String> phones = new ArrayList<String>();
                // If no record exists under this key, phones stays empty and a canceled SMS block
                // is still recorded with no numbers.
                DarioEventStaticDataChange emergencyContactPersonData = DBAdapter.getInstance(Dario.getAppContext()).getStaticData("ahcp");
                if (emergencyContactPersonData != null) {
                    List<HypoContactPerson> hypoContactPeople = StaticDataChangeValueProvider.getHypoContactPersonList(emergencyContactPersonData);
                    if (hypoContactPeople != null && ! hypoContactPeople.isEmpty()) {
                        for (HypoContactPerson hypoContactPerson : hypoContactPeople) {
                            // Null entries and entries without a phone are skipped rather than
                            // added as nulls.
                            if (hypoContactPerson != null && hypoContactPerson.getPhone() != null) {
                                phones.add(hypoContactPerson.getPhone());
                            }
                        }
                    }
                }
                if (isCanceled) {
                    mMetadata.data.extra.hypoAlert.sms =
                            MetadataDarioEventFactory.getSmsMetadata(
                                    phones,
                                    Calendar.getInstance().getTimeInMillis() / 1000L,
                                    SmsStatus.CANCELED,
                                    mHypoWarningSmsMessage
                            );
                }
                mEvent.setMetadata(mMetadata.toJson());
                // Runs only after the JSON is set, so whatever this task saves already carries the
                // SMS block.
                if (mSaveTransactionTask != null) {
                    mSaveTransactionTask.run();
                }
                return null;
            }
        }.execute(isCanceled);
    }


    public void setEvent(DarioEventGlucoseMeasurement event) {
        mEvent = event;
    }

    public DarioEventGlucoseMeasurement getEvent() {
        return mEvent;
    }

    /**
     * Returns null when no metadata is set; otherwise returns the stored SMS block, which may
     * itself be null if none was recorded.
     */
    public MetadataSMS getSmsMetadata() {
        if (mMetadata == null) {
            return null;
        } else {
            return mMetadata.data.extra.hypoAlert.sms;
        }
    }

    public boolean isFromGlucometer() {
        return mIsFromGlucometer;
    }

    public void setFromGlucometer(boolean isFromGlucometr) {
        this.mIsFromGlucometer = isFromGlucometr;
    }

    //save meta only if all ready
    public void applyMetadataIfNecessary() {
        // All four conditions must hold, and the pending-SMS case is left to runSaveTask.
        if (    mHypoWarningSmsMessage == null &&
                !mIsFromGlucometer && mEvent != null && mMetadata != null) {
            mEvent.setMetadata(mMetadata.toJson());
        }
    }
}
