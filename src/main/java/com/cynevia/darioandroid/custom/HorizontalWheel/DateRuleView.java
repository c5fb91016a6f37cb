/*
 * A three-wheel date picker (day, month and year) whose scroll-end listeners chain together so
 * that no day or month later than today can be chosen and each month shows the right number of
 * days. Finishing a scroll on the year wheel sets the month limit and the leap flag, then triggers
 * the month listener. That listener clamps the month, sets the day count and triggers the day
 * listener, which clamps the day. Each wheel reads its items from a private adapter built on
 * BasicAdapter, which inflates a text-and-line item and grays out indices past the adapter's
 * limit.
 */
package com.cynevia.darioandroid.custom.HorizontalWheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.AbstractWheelAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.ValidItemsGetter;
import com.cynevia.darioandroid.utils.PeriodUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateRuleView extends LinearLayout
{
  /**
   * These initializers run after the superclass constructor, so getResources() already works;
   * COLOR_DISABLED is shared by both the text and the line of items past the current limit.
   */
  private final int    COLOR_TEXT_ENABLED      = getResources().getColor (R.color.dario_t6);
  private final int    COLOR_LINE_ENABLED      = getResources().getColor (R.color.dario_b16);
  private final int                            COLOR_DISABLED           = getResources().getColor (R.color.dario_t1);
  
  private AbstractWheel mYearRule;
  private AbstractWheel mDayRule;
  private AbstractWheel mMonthRule;
  
  private DayAdapter mDayAdapter;
  private MonthAdapter mMonthAdapter;
  private YearAdapter mYearAdapter;
  
  public DateRuleView ( Context context, AttributeSet attrs, int defStyleAttr )
  {
    super ( context, attrs, defStyleAttr );
    
    init();
  }
  
  public DateRuleView ( Context context, AttributeSet attrs )
  {
    this ( context, attrs, 0 );
  }
  
  private void init()
  {
    setOrientation ( VERTICAL );
    
    // inflate
    inflate ( getContext(), R.layout.horizontal_date_ruler, this );
    
    // The date is read once here and captured by the month and year listeners, so the "today"
    // limit stays fixed for the life of the view.
    Calendar calendar = Calendar.getInstance();
    int currentDay = calendar.get ( Calendar.DAY_OF_MONTH );
    int currentMonth = calendar.get ( Calendar.MONTH );
    int currentYear = calendar.get ( Calendar.YEAR );
    
    // Each listener writes into the ruler set up before it: month into day, year into month. Keep
    // this order so those fields exist whenever a listener runs.
    initDayRuler();
    initMonthRuler ( currentDay, currentMonth );
    initYearRuler ( currentMonth, currentYear );
  }
  
  /**
   * init day
   */
  private void initDayRuler()
  {
    mDayRule = ( AbstractWheel )findViewById ( R.id.day_ruler ).findViewById ( R.id.rule );
    // The wheel starts with all 31 days enabled until a month scroll sets the real count.
    mDayAdapter = new DayAdapter ( getContext(), 31 );
    mDayRule.setViewAdapter ( mDayAdapter );
    mDayRule.setCurrentItem ( 0 );
    
    mDayRule.addScrollingListener ( new OnWheelScrollListener()
    {
      @Override
      public void onScrollingStarted ( AbstractWheel wheel )
      {
        
      }
      
      @Override
      public void onScrollingFinished ( AbstractWheel wheel )
      {
        // Pulls the wheel back if it rests past the month's last day, e.g. index 30 (day 31) with
        // a 30-day month animates to index 29.
        if ( mDayRule.getCurrentItem() >= mDayAdapter.getDaysInMonth() )
        {
          mDayRule.setCurrentItem ( mDayAdapter.getDaysInMonth() - 1, true, 2000 );
        }
      }
    } );
  }
  
  /**
   * init month
   * 
   * @param currentDay
   * @param currentMonth
   */
  private void initMonthRuler ( final int currentDay, final int currentMonth )
  {
    mMonthRule = ( AbstractWheel )findViewById ( R.id.month_ruler ).findViewById ( R.id.rule );
    mMonthAdapter = new MonthAdapter ( getContext(), false );
    mMonthRule.setViewAdapter ( mMonthAdapter );
    mMonthRule.setCurrentItem ( 0 );
    
    mMonthRule.addScrollingListener ( new OnWheelScrollListener()
    {
      @Override
      public void onScrollingStarted ( AbstractWheel wheel )
      {
        
      }
      
      @Override
      public void onScrollingFinished ( AbstractWheel wheel )
      {
        // With the limit at ALL_MONTHS_ARE_VALID (12) this test can never pass for indices 0 to
        // 11, so it only acts in the current year.
        if ( mMonthRule.getCurrentItem() > mMonthAdapter.getLastValidMonth() )
        {
          mMonthRule.setCurrentItem ( mMonthAdapter.getLastValidMonth(), true, 2000 );
        }
        
        // The limit is only set in the current year, so on today's month the days are capped at
        // today: with currentDay 15, indices 0 to 14 stay enabled. In any other case the count
        // comes from the month table.
        if ( mMonthAdapter.getLastValidMonth() != MonthAdapter.ALL_MONTHS_ARE_VALID &&
             wheel.getCurrentItem() == currentMonth )
        {
          mDayAdapter.setDaysInMonth ( currentDay );
          mDayAdapter.invalidate();
          // Runs the day listener so the day wheel is clamped to the new count.
          mDayRule.notifyScrollingListenersAboutEnd();
        }
        else
        {
          mDayAdapter.setDaysInMonth ( mMonthAdapter.convertIndexToDaysInMonth ( wheel.getCurrentItem() ) );
          mDayAdapter.invalidate();
          mDayRule.notifyScrollingListenersAboutEnd();
        }
      }
    } );
  }
  
  private void initYearRuler ( final int currentMonth, final int currentYear )
  {
    mYearRule = ( AbstractWheel )findViewById ( R.id.year_ruler ).findViewById ( R.id.rule );
    // Years run from 1900 to the current year inclusive, with index 0 = 1900.
    mYearAdapter = new YearAdapter ( getContext(), 1900, currentYear );
    mYearRule.setViewAdapter ( mYearAdapter );
    // Starts at the middle of the range. This is only a first position until setValue or a scroll
    // chooses a year.
    mYearRule.setCurrentItem ( mYearAdapter.getItemsCount() / 2 );
    mYearRule.setVisibleItems ( 7 );
    mYearRule.setInterpolator ( new AccelerateInterpolator() );
    
    mYearRule.addScrollingListener ( new OnWheelScrollListener()
    {
      
      @Override
      public void onScrollingStarted ( AbstractWheel wheel )
      {

      }
      
      @Override
      public void onScrollingFinished ( AbstractWheel wheel )
      {
        // Only the current year limits the months.
        if ( mYearAdapter.getYear ( wheel.getCurrentItem() ) == currentYear )
        {
          mMonthAdapter.setLastValidMonth ( currentMonth );
          mMonthAdapter.invalidate();
          
          // setLeapYear already notifies the month listeners when the flag changes. Notifying here
          // only when it returns false makes the month listener run exactly once in this branch.
          if ( !mMonthAdapter.setLeapYear ( mYearAdapter.checkLeapYear ( wheel.getCurrentItem() ) ) )
          {
            mMonthRule.notifyScrollingListenersAboutEnd();
          }
        }
        else
        {
          mMonthAdapter.setLastValidMonth ( MonthAdapter.ALL_MONTHS_ARE_VALID );
          mMonthAdapter.invalidate();
          
          // Here the month listener always runs from the following line, and runs once more inside
          // setLeapYear when the flag flips.
          mMonthAdapter.setLeapYear ( mYearAdapter.checkLeapYear ( wheel.getCurrentItem() ) );
          mMonthRule.notifyScrollingListenersAboutEnd();
        }
      }
    } );
  }
  
  /**
   * set value
   * 
   * @param value
   */
  public void setValue ( long value )
  {
    GregorianCalendar calendar = new GregorianCalendar();
    calendar.setTimeInMillis ( value );
    
    // DAY_OF_MONTH starts at 1 and the day index at 0. Calendar.MONTH is already 0-based, matching
    // the month wheel's indices.
    mDayRule.setCurrentItem ( calendar.get ( Calendar.DAY_OF_MONTH ) - 1 );
    mMonthRule.setCurrentItem ( calendar.get ( Calendar.MONTH ) );
    mYearRule.setCurrentItem ( mYearAdapter.getIndex ( calendar.get ( Calendar.YEAR ) ) );
    // Runs the year listener so the month and day limits follow the new date.
    mYearRule.notifyScrollingListenersAboutEnd();
  }
  
  /** adapters */
  
  /**
   * day adapters
   * 
   */
  private class DayAdapter extends BasicAdapter implements ValidItemsGetter
  {
    /**
     * number of days in current selected months
     */
    private int mDaysInMonth;
    
    /**
     * constructor
     * @param context
     */
    DayAdapter ( Context context, int daysInMonth )
    {
      super ( context );
      
      mDaysInMonth = daysInMonth;
    }

    public void setDaysInMonth(int daysInMonth)
    {
      mDaysInMonth = daysInMonth;
    }
    
    public int getDaysInMonth()
    {
      return mDaysInMonth;
    }
    
    @Override
    public void initView ( int index, TextView text, View line )
    {
      // With 30 days, index 30 (label "31") is ≥ 30 and is drawn in the disabled color.
      boolean disabled = index >= mDaysInMonth;
      
      line.setBackgroundColor ( disabled ? COLOR_DISABLED : COLOR_LINE_ENABLED );
      text.setTextColor ( disabled ? COLOR_DISABLED : COLOR_TEXT_ENABLED );
      text.setText ( "" + ( index + 1 ) );
    }

    @Override
    public int getLastValidItem()
    {
      return getDaysInMonth() - 1;
    }

    @Override
    public int getFirstValidItem()
    {
      return 0;
    }

    /**
     * The count is fixed at 31. Shorter months gray out their tail instead of removing items.
     */
    @Override
    public int getItemsCount()
    {
      return 31;
    }

    @Override
    public int getLayout()
    {
      return R.layout.rule_single_view_day;
    }
    
  }
  
  /**
   * year adapter
   *
   */
  private class YearAdapter extends BasicAdapter
  {
    private int itemsCount;

    private int mOffset;

    /**
     * constructor
     * @param context
     */
    YearAdapter ( Context context, int minYear, int maxYear )
    {
      super ( context );
      
      // mOffset turns an index into a year (index + mOffset) and back (year − mOffset).
      mOffset = minYear;
      itemsCount = maxYear - minYear + 1;
    }
    
    @Override
    public int getItemsCount()
    {
      return itemsCount;
    }

    @Override
    public void initView ( int index, TextView text, View line )
    {
      text.setText ( "" + ( index + mOffset ) );
    }

    public boolean checkLeapYear(int index)
    {
      int year = index + mOffset;
      
      // Gregorian rule: 1904 is a leap year, 1900 is not (divisible by 100 but not 400), 2000 is
      // (divisible by 400).
      return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }
    
    public int getYear(int index)
    {
      return index + mOffset;
    }
    
    public int getIndex(int year)
    {
      return year - mOffset;
    }
    
    @Override
    public int getLayout()
    {
      return R.layout.rule_single_view_year;
    }
    
  }
  
  /**
   * month adapter
   *
   */
  private class MonthAdapter extends BasicAdapter implements ValidItemsGetter
  {
    /**
     * Month indices run 0 to 11, so 12 sits above every index; neither "index > limit" test in
     * this class can then be true, and no month is disabled.
     */
    public static final int ALL_MONTHS_ARE_VALID = 12;
    
    private boolean mIsLeapYear;
    
    private int                                  mLastValidMonth          = ALL_MONTHS_ARE_VALID;
    
    /**
     * constructor
     * @param context
     */
    MonthAdapter ( Context context, boolean isLeapYear )
    {
      super ( context );
      
      mIsLeapYear = isLeapYear;
    }
    
    @Override
    public void initView ( int index, TextView text, View line )
    {
      boolean disabled = index > mLastValidMonth;
      
      line.setBackgroundColor ( disabled ? COLOR_DISABLED : COLOR_LINE_ENABLED );
      text.setTextColor ( disabled ? COLOR_DISABLED : COLOR_TEXT_ENABLED );
      text.setText ( PeriodUtils.convertIndexToMonth ( index ) );
    }

    /**
     * Returns whether the flag changed. On a change it runs the month listeners, so February's day
     * count (28 or 29) is recomputed.
     */
    public boolean setLeapYear ( boolean isLeapYear )
    {
      if ( mIsLeapYear != isLeapYear )
      {
        mIsLeapYear = isLeapYear;
        mMonthRule.notifyScrollingListenersAboutEnd();
        
        return true;
      }
      else
      {
        return false;
      }
    }
    
    public void setLastValidMonth(int lastValidMonth)
    {
      mLastValidMonth = lastValidMonth;
    }
    
    public int getLastValidMonth()
    {
      return mLastValidMonth;
    }
    
    /**
     * Calendar.JANUARY to DECEMBER are 0 to 11. Any other index returns 0 days.
     */
    public int convertIndexToDaysInMonth ( int monthIndex )
    {
      switch ( monthIndex )
      {
        case Calendar.JANUARY :
          return 31;
        case Calendar.FEBRUARY :
          if ( mIsLeapYear )
          {
            return 29;
          }
          else
          {
            return 28;
          }
        case Calendar.MARCH :
          return 31;
        case Calendar.APRIL :
          return 30;
        case Calendar.MAY :
          return 31;
        case Calendar.JUNE :
          return 30;
        case Calendar.JULY :
          return 31;
        case Calendar.AUGUST :
          return 31;
        case Calendar.SEPTEMBER :
          return 30;
        case Calendar.OCTOBER :
          return 31;
        case Calendar.NOVEMBER :
          return 30;
        case Calendar.DECEMBER :
          return 31;
        default :
          return 0;
      }
    }

    @Override
    public int getLastValidItem()
    {
      return mLastValidMonth;
    }

    @Override
    public int getFirstValidItem()
    {
      return 0;
    }

    @Override
    public int getItemsCount()
    {
      return 12;
    }

    @Override
    public int getLayout()
    {
      return R.layout.rule_single_view_month;
    }
  }
  
  /**
   * Base adapter for rule items made of a text and a line view.
   *
   */
  public abstract static class BasicAdapter extends AbstractWheelAdapter
  {    
    // Layout inflater
    protected LayoutInflater                     mInflater;
    
    /**
     * Constructor
     */
    public BasicAdapter ( Context context )
    {
      mInflater = ( LayoutInflater )context.getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
    }
    
    /**
     * Returns a layout for item view
     * This layout must be consisted out of
     * 1. TextView must have text with id - R.id.text;
     * 2. View must have background and id - R.id.line
     * 
     * @return the layout of item
     */
    public abstract int getLayout();
    
    /**
     * Makes the initial settings to all fields in your view. (set text, text color, background color, background image, padding, etc.)
     * 
     * @param index
     * @param text TextView with id - R.id.text;
     * @param line View with background and id - R.id.line
     */
    public abstract void initView ( int index, TextView text, View line );
    
    /**
     * Reuses a recycled item through the ViewHolder in its tag, or inflates getLayout() and stores
     * a new holder. initView then colors and labels the item for this index.
     */
    @Override
    public View getItem ( int index, View convertView, ViewGroup parent )
    {
      ViewHolder viewHolder;
      TextView text;
      View line;
      if ( convertView == null )
      {
        convertView = mInflater.inflate ( getLayout(), parent, false );
        
        text = ( TextView )convertView.findViewById ( R.id.text );
        line = ( View )convertView.findViewById ( R.id.line );
        
        viewHolder = new ViewHolder ( text, line );
        convertView.setTag ( viewHolder );
      }
      else
      {
        viewHolder = ( ViewHolder )convertView.getTag();
        text = viewHolder.text;
        line = viewHolder.line;
      }
      
      // Called for every item so that the parent wheel does not clip child drawing.
      parent.setClipChildren ( false );
      initView ( index, text, line );
      
      return convertView;
    }
    
    /**
     * Invalidate all wheel items
     */
    public void invalidate()
    {
      // Fires the adapter's data-changed event so the wheel redraws its items with the new limits.
      notifyDataChangedEvent();
    }
    
    /**
     * The class for memorization of inflated elements
     *
     */
    protected static class ViewHolder
    {
      public TextView text;
      public View line;

      public ViewHolder ( TextView text, View line )
      {
        this.line = line;
        this.text = text;
      }
    }
  }
}
