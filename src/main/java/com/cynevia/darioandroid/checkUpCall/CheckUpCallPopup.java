/*
 * Shows a full-screen scrolling popup for a check-up call with an expert, switching among four
 * CheckUpState layouts: call now plus schedule, schedule only, progress, and schedule editing.
 * Button clicks are not acted on here but forwarded to a CheckUpCallback, which drives the popup
 * back through applyState. The expert model given to setExpertModel supplies the working hours
 * that pick the initial state and fill the date and time wheels. In editing mode the phone number
 * comes from stored static data or from a validated text field, and the confirm click packs it
 * with the chosen interval into a ScheduleConfirmModel. Hiding animates out, then on a posted
 * runnable notifies the callback and wipes callback, models and wheels, so both must be set again
 * before reuse.
 */
package com.cynevia.darioandroid.checkUpCall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.checkUpCall.picker.DatePickHolder;
import com.cynevia.darioandroid.checkUpCall.picker.TimePickHolder;
import com.cynevia.darioandroid.checkUpCall.tool.CheckUpCallback;
import com.cynevia.darioandroid.checkUpCall.tool.CheckUpState;
import com.cynevia.darioandroid.checkUpCall.tool.ScheduleConfirmModel;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.popups.IPopupView;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.rest.model.checkUp.CheckUpExpertModel;
import com.cynevia.darioandroid.rest.model.checkUp.WorkingHoursModel;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.Validation;
import com.cynevia.darioandroid.utils.phone.UserPhoneCheckHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Takes all control over usual CheckUpCallPopup {@link CheckUpState} and contains
 * several logic stuff, which handles Call/Scheduling processes on UI-level
 */
public class CheckUpCallPopup extends ScrollView implements IPopupView,
        TextWatcher {

    /**
     * Receiver of every click and of onHidden; clear() sets it back to null, which is why each
     * click listener checks it first.
     */
    private CheckUpCallback callback;
    /**
     * Must be set through setExpertModel before applyInitialState or EDIT_SCHEDULE, both of which
     * read its working hours without a null check.
     */
    private CheckUpExpertModel expertModel;
    /**
     * Built fresh each time EDIT_SCHEDULE is entered, and lazily by the confirm click if still
     * null; dropped again by clear().
     */
    private ScheduleConfirmModel scheduleConfirmModel;

    /**
     * Last applied state, null until the first applyState call; clear() leaves it as is, so a
     * reused popup asked for that same state keeps its current views.
     */
    private CheckUpState state;

    private TextInputLayout phoneInputView;
    private ProgressBar progressBar;

    private View scheduleConfirmButton;
    private View backButton;
    private View scheduleCallButton;
    private View callNowButton;

    private View selectDateTimeSectionView;
    private WheelPicker wheelDatePicker;
    private WheelPicker wheelTimePicker;
    private TextView messageTextView;
    private TextView statusTextView;

    public CheckUpCallPopup(Context context) {
        super(context);
        init();
    }

    public CheckUpCallPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Starts invisible so the first show() passes its visibility check and plays the show
        // animation.
        setVisibility(INVISIBLE);
        setFillViewport(true);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.check_up_call_popup_background_color));

        // Inflates the layout into this ScrollView itself, so the findViewById calls below search
        // the inflated children.
        inflate(getContext(), R.layout.check_up_call_popup, this);

        messageTextView = findViewById(R.id.check_up_popup_message_text);
        statusTextView = findViewById(R.id.check_up_popup_bottom_status_text);
        callNowButton = findViewById(R.id.check_up_popup_call_now_button);
        scheduleCallButton = findViewById(R.id.check_up_popup_schedule_call_button);
        scheduleConfirmButton = findViewById(R.id.check_up_popup_schedule_confirm_button);

        selectDateTimeSectionView = findViewById(R.id.check_up_popup_schedule_date_time_area);

        wheelDatePicker = selectDateTimeSectionView.findViewById(R.id.check_up_popup_date_wheel_picker);
        wheelTimePicker = selectDateTimeSectionView.findViewById(R.id.check_up_popup_time_wheel_picker);

        phoneInputView = findViewById(R.id.check_up_popup_phone_input);
        backButton = findViewById(R.id.check_up_popup_back_button);
        progressBar = findViewById(R.id.check_up_popup_progress_bar);

        // Captured reference so the lambdas read the current callback and models at click time
        // rather than at setup time.
        CheckUpCallPopup popup = this;
        findViewById(R.id.check_up_popup_close_button)
                .setOnClickListener(view -> {
                    if (popup.callback != null)
                        popup.callback.onCloseClick(popup);
                });

        backButton.setOnClickListener(view -> {
            if (popup.callback != null)
                popup.callback.onBackClick(popup);
        });

        callNowButton.setOnClickListener(view -> {
            if (popup.callback != null)
                popup.callback.onCallUsNowClick(popup, popup.expertModel);
        });

        scheduleCallButton.setOnClickListener(view -> {
            if (popup.callback != null)
                popup.callback.onScheduleClick(popup);
        });

        scheduleConfirmButton.setOnClickListener(view -> {
            if (popup.callback != null) {
                if (popup.scheduleConfirmModel == null) {
                    popup.scheduleConfirmModel = new ScheduleConfirmModel();
                }

                // The phone is reread from the text field on every confirm, so it matches what is
                // shown even when it was filled from stored data.
                popup.scheduleConfirmModel.setUserPhoneNumber(Objects.requireNonNull(popup.phoneInputView.getEditText()).getText().toString());
                // May be null when the time wheel has no item at its current position; the
                // callback receives that null as is.
                popup.scheduleConfirmModel.setInterval(popup.getScheduleDateInterval());

                popup.callback.onConfirmScheduleClick(popup, popup.expertModel, popup.scheduleConfirmModel);
            }
        });
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-up event hides the keyboard; every event is still passed to ScrollView
        // so scrolling keeps working.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            DarioUtils.hideKeyboardClearFocus(Dario.getInstance().getMainActivityIfAvailable());
        }
        return super.onTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void show() {
        // Guards against replaying the show animation when the popup is already on screen.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.popup_inapp_show));
        }
    }

    @Override
    public void hide() {
        hide(null);
    }

    /**
     * postAnimAction, when given, runs at the end of the hide animation; the public hide() passes
     * null and so only animates.
     */
    private void hide(Runnable postAnimAction) {
        if (getVisibility() == VISIBLE) {
            // Drops any touch listener attached from outside so the hidden popup no longer reacts
            // to touches.
            setOnTouchListener(null);

            Animation hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.popup_inapp_hide);
            if (postAnimAction != null) {
                hideAnim.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        postAnimAction.run();
                    }
                });
            }
            startAnimation(hideAnim);

            // Visibility changes at once while the animation plays, so isVisible() reports false
            // immediately after hide().
            setVisibility(INVISIBLE);

            if (callback != null) {
                CheckUpCallPopup popup = this;
                // Deferred to a posted runnable so onHidden runs after the current event finishes;
                // clear() follows onHidden so the callback still sees the expert and schedule
                // data.
                post(() -> {
                    popup.callback.onHidden(popup);
                    popup.clear();
                });
            }
        }
    }

    /**
     * Resets the popup for reuse: drops the callback and both models, detaches the phone watcher
     * and empties the wheels.
     */
    private void clear() {
        callback = null;

        expertModel = null;
        scheduleConfirmModel = null;

        // Detaching is needed because updatePhoneInputView adds this watcher each time the phone
        // has to be typed in.
        Objects.requireNonNull(phoneInputView.getEditText()).removeTextChangedListener(this);

        clearWheels();
    }

    private void clearWheels() {
        wheelDatePicker.setOnItemSelectedListener((WheelPicker.OnItemSelectedListener) null);
        wheelDatePicker.setOnItemSelectedListener((WheelPicker.OnItemSelectedListener) null);

        // Empty lists leave the wheels with no items, so getWheelPickerValue and
        // getScheduleDateInterval return null afterwards.
        wheelDatePicker.setData(Collections.emptyList());
        wheelTimePicker.setData(Collections.emptyList());
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void setCallback(CheckUpCallback callback) {
        this.callback = callback;
    }

    public void applyState(CheckUpState newState) {
        // Same-state calls are ignored, so entering EDIT_SCHEDULE twice does not reset the
        // schedule model or the wheels.
        if (state == newState) return;

        Log.d("CheckUpCall", "applyState: " + state + " -> " + newState);

        state = newState;
        switch (state) {
            // Call-now is offered only here; the status line shows the not-available text beside
            // both buttons.
            case DEFAULT:
                messageTextView.setVisibility(VISIBLE);
                statusTextView.setVisibility(VISIBLE);
                callNowButton.setVisibility(VISIBLE);
                scheduleCallButton.setVisibility(VISIBLE);

                scheduleConfirmButton.setVisibility(GONE);
                selectDateTimeSectionView.setVisibility(GONE);
                phoneInputView.setVisibility(GONE);
                backButton.setVisibility(GONE);
                progressBar.setVisibility(GONE);

                statusTextView.setText(Dario.getRes().getString("SCNotAvailable"));
                break;
            case DEFAULT_SCHEDULE_ONLY:
                messageTextView.setVisibility(VISIBLE);
                statusTextView.setVisibility(GONE);
                callNowButton.setVisibility(GONE);
                scheduleCallButton.setVisibility(VISIBLE);

                scheduleConfirmButton.setVisibility(GONE);
                selectDateTimeSectionView.setVisibility(GONE);
                phoneInputView.setVisibility(GONE);
                backButton.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                break;
            case PROGRESS:
                messageTextView.setVisibility(VISIBLE);
                statusTextView.setVisibility(GONE);
                callNowButton.setVisibility(GONE);
                scheduleCallButton.setVisibility(GONE);

                scheduleConfirmButton.setVisibility(GONE);
                selectDateTimeSectionView.setVisibility(GONE);
                phoneInputView.setVisibility(GONE);
                backButton.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                break;
            // Phone field and date/time area visibility are not set here; updatePhoneInputView and
            // updateDatePickerView decide them from the stored phone and working hours.
            case EDIT_SCHEDULE:
                messageTextView.setVisibility(GONE);
                statusTextView.setVisibility(VISIBLE);
                callNowButton.setVisibility(GONE);
                scheduleCallButton.setVisibility(GONE);

                scheduleConfirmButton.setVisibility(VISIBLE);
                backButton.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);

                // Must come before updatePhoneInputView, which writes the phone and save flag into
                // this model.
                scheduleConfirmModel = new ScheduleConfirmModel();
                updatePhoneInputView();
                updateDatePickerView();
                break;
        }
    }

    public CheckUpState getState() {
        return state;
    }

    /**
     * The first interval of the first {@link CheckUpExpertModel#getWorkingHours()} entry decides
     * whether a call is possible right now
     */
    public void applyInitialState() {
        Log.d("CheckUpCall", "applyInitialState");

        // With no working hours only scheduling is offered; otherwise only the first interval of
        // the first day is tested.
        List<WorkingHoursModel> workingHours = expertModel.getWorkingHours();
        if (workingHours == null || workingHours.isEmpty()) {
            applyState(CheckUpState.DEFAULT_SCHEDULE_ONLY);
        } else {
            List<Integer> hours = workingHours.get(0).getHours().get(0);
            // Interval bounds are seconds since the epoch; for example [3600, 7200] becomes
            // [3600000, 7200000] ms.
            long startTimeStamp = TimeUnit.SECONDS.toMillis(hours.get(0));
            long endTimeStamp = TimeUnit.SECONDS.toMillis(hours.get(1));
            long curTimeStamp = System.currentTimeMillis();

            Log.d("CheckUpCall", "curTime: " + curTimeStamp + "; [" + startTimeStamp + "; " + endTimeStamp + "]");

            // Both bounds are inclusive: a current time exactly equal to the start or end still
            // enables call-now.
            if (curTimeStamp < startTimeStamp || curTimeStamp > endTimeStamp) {
                applyState(CheckUpState.DEFAULT_SCHEDULE_ONLY);
            } else {
                applyState(CheckUpState.DEFAULT);
            }
        }
    }

    /**
     * Try to load user phone from database. If not available - should be enabled manually by
     * user
     */
    private void updatePhoneInputView() {
        // Looks up the stored static data entry under this key; a non-empty value is treated as
        // the user's phone.
        DarioEventStaticDataChange event = DBAdapter.getInstance().getStaticData("sphn");
        if (event != null) {
            Object eventValue = event.getValue();
            String userPhone = (eventValue != null) ? eventValue.toString() : null;
            if (!TextUtils.isEmpty(userPhone)) {
                // Hint animation is switched off while the text is set so the floating label jumps
                // straight into place, then re-enabled.
                phoneInputView.setHintAnimationEnabled(false);
                Objects.requireNonNull(phoneInputView.getEditText()).setText(userPhone);
                phoneInputView.setHintAnimationEnabled(true);
                // A stored phone is locked and hidden; the confirm button is enabled at once since
                // no input is needed.
                phoneInputView.setEnabled(false);
                phoneInputView.setErrorEnabled(false);
                scheduleConfirmButton.setEnabled(true);

                phoneInputView.setVisibility(GONE);

                scheduleConfirmModel.setUserPhoneNumber(userPhone);
                // The number already stored is not saved again; the manual branch below sets this
                // flag to true.
                scheduleConfirmModel.setShouldSaveUserPhoneNumber(false);

                return;
            }
        }

        // Confirm stays disabled until onTextChanged sees a valid non-empty number.
        scheduleConfirmButton.setEnabled(false);
        Objects.requireNonNull(phoneInputView.getEditText()).setText("");
        phoneInputView.setEnabled(true);
        phoneInputView.getEditText().addTextChangedListener(this);
        phoneInputView.setVisibility(VISIBLE);

        scheduleConfirmModel.setShouldSaveUserPhoneNumber(true);
    }

    private void updateDatePickerView() {
        // Each WorkingHoursModel becomes one date row, and its hour pairs become the time rows for
        // that date.
        List<WorkingHoursModel> workingHours = expertModel.getWorkingHours();
        if (workingHours != null && !workingHours.isEmpty()) {
            selectDateTimeSectionView.setVisibility(VISIBLE);
            initDatePickerView(workingHours);
            initTimePickerView(workingHours.get(0));
            // First time slot is preselected so the status text and getScheduleDateInterval have a
            // value before the user scrolls.
            wheelTimePicker.setSelectedItemPosition(0);
            applySelectedScheduleText(
                    getWheelPickerValue(wheelDatePicker),
                    getWheelPickerValue(wheelTimePicker));
        } else {
            // Without working hours the wheels are emptied and the status text blanked, so no old
            // selection is displayed.
            clearWheels();
            statusTextView.setText("");
            selectDateTimeSectionView.setVisibility(GONE);
        }
    }

    /**
     * Returns the String.valueOf of the item at the wheel's current position, or null when the
     * wheel has no data or the position is out of range.
     */
    private String getWheelPickerValue(WheelPicker picker) {
        List<?> data = picker.getData();
        int pos = picker.getCurrentItemPosition();
        if (data != null && pos >= 0 && pos < data.size()) {
            return String.valueOf(data.get(pos));
        }
        return null;
    }

    private void initTimePickerView(WorkingHoursModel workingHoursDataHolder) {
        final List<TimePickHolder> items;
        final String format;
        // Follows the device 12/24-hour setting; the same slot reads "09:00 - 09:30" with HH:mm or
        // "9:00 AM - 9:30 AM" with h:mm a.
        if (DateFormat.is24HourFormat(getContext())) {
            format = "HH:mm";
        } else {
            format = "h:mm a";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

        List<List<Integer>> hours = workingHoursDataHolder.getHours();
        items = new ArrayList<>(hours.size());
        for (List<Integer> hoursData : hours) {
            // Each hour pair holds start and end in seconds; both are converted to milliseconds
            // and formatted in the default time zone.
            int start = hoursData.get(0);
            int end = hoursData.get(1);

            String label = sdf.format(TimeUnit.SECONDS.toMillis(start)) + " - "
                    + sdf.format(TimeUnit.SECONDS.toMillis(end));
            // The holder keeps the raw seconds next to the label so getScheduleDateInterval can
            // return them unchanged.
            TimePickHolder holder = new TimePickHolder(start, end, label);
            items.add(holder);
        }

        // Replacing the data is what lets a date change swap in that day's slots.
        wheelTimePicker.setData(items);
        wheelTimePicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                Log.d("CheckUpCall", "<Time> onItemSelected: " + data + "; position = " + position);
                // Only the time part comes from the selection; the date is read back from the date
                // wheel's current item.
                applySelectedScheduleText(
                        getWheelPickerValue(wheelDatePicker),
                        String.valueOf(data));
            }
        });
    }

    private void initDatePickerView(List<WorkingHoursModel> items) {
        // Labels show weekday, month name and day of month in the default locale, built from the
        // date in seconds converted to milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("E, MMMM dd", Locale.getDefault());

        List<DatePickHolder> holders = new ArrayList<>(items.size());
        for (WorkingHoursModel model : items) {
            DatePickHolder holder = new DatePickHolder(
                    sdf.format(TimeUnit.SECONDS.toMillis(model.getDate())),
                    model.getDate(),
                    model.getHours());
            holders.add(holder);
        }
        wheelDatePicker.setData(holders);
        wheelDatePicker.setSelectedItemPosition(0);
        wheelDatePicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                Log.d("CheckUpCall", "<Date> onItemSelected: " + data + "; position = " + position);
                // Rebuilds the time wheel from the selected date's hours and refreshes the status
                // text with the new date.
                initTimePickerView((WorkingHoursModel) data);
                applySelectedScheduleText(
                        String.valueOf(data),
                        getWheelPickerValue(wheelTimePicker));
            }
        });
    }

    /**
     * This expects the time wheel to hold TimePickHolder items. Returns null when the wheel has
     * no item at its current position. The returned pair is start and end in seconds.
     */
    private Pair<Integer, Integer> getScheduleDateInterval() {
        List<?> data = wheelTimePicker.getData();
        int pos = wheelTimePicker.getCurrentItemPosition();
        // Same bounds check as getWheelPickerValue, so an emptied wheel yields null instead of
        // throwing.
        if (data == null || pos < 0 || pos >= data.size()) {
            return null;
        }
        TimePickHolder holder = (TimePickHolder) data.get(pos);
        return new Pair<>(holder.getStart(), holder.getEnd());
    }

    /**
     * Fills every user-visible label from the app's string resources; call it after inflation and
     * whenever the language changes.
     */
    public void applyLocalization() {
        DarioResources res = Dario.getRes();
        messageTextView.setText(res.getString("SCConsult"));
        phoneInputView.setHint(res.getString("OrderScreenPhoneLabel"));

        ((TextView) callNowButton.findViewById(R.id.check_up_popup_call_now_text))
                .setText(res.getString("SCCallButtonTitle"));
        ((TextView) scheduleCallButton.findViewById(R.id.check_up_popup_schedule_call_text))
                .setText(res.getString("SCScheduleCallButtonTitle"));
        ((TextView) scheduleConfirmButton.findViewById(R.id.check_up_popup_schedule_confirm_text))
                .setText(res.getString("SCScheduleButtonTitle"));

        ((TextView) selectDateTimeSectionView.findViewById(R.id.check_up_popup_date_label))
                .setText(res.getString("SCDate"));
        ((TextView) selectDateTimeSectionView.findViewById(R.id.check_up_popup_time_label))
                .setText(res.getString("SCTime"));
    }

    private void applySelectedScheduleText(String date, String time) {
        // Status text becomes "<SCSelected>: <date>, <time>", with the date and time taken from
        // the wheel labels.
        String subString = date + ", " + time;
        String preFixString = Dario.getRes().getString("SCSelected") + ": ";

        Spannable span = new SpannableString(preFixString + subString);
        // Colours only the part after the prefix: with a 10-character prefix the span runs from
        // index 10 to the end of the text.
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.dario_t3)),
                preFixString.length(), span.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        statusTextView.setText(span);
    }

    public void setExpertModel(CheckUpExpertModel expertModel) {
        this.expertModel = expertModel;
    }

    // Begin TextWatcher implementation

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String value = s.toString();
        // Empty input counts as valid when the region does not require a phone, and so clears the
        // error; any other text must pass phone validation.
        boolean isValidValue = (value.isEmpty() &&
                !UserPhoneCheckHelper.isPhoneMandatoryForRegion()) ||
                Validation.isPhoneNumberValid(value);

        // Confirm also needs non-empty text, so an empty field never enables it even when it
        // counts as valid; for example "" with an optional phone gives no error but a disabled
        // button.
        scheduleConfirmButton.setEnabled(isValidValue && !value.isEmpty());
        phoneInputView.setError(isValidValue ? null :
                Dario.getInstance().getDarioResources().getString("PNInvalidPhoneDetailsMessage"));
        // Error display is turned off for valid input so the layout does not keep space for an
        // empty error line.
        phoneInputView.setErrorEnabled(!isValidValue);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
