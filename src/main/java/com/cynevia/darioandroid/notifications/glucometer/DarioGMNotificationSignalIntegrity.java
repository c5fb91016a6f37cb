/*
 * Glucometer notification carrying a float array of signal-integrity values, with mask 0x4000. The
 * title shows the first two values as percentages.
 */
package com.cynevia.darioandroid.notifications.glucometer;

public class DarioGMNotificationSignalIntegrity  extends DarioGMNotification {

    private float[] signalIntegrity;

    @Override
    public long getMask() {
        return 0x4000;
    }

    @Override
    public String getNotificationTitle() {
        return "Signal Integrity: " + getZeroSignalIntegrityLabel() + " , " + getOneSignalIntegrityLabel();
    }

    public float[] getSignalIntegrity() {
        return signalIntegrity;
    }

    public void setSignalIntegrity(float[] signalIntegrity) {
        this.signalIntegrity = signalIntegrity;
    }

    /**
     * Requires at least two values, even for index 0, and otherwise returns null. In that case the
     * title reads "Signal Integrity: null , null".
     */
    public String getZeroSignalIntegrityLabel() {
        if ((getSignalIntegrity() != null) && (getSignalIntegrity().length >= 2)) {
            return "'0': " + getSignalIntegrityLabelTemplate(getSignalIntegrity()[0]);
        } else {
            return null;
        }
    }

    public String getOneSignalIntegrityLabel() {
        if ((getSignalIntegrity() != null) && (getSignalIntegrity().length >= 2)) {
            return "'1': " + getSignalIntegrityLabelTemplate(getSignalIntegrity()[1]);
        } else {
            return null;
        }
    }

    /**
     * Scales a fraction to a percentage with one decimal place in the default locale, so 0.873
     * gives "87.3%" and 0.05 gives "5.0%".
     */
    private String getSignalIntegrityLabelTemplate(float val) {
        return String.format("%2.1f",val*100) + "%";
    }
}
