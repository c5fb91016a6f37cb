/*
 * Classifies a glucose reading as LOW, BELOW, IN_RANGE, ABOVE, HIGH or UNDEFINED and maps each
 * class to a drop type, a text colour and a drop image for display. The array and list overloads
 * of getGlucoseRangeStatus only extract the two range bounds and pass them to the bound-based
 * overload, which checks thresholds before the range. Other helpers decide whether a stored
 * measurement came from a glucometer and write prefixed log lines. One of them logs the running
 * processes, collecting them on a background thread.
 */
package com.cynevia.darioandroid.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.fragments.logbook.tools.DropType;
import com.cynevia.darioandroid.belnovel.BelnovelControl;

import java.util.List;

public final class GlucoseUtils {

    /**
     * Prefix added to messages from logGlucometerEvent and to the start and finish markers of the
     * process dump.
     */
    public static final String TAG = "<GLUCOMETER>: ";

    public static Status getGlucoseRangeStatus(
            final float value, float[] validRange, Float lowThreshold, Float highThreshold, boolean useThresholds) {
        Float rangeStart = null;
        Float rangeEnd = null;
        // At least two elements are needed and only the first two are read, so [70, 180, 250]
        // gives the range 70 to 180. A null or one-element array passes null bounds, which leaves
        // only the threshold checks.
        if (validRange != null && validRange.length > 1) {
            rangeStart = validRange[0];
            rangeEnd = validRange[1];
        }
        return getGlucoseRangeStatus(value, rangeStart, rangeEnd, lowThreshold, highThreshold, useThresholds);
    }

    public static Status getGlucoseRangeStatus(
            final float value, List<Float> validRange, Float lowThreshold, Float highThreshold, boolean useThresholds) {
        Float rangeStart = null;
        Float rangeEnd = null;
        // Uses the first and last elements whatever the size, so [70, 120, 180] gives 70 to 180
        // and a one-element list [100] gives a range of exactly 100. An empty or null list passes
        // null bounds.
        if (validRange != null && !validRange.isEmpty()) {
            rangeStart = validRange.get(0);
            rangeEnd = validRange.get(validRange.size() - 1);
        }
        return getGlucoseRangeStatus(value, rangeStart, rangeEnd, lowThreshold, highThreshold, useThresholds);
    }

    public static Status getGlucoseRangeStatus(
            final float value, Float rangeStart, Float rangeEnd, Float lowThreshold, Float highThreshold, boolean useThresholds) {

        // The threshold checks compare this rounded copy, while the range checks below use the raw
        // value, with magicRound applied only against the upper bound.
        float scaledValue = MathUtils.round(value, 2);

        // Thresholds win over the range: a value at or below the low threshold is LOW even when a
        // range is also given. A null or non-positive threshold is skipped, so 0 turns that check
        // off.
        if (lowThreshold != null && scaledValue <= MathUtils.floor(lowThreshold, 1) && lowThreshold > 0) {
            return Status.LOW;
        } else if (highThreshold != null && scaledValue >= MathUtils.ceil(highThreshold, 1) && highThreshold > 0) {
            return Status.HIGH;
        } else if (rangeStart != null && rangeEnd != null) {
            // The lower bound is strict on the raw value: with rangeStart 70, 69.99 is BELOW and
            // 70 is IN_RANGE.
            if (value < rangeStart) {
                return Status.BELOW;
            } else if (magicRound(value) > magicRound(rangeEnd)) {
                return Status.ABOVE;
            } else {
                return Status.IN_RANGE;
            }
        }
        return Status.UNDEFINED;
    }

    // truncates to two decimal places
    private static float magicRound(float value) {
        // Trace for 5.678: times 100 is 567.8, the int cast drops the fraction to 567, and the
        // rest yields 5.67. The cast truncates toward zero, so -5.678 gives -5.67.
        return Math.round((int) (value * 100.0F) / 100.0F * 100.0F) / 100.0F;
    }

    /**
     * A null measurement counts as not from a glucometer; otherwise only its glucometer id
     * decides.
     */
    public static boolean isGlucometerMeasurement(DarioEventGlucoseMeasurement measurement) {
        return measurement != null && isGlucometerMeasurement(measurement.getGlucometerID());
    }

    /**
     * A null id also returns false, before the zero and Belnovel checks run.
     */
    public static boolean isGlucometerMeasurement(Long deviceId) {
        // Zero ids and Belnovel-sourced ids do not count as glucometer readings.
        return deviceId != null && !deviceId.equals(0L) && !BelnovelControl.isGlucometerIdBelnovel(deviceId);
    }

    /**
     * Each constant must supply a drop type. Colour and image are overridden by every constant
     * except UNDEFINED, which falls back to 0 for both.
     */
    public enum Status {

        LOW {
            @Override
            public DropType getDropType() {
                return DropType.RED;
            }

            @Override
            public int getColorId() {
                return R.color.dario_t19;
            }

            @Override
            public int getImageResource() {
                return R.drawable.filled_drop_red;
            }
        },
        BELOW {
            @Override
            public DropType getDropType() {
                return DropType.HYPO;
            }

            @Override
            public int getColorId() {
                return R.color.dario_t19;
            }

            @Override
            public int getImageResource() {
                return R.drawable.filled_drop_hypo;
            }
        },
        IN_RANGE {
            @Override
            public DropType getDropType() {
                return DropType.GREEN;
            }

            @Override
            public int getColorId() {
                return R.color.dario_t16;
            }

            @Override
            public int getImageResource() {
                return R.drawable.smiling_green_drop_large;
            }
        },
        ABOVE {
            @Override
            public DropType getDropType() {
                return DropType.HYPER;
            }

            @Override
            public int getColorId() {
                return R.color.dario_t18;
            }

            @Override
            public int getImageResource() {
                return R.drawable.filled_drop_hyper;
            }
        },
        HIGH {
            @Override
            public DropType getDropType() {
                return DropType.PURPLE;
            }

            @Override
            public int getColorId() {
                return R.color.dario_t18;
            }

            @Override
            public int getImageResource() {
                return R.drawable.filled_drop_purple;
            }
        },
        UNDEFINED {
            @Override
            public DropType getDropType() {
                return DropType.ORANGE;
            }
        };

        /**
         * The code is the ordinal, so inserting or reordering constants changes the code of every
         * constant after the change.
         */
        public int getCode() {
            return ordinal();
        }

        // drop color
        public abstract DropType getDropType();

        // color of result text
        public int getColorId() {
            // 0 means no colour resource; only UNDEFINED reaches this default, and likewise the
            // image default below.
            return 0;
        }

        // image resource id
        public int getImageResource() {
            return 0;
        }
    }

    public static void logGlucometerEvent(String msg) {
        DarioUtils.log(TAG + msg);
    }

    public static void logProcessesInfoForAnalysis() {
        // Runs on the shared thread pool, so it does not queue behind tasks on the serial
        // AsyncTask executor. The collected text is logged on the main thread in onPostExecute.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Context context = Dario.getInstance();
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                PackageManager pm = context.getPackageManager();
                List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
                // getRunningAppProcesses can return null; the dump then logs the two markers
                // around an empty string.
                if (procList == null) {
                    return "";
                }

                StringBuilder sb = new StringBuilder();
                for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
                    CharSequence appName = "";
                    try {
                        // Each process name is looked up as a package name. A name that is not an
                        // installed package throws here, and that process is logged without a
                        // label.
                        ApplicationInfo ai = pm.getApplicationInfo(procInfo.processName, PackageManager.GET_META_DATA);
                        appName = pm.getApplicationLabel(ai);
                    } catch (Exception e) {
                        // no label for this process
                    }
                    sb.append(procInfo.processName);
                    if (!TextUtils.isEmpty(appName)) {
                        sb.append("(");
                        sb.append(appName);
                        sb.append(")");
                        sb.append("\n");
                    }
                }
                return sb.toString();
            }

            @Override
            protected void onPostExecute(String processesInfo) {
                DarioUtils.log(TAG + " ====== Running processes info START ======");
                DarioUtils.log(processesInfo);
                DarioUtils.log(TAG + " ====== Running processes info FINISH ======");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
