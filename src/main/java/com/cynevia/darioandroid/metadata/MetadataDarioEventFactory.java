/*
 * Static builders that assemble the metadata envelope for each event type, plus an SMS record used
 * by glucose hypo alerts. Each envelope builder gets a fresh envelope from
 * getNewDarioEventMetadata, which stamps a version on both the envelope and its data block. It
 * then sets the event type string from DarioEventType and fills data.extra with the matching
 * payload subclass. The builders write package-private fields directly, so they rely on staying in
 * this package.
 */
package com.cynevia.darioandroid.metadata;

import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.database.event.EventPrototype.CarbsEventPrototype;
import com.cynevia.darioandroid.database.event.EventPrototype.EventPrototype;
import com.cynevia.darioandroid.metadata.externalData.ExternalData;
import com.cynevia.darioandroid.metadata.externalData.QuickCarbsExternalData;

import java.util.ArrayList;

public class MetadataDarioEventFactory {

    /**
     * The constructor is private because the class offers only static methods.
     */
    private MetadataDarioEventFactory() {
    }

    /**
     * The status is set through setStatusEnum rather than a direct field write. The recipients
     * list and the text are stored as given.
     */
    public static MetadataSMS getSmsMetadata(ArrayList<String> recipients, long sendingTime, SmsStatus smsStatus, String text) {
        MetadataSMS metadataSMS = new MetadataSMS();
        metadataSMS.recipients = recipients;
        metadataSMS.sendingTime = sendingTime;
        metadataSMS.setStatusEnum(smsStatus);
        metadataSMS.text = text;
        return metadataSMS;
    }

    /**
     * T is inferred from the assignment target, so each caller decides the extra type. The data
     * block is created here, but data.extra is left null for the caller to fill.
     */
    private static <T extends MetadataExtra> MetadataDarioEvent<T> getNewDarioEventMetadata(int version) {
        MetadataDarioEvent<T> metadata = new MetadataDarioEvent<T>();
        metadata.version = version;
        metadata.data = new MetadataData<T>();
        metadata.data.version = version;
        return metadata;
    }

    /**
     * Creates a new event metadata object for transaction events.
     */
    public static MetadataDarioEvent<MetadataExtraTransactionEvent> getNewTransactionEventMetadata(ArrayList<String> tags) {
        // Uses structure version 2. The tags list is stored by reference, so later changes to it
        // also show in this metadata.
        MetadataDarioEvent<MetadataExtraTransactionEvent> metadata = getNewDarioEventMetadata(2);
        metadata.eventType = DarioEventType.TRANSACTION_EVENT.toString();
        metadata.data.extra = new MetadataExtraTransactionEvent();
        metadata.data.extra.tagsArray = tags;
        return metadata;
    }

    /**
     * Creates a new event metadata object for glucose measurement events.
     */
    public static MetadataDarioEvent<MetadataExtraGlucoseMeasurement> getNewGlucoseMeasurementMetadata(float value, float currentAlertsHypo, float alertsHyper, ArrayList<Float> fastingRange, ArrayList<Float> preMealRange, ArrayList<Float> postMealRange, ArrayList<Float> bedTimeRange, ArrayList<Float> generalRange, MetadataSMS smsMetadata, boolean hasHypoAlert) {
        // Uses structure version 1, unlike the other builders. The reading itself goes into
        // data.value, not into the extra payload.
        MetadataDarioEvent<MetadataExtraGlucoseMeasurement> metadata = getNewDarioEventMetadata(1);
        metadata.eventType = DarioEventType.GLUCOSE_MEASUREMENT.toString();
        metadata.data.value = value;

        metadata.data.extra = new MetadataExtraGlucoseMeasurement();
        // Without a hypo alert, hypoAlert stays null and is left out of the JSON, but the hypo
        // level still reaches the ranges below.
        if (hasHypoAlert) {
            metadata.data.extra.hypoAlert = new MetadataHypoAlert();
            metadata.data.extra.hypoAlert.alertLevel = currentAlertsHypo;
            // A null SMS leaves the default null in place, so an alert can exist without an SMS
            // record.
            if (smsMetadata != null) {
                metadata.data.extra.hypoAlert.sms = smsMetadata;
            }
        }
        // All five range lists are stored by reference with no checks, and a null list stays null.
        metadata.data.extra.ranges = new MetadataRanges();
        metadata.data.extra.ranges.fastingPropertyRangeExtremumsArray = fastingRange;
        metadata.data.extra.ranges.preMealPropertyRangeExtremumsArray = preMealRange;
        metadata.data.extra.ranges.postMealPropertyRangeExtremumsArray = postMealRange;
        metadata.data.extra.ranges.bedTimePropertyRangeExtremumsArray = bedTimeRange;
        metadata.data.extra.ranges.generalRangePropertyRangeExtremumsArray = generalRange;

        // currentAlertsHypo is written here as well as into hypoAlert, so the level is recorded
        // even when hasHypoAlert is false.
        metadata.data.extra.ranges.hypoAlertLevel = currentAlertsHypo;
        metadata.data.extra.ranges.hyperAlertLevel = alertsHyper;

        return metadata;
    }

    /**
     * Creates a new event metadata for calories burnt events; this metadata includes the
     * eventPrototype object.
     */
    public static MetadataDarioEvent<MetadataExtraEventPrototype> getNewEventPrototypeMetadata(EventPrototype eventPrototype) {
        // The event type is always CALORIES_BURNT, whatever kind of prototype is passed in.
        MetadataDarioEvent<MetadataExtraEventPrototype> metadata = getNewDarioEventMetadata(2);
        metadata.eventType = DarioEventType.CALORIES_BURNT.toString();

        metadata.data.extra = new MetadataExtraEventPrototype();
        metadata.data.extra.eventPrototype = eventPrototype;
        return metadata;
    }

    /**
     * Creates a new event metadata for carbs consumption events; this metadata includes the
     * CarbsEventPrototype object and whether it's a quick carbs event.
     */
    public static MetadataDarioEvent<CarbsMetadataExtraEventPrototype> getNewCarbsEventPrototypeMetadata(CarbsEventPrototype eventPrototype, boolean quickCarbs) {
        // Uses version 3. The primitive quickCarbs is boxed into the Boolean field, so the flag is
        // never null on this path.
        MetadataDarioEvent<CarbsMetadataExtraEventPrototype> metadata = getNewDarioEventMetadata(3);
        metadata.eventType = DarioEventType.CARBS_CONSUMPTION.toString();

        metadata.data.extra = new CarbsMetadataExtraEventPrototype();
        metadata.data.extra.eventPrototype = eventPrototype;
        metadata.data.extra.kQuickCarbs = quickCarbs;

        return metadata;
    }

    /**
     * Builds quick-carbs metadata from an optional reference id alone. eventPrototype stays null
     * and kQuickCarbs is always true.
     */
    public static MetadataDarioEvent<CarbsMetadataExtraEventPrototype> getNewQuickCarbsMetadata(String id) {
        MetadataDarioEvent<CarbsMetadataExtraEventPrototype> metadata = getNewDarioEventMetadata(3);
        metadata.eventType = DarioEventType.CARBS_CONSUMPTION.toString();
        metadata.data.extra = new CarbsMetadataExtraEventPrototype();
        metadata.data.extra.kQuickCarbs = true;

        // With a null id, externalData stays null and is omitted from the JSON. Otherwise it
        // becomes a one-element array holding the reference.
        if (id != null) {
            QuickCarbsExternalData quickCarbsData = new QuickCarbsExternalData();
            quickCarbsData.id = id;
            // origin and type are fixed strings, written the same way for every quick-carbs
            // reference.
            quickCarbsData.origin = "firebase";
            quickCarbsData.type = "fileref";
            metadata.externalData = new ExternalData[1];
            metadata.externalData[0] = quickCarbsData;
        }
        return metadata;
    }

    /**
     * Creates a new event metadata for insulin intake events; this metadata specifies a string
     * indicating the type of insulin taken.
     */
    public static MetadataDarioEvent<MetadataExtraInsulinIntake> getNewInsulinIntakeMetadata(String insulinType) {
        // Uses version 3. The insulin type string is stored as given, including null.
        MetadataDarioEvent<MetadataExtraInsulinIntake> metadata = getNewDarioEventMetadata(3);
        metadata.eventType = DarioEventType.INSULIN_INTAKE.toString();
        metadata.data.extra = new MetadataExtraInsulinIntake();
        metadata.data.extra.insulinType = insulinType;
        return metadata;
    }
    public static MetadataDarioEvent<MetadataExtraUnsupportedDevice> getNewUnsupportedDeviceMetadata(String deviceModel, String appVersion, String deviceId) {
        MetadataDarioEvent<MetadataExtraUnsupportedDevice> metadata = getNewDarioEventMetadata(3);
        metadata.eventType = DarioEventType.UNSUPPORTED_DEVICE.toString();
        // The constructor takes appVersion, deviceId, deviceModel, an order different from this
        // method's parameters, so the arguments are reordered here.
        metadata.data.extra = new MetadataExtraUnsupportedDevice(appVersion, deviceId, deviceModel);
        return metadata;
    }

}
