/*
 * A vertical panel of blood glucose threshold rows: fasting, pre-meal, post-meal and bedtime
 * target ranges, a general range, and hyper and hypo warnings, topped by a title and an info
 * button. The layout is inflated and every row reference is bound in the constructor, so all other
 * methods rely on construction having finished. Callers push values into rows through the
 * set...Values methods, attach a click listener per row, and call applyLocalization for the title
 * and row captions. setEnabled passes down to every row.
 */
package com.cynevia.darioandroid.fragments.goal.tresholds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.simpleRows3.RangeValueObjectColoredRow;
import com.cynevia.darioandroid.resource.DarioResources;

public class DiabetesThresholdsView extends LinearLayout
{
    // Views
    private TextView mThresholds;

    /**
     * Held as a plain View; its only use is receiving the listener from
     * setInfoButtonClickListener.
     */
    private View infoButton;

    // Ranges
    private RangeValueObjectColoredRow mFastingTarget;
    private RangeValueObjectColoredRow mPreMealTarget;
    private RangeValueObjectColoredRow mPostMealTarget;
    private RangeValueObjectColoredRow mBedtimeTarget;
    private RangeValueObjectColoredRow mHyperWarning;
    private RangeValueObjectColoredRow mHypoWarning;
    private RangeValueObjectColoredRow mGeneralRange;

    /**
     * Only the constructor with context and attributes is provided, which is the one used when the
     * view is inflated from XML; init runs after super so the layout can take children.
     */
    public DiabetesThresholdsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    private void init()
    {
        // This view is passed as the inflation root, so the layout's children are attached here
        // and the findViewById calls below search them.
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.diabetes_thresholds, this);

        // Used only for the empty-value labels below; captions come from the store passed to
        // applyLocalization.
        DarioResources offlineResources = Dario.getInstance().getDarioResources();

        mThresholds = (TextView) findViewById(R.id.thresholds_title);

        mFastingTarget = (RangeValueObjectColoredRow) findViewById(R.id.fasting_target_cell);
        // The target and general range rows share one color, while the hyper and hypo warnings
        // each get a color of their own.
        mFastingTarget.setColor(getResources().getColor(R.color.dario_b7));

        mPreMealTarget = (RangeValueObjectColoredRow) findViewById(R.id.pre_meal_target_cell);
        mPreMealTarget.setColor(getResources().getColor(R.color.dario_b7));

        mPostMealTarget = (RangeValueObjectColoredRow) findViewById(R.id.post_meal_target_cell);
        mPostMealTarget.setColor(getResources().getColor(R.color.dario_b7));

        mBedtimeTarget = (RangeValueObjectColoredRow) findViewById(R.id.bedtime_target_cell);
        mBedtimeTarget.setColor(getResources().getColor(R.color.dario_b7));

        mHyperWarning = (RangeValueObjectColoredRow) findViewById(R.id.hyper_warning_cell);
        mHyperWarning.setColor(getResources().getColor(R.color.dario_b12));
        // Both warning rows show the same string, from the same key, when they hold no value.
        mHyperWarning.setTextForEmptyValue(offlineResources.getString("SVPLowBGLevelAlertOffTitleLabel"));

        mHypoWarning = (RangeValueObjectColoredRow) findViewById(R.id.hypo_warning_cell);
        mHypoWarning.setColor(getResources().getColor(R.color.dario_b13));
        mHypoWarning.setTextForEmptyValue(offlineResources.getString("SVPLowBGLevelAlertOffTitleLabel"));

        mGeneralRange = (RangeValueObjectColoredRow) findViewById(R.id.general_range_cell);
        mGeneralRange.setColor(getResources().getColor(R.color.dario_b7));

        infoButton = findViewById(R.id.thresholds_info_button);

    }


    public void setInfoButtonClickListener(OnClickListener listener)
    {
        infoButton.setOnClickListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // super.setEnabled does not reach the rows, so each of the seven is toggled by hand; a row
        // added to the layout must be added here too.
        super.setEnabled(enabled);

        mGeneralRange.setEnabled(enabled);
        mFastingTarget.setEnabled(enabled);
        mPreMealTarget.setEnabled(enabled);
        mPostMealTarget.setEnabled(enabled);
        mBedtimeTarget.setEnabled(enabled);
        mHyperWarning.setEnabled(enabled);
        mHypoWarning.setEnabled(enabled);

    }

    /**
     * Each listener setter replaces the listener on one row only.
     */
    public void setFastingClickListener(OnClickListener fastingClickListener)
    {
        mFastingTarget.setOnClickListener(fastingClickListener);
    }

    public void setPreMealClickListener(OnClickListener mPreMealClickListener)
    {
        mPreMealTarget.setOnClickListener(mPreMealClickListener);

    }
    public void setPostMealClickListener(OnClickListener mPostMealClickListener)
    {
        mPostMealTarget.setOnClickListener(mPostMealClickListener);

    }
    public void setGeneralRangeClickListener(OnClickListener mGeneralRangeClickListener)
    {
        mGeneralRange.setOnClickListener(mGeneralRangeClickListener);
    }
    public void setBedTimeClickListener(OnClickListener mBedTimeClickListener)
    {
        mBedtimeTarget.setOnClickListener(mBedTimeClickListener);
    }

    public void setHypoWarningClickListener(OnClickListener mHypoWarningClickListener)
    {
        mHypoWarning.setOnClickListener(mHypoWarningClickListener);
    }
    public void setHyperWarningClickListener(OnClickListener mHyperWarningClickListener)
    {
        mHyperWarning.setOnClickListener(mHyperWarningClickListener);

    }
    /**
     * Only element 0 of the row's value array is read, so that array must hold at least one
     * element.
     */
    public ValueObject getHypoWarningValueObject()
    {
        return mHypoWarning.getValueObjects()[0];
    }
    public ValueObject getHyperWarningValueObject()
    {
        return mHyperWarning.getValueObjects()[0];
    }

    /**
     * init sets no captions or title, so this must be called for the rows to be labelled.
     */
    public void applyLocalization(DarioResources offlineResources)
    {
        mThresholds.setText(offlineResources.getString("DPBloodGlucoseThresholds"));

        mFastingTarget.setInfo(offlineResources.getString("DPFastingTargetRange"));
        mPreMealTarget.setInfo(offlineResources.getString("DPPreMealTargetRange"));
        mPostMealTarget.setInfo(offlineResources.getString("DPPostMealTargetRange"));
        mBedtimeTarget.setInfo(offlineResources.getString("DPBedtimeTargetRange"));
        mHyperWarning.setInfo(offlineResources.getString("DPHyperWarning"));
        mHypoWarning.setInfo(offlineResources.getString("DPHypoWarning"));
        mGeneralRange.setInfo(offlineResources.getString("DPGeneralTargetRange"));
    }

    /**
     * Each values setter hands its array unchanged to one row; how many elements a row uses is
     * decided by that row.
     */
    public void setFastingValues(ValueObject[] valueObjects)
    {
        mFastingTarget.setValues(valueObjects);
    }
    public void setPreMealValues(ValueObject[] valueObjects)
    {
        mPreMealTarget.setValues(valueObjects);
    }
    public void setPostMealValues(ValueObject[] valueObjects)
    {
        mPostMealTarget.setValues(valueObjects);
    }
    public void setBedtimeValues(ValueObject[] valueObjects)
    {
        mBedtimeTarget.setValues(valueObjects);
    }
    public void setGeneralValues(ValueObject[] valueObjects)
    {
        mGeneralRange.setValues(valueObjects);
    }
    public void setHyperWarningValues(ValueObject[] valueObjects)
    {
        mHyperWarning.setValues(valueObjects);
    }
    public void setHypoWarningValues(ValueObject[] valueObjects)
    {
        mHypoWarning.setValues(valueObjects);
    }
}
