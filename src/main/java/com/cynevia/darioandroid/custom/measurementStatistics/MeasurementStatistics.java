/*
 * A dashboard panel that shows glucose statistics for one period: the average with its deviation,
 * hyper and hypo counts, measurement count and period label. Below them it draws a row of dots
 * that marks the active period. Construction inflates the layout, binds views, fills placeholder
 * zeros and loads a default average off the main thread. The presenter then pushes data through
 * the StatisticsViewOps methods. updateViews stores the active tab and period count, refreshes the
 * texts and invalidates, and onDraw paints the dots from those two values. Tapping the statistics
 * container opens the full statistics screen when the activity allows sliding.
 */
package com.cynevia.darioandroid.custom.measurementStatistics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.butterknife.ButterKnifeGenericFunctions;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.base.LinearLayoutToolTip;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.custom.measurementStatistics.mvp.InterfaceStatisticsMvp;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.fragments.statistics.StatisticsFragment;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.statistics.TimeBasedMeasurementStatistics;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.text.DecimalFormat;
import java.util.List;

public class MeasurementStatistics extends RelativeLayout implements InterfaceStatisticsMvp.StatisticsViewOps{
  private TextView mHyperInfoTextView;
  private TextView mHyposInfoTextView;
  private TextView mMeasurementInfoTextView;

  /**
   * The title, value, unit and container of the bob block, shown or hidden together by
   * showBobViews and hideBobViews.
   */
  @BindViews({R.id.bob_title_fv, R.id.bob_value_tv, R.id.bob_unit_fv, R.id.bob_container_ll}) List<View> mBobViews;
  private Unbinder mButterKnifeUnBinder;

  private DarioInputValueView mAvgValueView;
  @BindView(R.id.bob_container_ll)
  ViewGroup mBobContainerView;
  @BindView(R.id.bob_title_fv)
  FontTextView mBobTitleView;
  @BindView(R.id.bob_unit_fv)
  FontTextView mBobUnitView;
  @BindView(R.id.bob_value_tv)
  TextView mBobValueView;
  private FontTextView mAvgDeviationView;
  private FontTextView mMeasurementsCountView;
  private FontTextView mMeasurementIntervalView;

  private FontTextView mHypersCounterView;
  private FontTextView mHyposCounterView;
  /**
   * Dot images for onDraw: activeCircle marks the active tab, idleCircle marks each other period.
   */
  private Bitmap idleCircle;
  private Bitmap activeCircle;
  private Paint mPaint;
  /**
   * Added to each dot's slot width in onDraw and used to offset the dots downward.
   */
  private float mRadius;
  /**
   * A quarter of the screen width, which onDraw spreads across the periods.
   */
  private float mWidth;
  private int mActiveTab;
  private int mPeriodsCount;
  /**
   * Holds only a starting value here; onDraw recalculates it from mWidth and mPeriodsCount on
   * every draw.
   */
  private int mSingleItemWidth;
  private TabDarioActivity mTabDarioActivity;
  private GestureDetectorCompat mGestureDetector;
  @BindView(R.id.statistics_container)
  LinearLayoutToolTip mStatisticsContainer;


  public MeasurementStatistics(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public MeasurementStatistics(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {


    // Casting assumes the host is a TabDarioActivity; any other context throws ClassCastException
    // while the view is being built.
    mTabDarioActivity = (TabDarioActivity) getContext();
    DisplayMetrics dm = getResources().getDisplayMetrics();
    // COMPLEX_UNIT_PX returns getDimension's pixel value unchanged, so this is the indicator
    // height times 1.2, for example 10 px becomes 12.
    mRadius = (float) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
            getResources().getDimension(R.dimen.measurement_statistics_tab_indicator_height), dm) * 1.2);
    // widthPixels / 4 is integer division done before the float conversion, for example 1080 gives
    // 270 and 1082 also gives 270.
    mWidth = dm.widthPixels / 4;
    mSingleItemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            getResources().getDimension(R.dimen.measurement_statistics_width_between_items), dm);
    idleCircle = BitmapFactory.decodeResource(this.getResources(),
            R.drawable.main_bullets_idle);
    activeCircle = BitmapFactory.decodeResource(this.getResources(),
            R.drawable.main_bullets_selected);
    mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setStyle(Paint.Style.FILL);
    // A ViewGroup skips onDraw by default; without this call the period dots would never be
    // painted.
    setWillNotDraw(false);
    // When this view is the root, inflate attaches the layout's children to it and returns this
    // same view.
    View view = inflate(context, R.layout.screen_measurement_statistics, this);
    // Fills the @BindView fields, which must happen before the click listener below uses
    // mStatisticsContainer.
    mButterKnifeUnBinder = ButterKnife.bind(view);

    mHyperInfoTextView = (TextView) view.findViewById(R.id.hyper_info);
    mHyposInfoTextView = (TextView) view.findViewById(R.id.hypos_info);
    mMeasurementInfoTextView = (TextView) view.findViewById(R.id.measurement_info);

    // findViews must come before initialUpdate, which writes to the counters and to mAvgValueView.
    findViews();
    initialUpdate();

    mStatisticsContainer.addOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        openStatistics();
      }
    });

  }

  public LinearLayoutToolTip getmStatisticsContainer() {
    return mStatisticsContainer;
  }

  /**
   * Does nothing unless the context is a TabDarioActivity whose base layout allows sliding.
   * Otherwise it clears StatisticsFragment.sNeedToWait, switches to the statistics fragment and
   * sets the activity's alternative mode flag.
   */
  public void openStatistics(){
    if ( !(getContext() instanceof TabDarioActivity ) ) {
      return;
    }
    TabDarioActivity activity = (TabDarioActivity)getContext();
    if(!activity.getBaseLayout().getSlideAllowed()){
      return;
    }
    StatisticsFragment.sNeedToWait=false;
    activity.switchMenuFragment(StatisticsFragment.TAG, true, null);
    mTabDarioActivity.statistics_alternative_mode=true;
  }

  @Override
  public void updateViews(TimeBasedMeasurementStatistics timeBasedMeasurementStatistics, int activeTab, int periodsCount) {
    DarioUtils.log("current period is" + timeBasedMeasurementStatistics.getDays());
    mPeriodsCount = periodsCount;
    mActiveTab = activeTab;
    updateData(timeBasedMeasurementStatistics);
    invalidate();
  }

  @Override
  public void showBobViews(float bobLeftInSystem) {
    DarioUtils.log("boBLeftInSystem " + bobLeftInSystem);
    ButterKnife.apply(mBobViews, ButterKnifeGenericFunctions.VISIBLE);
    // String.valueOf prints the raw float, for example 2.5f shows as "2.5".
    mBobValueView.setText(String.valueOf(bobLeftInSystem));
  }

  @Override
  public void hideBobViews() {
    //TODO:animate view disappearance
    ButterKnife.apply(mBobViews, ButterKnifeGenericFunctions.GONE);
  }

  @Override
  public void hideStatisticsMeasurementCount() {
    // INVISIBLE keeps the view's space, so the dots that onDraw places relative to this view stay
    // where they are.
    mMeasurementsCountView.setVisibility(INVISIBLE);
  }

  @Override
  public void showStatisticsMeasurementCount() {
    mMeasurementsCountView.setVisibility(VISIBLE);
  }

  public void applyLocalization(DarioResources darioResources, ApplyLocalizationReason applyLocalizationReason) {
    mHyperInfoTextView.setText(darioResources.getString("DashboardStatisticsHypers"));
    mHyposInfoTextView.setText(darioResources.getString("DashboardStatisticsHypos"));
    mMeasurementInfoTextView.setText(darioResources.getString("MCAvgBGLabel"));
    mBobTitleView.setText(darioResources.getString("QDEBoBText"));
    mBobUnitView.setText(darioResources.getString("VFUnitsTypeTitleLabel"));
  }

  /**
   * Leaves every view unchanged when the statistics, the activity or its DB adapter is missing.
   */
  private void updateData(final TimeBasedMeasurementStatistics statistics) {
    if (statistics == null || mTabDarioActivity == null || mTabDarioActivity.getDBAdapter() == null) {
      return;
    }
    DarioResources darioResources = Dario.getInstance().getDarioResources();
    float avgResult = statistics.getAvgResult();

    DarioEventStaticDataChange staticDataUnit = mTabDarioActivity.getDBAdapter().getStaticData("sglu");
    boolean isMgDl = false;
    // mg/dL formatting is used only when the stored "sglu" value equals "mgdl"; any other value,
    // or no entry, takes the other branch.
    isMgDl = (staticDataUnit != null && "mgdl".equals(staticDataUnit.getValue()));

    mAvgValueView.setValueObject(ValueFactory.newObjectForBGLevelWithInitialSIValueForStatistics(mTabDarioActivity.getRes(), staticDataUnit, avgResult));

    final boolean finalIsMgDl = isMgDl;
    //In theory smth bad can happen - if measurement unit changes exactly between previous lines
    //and following lines, but its almost impossible
    mAvgValueView.post(new Runnable() {
      @Override
      public void run() {
        mAvgValueView.setUnitValueUnitMargin(finalIsMgDl ? (int) getResources().getDimension(R.dimen.measurement_statistics_avg_value_margin_mgdl) : (int) getResources().getDimension(R.dimen.measurement_statistics_avg_value_margin_mmoll));
      }
    });

    // Builds "(" followed by the R.string.plusminusunicode text, the deviation and ")".
    StringBuilder avgMistakeBuilder = new StringBuilder();
    avgMistakeBuilder.append("(");
    avgMistakeBuilder.append(getResources().getString(R.string.plusminusunicode));
    if (!isMgDl) {
      // One decimal place, for example 1.36 gives "1.4".
      avgMistakeBuilder.append(new DecimalFormat("#0.0").format(statistics.getAvgMistake()));
      avgMistakeBuilder.append(")");
    }
    else {
      // A whole number, for example 12.6 gives "13".
      avgMistakeBuilder.append(new DecimalFormat("##").format(statistics.getAvgMistake()));
      avgMistakeBuilder.append(")");
    }

    mAvgDeviationView.setText(avgMistakeBuilder.toString());
    // The int cast truncates, so 3.9 hypers shows as "3".
    mHypersCounterView.setText(String.valueOf((int) statistics.getHyperValue()));
    mHyposCounterView.setText(String.valueOf((int) statistics.getHypoValue()));
    mMeasurementsCountView.setText(statistics.getMeasurementsCount() + " " + statistics.getDashboardMeasurementsCount());

    // Returns early and leaves the interval label as it was when resources or the 24-hour key are
    // unavailable.
    if (darioResources == null || darioResources.getString("DashboardStatistics24hours") == null) return;
    // Only 1, 7, 30 and 90 days have their own labels; any other day count shows the
    // MCLastMeasureLabel text.
    if (statistics.getDays() == 1) {
      mMeasurementIntervalView.setText(darioResources.getString("DashboardStatistics24hours").toUpperCase());
    }
    else if (statistics.getDays() == 7) {
      mMeasurementIntervalView.setText(darioResources.getString("DashboardStatistics7Days").toUpperCase());
    }
    else if (statistics.getDays() == 30) {
      mMeasurementIntervalView.setText(darioResources.getString("DashboardStatistics30days").toUpperCase());
    }
    else if (statistics.getDays() == 90) {
      mMeasurementIntervalView.setText(darioResources.getString("DashboardStatistics90days").toUpperCase());
    }
    else {
      //TODO: add label text: "x days"
      mMeasurementIntervalView.setText(darioResources.getString("MCLastMeasureLabel").toUpperCase());
    }
  }

  private void findViews() {
    mAvgValueView = (DarioInputValueView) findViewById(R.id.avg_value_input_value);
    mAvgDeviationView = (FontTextView) findViewById(R.id.avg_mistake);
    mMeasurementsCountView = (FontTextView) findViewById(R.id.measurement_count);
    mMeasurementIntervalView = (FontTextView) findViewById(R.id.last_time);

    mHypersCounterView = (FontTextView) findViewById(R.id.hyper_value);
    mHyposCounterView = (FontTextView) findViewById(R.id.hypos_value);
  }

  /**
   * Compares screen coordinates against the view's on-screen box with inclusive edges. For a view
   * at x = 100 with width 50, rawX 150 counts as inside and 150.5 as outside.
   */
  private boolean isViewContains(View view, float rawX, float rawY) {
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    int x = location[0];
    int y = location[1];
    int w = view.getWidth();
    int h = view.getHeight();

    if (rawX < x || rawX > x + w || rawY < y || rawY > y + h) {
      return false;
    }
    return true;
  }

  public boolean isViewClicked(View view, MotionEvent event) {
    // Raw coordinates are screen-relative, the same frame as getLocationOnScreen in
    // isViewContains.
    return isViewContains(view, event.getRawX(), event.getRawY());
  }

  /**
   * Returns without action when there is no activity. Otherwise it sets the counters and deviation
   * to "0" and builds an average value object for an initial value of 0 in the background.
   * onPostExecute then hands that object to mAvgValueView on the main thread.
   */
  public void initialUpdate() {
    if(mTabDarioActivity == null){
      return;
    }
    mHypersCounterView.setText("0");
    mHyposCounterView.setText("0");
    mAvgDeviationView.setText("0");
    // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queueing on AsyncTask's
    // default serial executor.
    new android.os.AsyncTask<Void, Void, ValueObject>() {
      @Override
      protected ValueObject doInBackground(Void... params) {
        return ValueFactory.newObjectForAverageMeasurementValueWithInitialSIValue(Dario.getInstance().getDarioResources(), mTabDarioActivity.getDBAdapter(), 0);
      }

      @Override
      protected void onPostExecute(ValueObject valueObject) {
        mAvgValueView.setValueObject(valueObject);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Recalculates the statistics off the main thread; their update reaches the views through the
   * statistics manager. Without a logged-in user there is nothing to load.
   */
  public void loadStatisticsData() {
    final UserStateHolder userState = Dario.getInstance().getAppComponent().getUserStateManager();
    if (!userState.isUserLoggedIn()) {
      return;
    }
    AsyncTask.THREAD_POOL_EXECUTOR.execute(
        () -> userState.getUserComponent().getTimeBasedStatisticsManager().calculateTimeBasedMeasurementStats());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // With no periods there is nothing to draw, and returning here avoids dividing by zero below.
    if (mPeriodsCount == 0) {
      return;
    }
    // The quarter-width is split among the periods and shrunk by 1.2, for example 270 / 3 / 1.2 =
    // 75.
    mSingleItemWidth = (int) ((mWidth / mPeriodsCount / 1.2));
    // Centers the row, where each dot takes mSingleItemWidth + mRadius. With width 1080, 3 periods
    // and radius 12: 540 − 3 × 87 / 2 = 409.5, truncated to 409.
    int strartX = (int) ((getWidth() /2) - mPeriodsCount * (mSingleItemWidth+mRadius)/2);
    int[] selfPos = new int[2];
    getLocationInWindow(selfPos);
    int[] tabIndicatorLocation = new int[2];
    mMeasurementsCountView.getLocationInWindow(tabIndicatorLocation);
    // The dots sit below the top of the measurement-count view, measured relative to this view.
    // The offset is two thirds of that view's height plus the margin dimension.
    int y = (int) ((tabIndicatorLocation[1] - selfPos[1]) + (mMeasurementsCountView.getHeight() / (1.5) + getResources().getDimension(R.dimen.measurement_statistics_status_dots_margin_top)));

    // Integer arithmetic, for example 75 × 2 / 3 = 50, which shifts the whole row right.
    int offsetLast=mSingleItemWidth*2/mPeriodsCount;
    for (int i = 0; i < mPeriodsCount; i++) {
      // If mActiveTab is outside 0 to mPeriodsCount − 1, every dot is drawn idle.
      if (mActiveTab == i) {
        // Dot i is drawn at startX + i × (slot) + offsetLast, for example i = 1 gives 409 + 87 +
        // 50 = 546, and mRadius / 1.7 below y.
        canvas.drawBitmap(activeCircle, strartX + i * (mSingleItemWidth+mRadius) +offsetLast, (float) (y + 1*mRadius/ 1.7), mPaint);
      } else {
        canvas.drawBitmap(idleCircle, strartX + i * (mSingleItemWidth+mRadius) +offsetLast, (float) (y + 1*mRadius/ 1.7), mPaint);
      }
    }
  }
}
