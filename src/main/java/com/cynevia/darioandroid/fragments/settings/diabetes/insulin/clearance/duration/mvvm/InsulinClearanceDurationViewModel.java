/*
 * Connects the clearance model to a settings view. It turns seconds strings from the model into
 * hour labels such as "5 hours", and turns the chosen label back into seconds on save. connect
 * pushes the supported list and subscribes once to the model's default stream, and disconnect
 * drops that subscription. Mapping runs on the computation scheduler and view updates run on the
 * ui scheduler. The last model-format list and default are cached so applyLocalization can redraw
 * them with new wording, and isEditable locks the setting while bolus insulin is still counted as
 * active.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm;

import android.support.annotation.NonNull;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.schedulers.ISchedulerProvider;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class InsulinClearanceDurationViewModel implements InsulinClearanceDurationViewModelInterface {


    private final ISchedulerProvider mSchedulerProvider;
    private final DarioResources mDarioResources;
    private InsulinClearanceDurationViewlInterface mView;
    private Subscription mSubscriptionToGetDefaultClearanceChanges = null;
    /**
     * The label last shown or saved, such as "5 hours"; newInsulinClearanceChosen compares against
     * it.
     */
    private String mDefaultClearanceInViewFormat = "";
    /**
     * Model-format values replayed by applyLocalization; they stay empty until the first load or
     * save.
     */
    private List<String> mLastClearanceListFromModel = new ArrayList<>();
    private String mLastDefaultClearanceInModelFormat = "";

    /**
     * Resolved from the app's user component when the object is built, not passed to the
     * constructor, so the user component must exist by then.
     */
    private InsulinClearanceDurationModelInterface mModel =
            Dario.getInstance().getAppComponent().
                    getUserStateManager().getUserComponent().getInsulinClearanceDurationModel();

    public InsulinClearanceDurationViewModel(DarioResources r, InsulinClearanceDurationViewlInterface view, ISchedulerProvider schedulerProvider) {
        mView = view;
        mSchedulerProvider = schedulerProvider;
        mDarioResources = r;
    }

    @Override
    public void connect() {
        updateViewWithClearanceOptions(getSuppotedInsulinClearanceValuesFromModel());
        // Subscribes only when there is no live subscription, so repeated connect calls without
        // disconnect do not stack view updates.
        if (mSubscriptionToGetDefaultClearanceChanges == null ||
                mSubscriptionToGetDefaultClearanceChanges.isUnsubscribed()) {
            mSubscriptionToGetDefaultClearanceChanges =
                    updateViewWithDefaultValue(getDefaultInsulinClearanceFromModel());
        }
    }

    @NonNull
    private Observable<List<String>> getSuppotedInsulinClearanceValuesFromModel() {
        // Lazy, so the model is asked only on subscription; the result is cached for
        // applyLocalization.
        return Observable.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                mLastClearanceListFromModel = mModel.getSupportedInsulinClearances();
                return mLastClearanceListFromModel;
            }
        });
    }

    @Override
    public void disconnect() {
        if (mSubscriptionToGetDefaultClearanceChanges != null &&
                !mSubscriptionToGetDefaultClearanceChanges.isUnsubscribed()) {
            mSubscriptionToGetDefaultClearanceChanges.unsubscribe();
        }
    }

    /**
     * Only updates the view and saves nothing. Null input throws because isEmpty is called on it,
     * and re-picking the shown label, ignoring case, does nothing.
     */
    @Override
    public void newInsulinClearanceChosen(String insulinClearanceChosen) {
        if (!insulinClearanceChosen.isEmpty() &&
                !insulinClearanceChosen.equalsIgnoreCase(mDefaultClearanceInViewFormat)) {
            mView.setDefaultClearanceInHours(insulinClearanceChosen);
        }
    }

    /**
     *
     * @param insulinClearanceInView clearance in hours as shown in the view, e.g. "5 hours"
     * @return whether the model accepted the value
     */
    @Override
    public boolean saveDefaultClearance(String insulinClearanceInView) {
        // Converts a label such as "5 hours" to seconds with convertToModelFormat. The caches
        // change only when the model accepts the value, so a rejected value leaves the previous
        // default in place.
        if (insulinClearanceInView != null) {
            String insulinClearanceInModelFormat = InsulinClearanceTimeDisplayHandler
                    .convertToModelFormat(insulinClearanceInView);
            boolean isCorrectValue = mModel.setDefaultClearance(insulinClearanceInModelFormat);
            if (isCorrectValue) {
                mDefaultClearanceInViewFormat = insulinClearanceInView;
                mLastDefaultClearanceInModelFormat = insulinClearanceInModelFormat;
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDefaultClearance(){
        return mDefaultClearanceInViewFormat;
    }

    @Override
    public List<String> getInsulinClearances(){

        return mModel.getSupportedInsulinClearances();
    }

    /**
     * Editable only when no bolus on board is found using the longest supported clearance.
     */
    @Override
    public boolean isEditable() {
        return !isThereInsulinLeftInBloodInTheLast5Hours();
    }

    @Override
    public void applyLocalization(DarioResources r) {
        // Each branch creates a one-off subscription that is not kept, so disconnect does not
        // cancel it.
        if (!mLastClearanceListFromModel.isEmpty()) {
            updateViewWithClearanceOptions(Observable.just(mLastClearanceListFromModel));
        }
        if (!mLastDefaultClearanceInModelFormat.isEmpty()) {
            updateViewWithDefaultValue(Observable.just(mLastDefaultClearanceInModelFormat));
        }
    }

    private Observable<String> getDefaultInsulinClearanceFromModel() {
        return mModel.getDefaultClearanceObservable();
    }

    /**
     * Starts at true, so a null list or a non-numeric current default both report insulin present
     * and lock editing. Example: with the list "10800", "18000", "21600", the bolus is checked
     * over 21600 seconds. The current default is used only as the fallback for unparsable entries.
     */
    private boolean isThereInsulinLeftInBloodInTheLast5Hours() {
        boolean result=true;
        List<String> clearanceList = mModel.getSupportedInsulinClearances();
        if (clearanceList != null) {
            try {
                long defaultClearanceInSeconds = Long.valueOf(mModel.getDefaultClearanceInSeconds());
                float bobLeftWithDefaultClearance=mModel.getBoBLeftInSystem(ConversionTools.getBiggestTimeFromList(mModel.getSupportedInsulinClearances(),defaultClearanceInSeconds));
                result=bobLeftWithDefaultClearance>0;

            } catch (NumberFormatException ignore) {
                result=true;
            }
        }
        return result;
    }

    private Subscription updateViewWithDefaultValue(Observable<String> observableToConnectTo) {
        return observableToConnectTo
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String clearanceFromModel) {
                        mLastDefaultClearanceInModelFormat = clearanceFromModel;
                        return mapToViewFormat(clearanceFromModel);
                    }
                })
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String defaultClearance) {
                        mDefaultClearanceInViewFormat = defaultClearance;
                        mView.setDefaultClearanceInHours(mDefaultClearanceInViewFormat);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DarioUtils.logE("Error while updating view with the latest value from model");
                    }
                });
    }

    /**
     * Produces the hour number followed by the localized "common_hours" word.
     */
    private String mapToViewFormat(String valueFromModel) {
        return InsulinClearanceTimeDisplayHandler
                .convertSecondsToHoursForViewDisplayFormat(valueFromModel)
                + " " + mDarioResources.getString("common_hours");
    }

    private void updateViewWithClearanceOptions(Observable<List<String>> supportedClearanceFromModel) {
        supportedClearanceFromModel
                .map(new Func1<List<String>, List<String>>() {
                    @Override
                    public List<String> call(List<String> list) {
                        // One unparsable entry fails the whole list through the error handler, so
                        // the view keeps its previous options.
                        List<String> listWithDisplayFormat = new ArrayList<>(list.size());
                        for (String value: list) {
                            listWithDisplayFormat.add(mapToViewFormat(value));
                        }
                        return listWithDisplayFormat;
                    }
                })
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> list) {
                        // Copies into a fresh list before handing it to the view.
                        List<String> finalList = new ArrayList<>();
                        for (String value : list) {
                            finalList.add(value);
                        }
                        mView.setInsulinClearanceSupportedValues(finalList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DarioUtils.logE("Error while updating view with the clearance options from model");
                    }
                });
    }


    /**
     * No-op implementation whose calls do nothing and whose getters return false or null.
     */
    public static InsulinClearanceDurationViewModelInterface getViewModelStub() {
        return new InsulinClearanceDurationViewModelInterface() {
            @Override
            public void connect() {

            }

            @Override
            public void disconnect() {

            }

            @Override
            public void newInsulinClearanceChosen(String insulinClearanceChosen) {

            }

            @Override
            public boolean saveDefaultClearance(String insulinClearanceInView) {
                return false;
            }

            @Override
            public String getDefaultClearance() {
                return null;
            }

            @Override
            public List<String> getInsulinClearances() {
                return null;
            }

            @Override
            public boolean isEditable() {
                return false;
            }

            @Override
            public void applyLocalization(DarioResources r) {}
        };
    }

    private static class ConversionTools {
        /**
         * Returns the largest parsable value. An unparsable entry replaces the running maximum
         * with the fallback, which later larger entries can still beat. Examples with fallback
         * 18000: "3600","x" gives 18000; "x","3600" gives 18000; "x","21600" gives 21600; an empty
         * list gives 0.
         */
        static long getBiggestTimeFromList(@NonNull List<String> list, long timeToReturnIfFaultyNumberIsInTheList) {
            long finalValue = 0;
            for (String time : list) {
                try {
                    long timeAsLong = Long.valueOf(time);
                    if (timeAsLong > finalValue) {
                        finalValue = timeAsLong;
                    }
                } catch (NumberFormatException e) {
                    DarioUtils.logException("exception in getBiggestTimeFromList: ",e.getCause());
                    finalValue = timeToReturnIfFaultyNumberIsInTheList;
                }
            }
            return finalValue;
        }
    }

    final static class InsulinClearanceTimeDisplayHandler {
        /**
         * Writes whole hours without a decimal and other values as a float; for example, a value
         * converted to 5.0 prints "5" and one converted to 1.5 prints "1.5". Integer.valueOf
         * throws on non-integer input.
         */
        static String convertSecondsToHoursForViewDisplayFormat(String valueInSecondsFromModel) {
            String convertedValue;
            float floatValueInHours = MathUtils.converSecondsToHoursAsFloat(Integer.valueOf(valueInSecondsFromModel));
            if (MathUtils.isFloatRound(floatValueInHours)) {
                convertedValue =  String.valueOf((int)floatValueInHours);
            } else {
                convertedValue = String.valueOf(floatValueInHours);
            }
            return convertedValue;
        }

        static String convertToModelFormat(String insulinClearanceInView) {
            // Takes the leading number, with an optional decimal part, and ignores the rest: "5
            // hours" yields 5 and "1.5h" yields 1.5 before conversion to seconds. Text without a
            // leading digit, such as ".5", leaves "0", which setDefaultClearance rejects unless
            // "0" is a supported value.
            Pattern p = Pattern.compile("(^[0-9]+\\.?[0-9]*)\\s?.*");
            Matcher m = p.matcher(insulinClearanceInView);
            String resultInSeconds = "0";
            if (m.matches()) {
                resultInSeconds = String.valueOf(MathUtils.convertHoursToSecondsAsInt(Float.valueOf(m.group(1))));
            }
            return resultInSeconds;
        }
    }
}
