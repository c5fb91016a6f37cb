/*
 * A pair of stacked ruler wheels that select a lower and an upper bound, where each wheel keeps
 * the other's selectable range on its own side. prepare builds two FloatRuleAdapters over the same
 * padded range, sets their starting valid ranges and adds change listeners. When the upper wheel
 * moves, the lower adapter's last valid item is set to its index; when the lower wheel moves, the
 * upper adapter's first valid item is set. After each such update, the optional
 * DarioInputValueView for that wheel receives the new value's text.
 */
package com.cynevia.darioandroid.custom.HorizontalWheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.utils.MathUtils;

public class TwoRulesView extends LinearLayout
{
  /**
   * Defaults only; prepare overwrites both before any adapter is built.
   */
  private float                                mMinValue                = 50;
  private float                                mMaxValue                = 400;
  
  /**
   * How far the adapter range extends past each end. With min 50 and max 400 the adapters span 0
   * to 450.
   */
  private static final int                     mVisibleItemsAfterEdge         = 50;
  
  private FloatRuleAdapter                     mLowerAdapter;
  private FloatRuleAdapter                     mUpperAdapter;
  
  private AbstractWheel                        mLowerRule;
  private AbstractWheel                        mUpperRule;
  
  private int mNormalColor;
  private int mDimedColor;
  
  private DarioInputValueView mLowerIvv;
  private DarioInputValueView mUpperIvv;
  
  public TwoRulesView ( Context context, AttributeSet attrs, int defStyleAttr )
  {
    super ( context, attrs, defStyleAttr );
    
    init();
  }
  
  public TwoRulesView ( Context context, AttributeSet attrs )
  {
    this ( context, attrs, 0 );
  }
  
  private void init()
  {
    mNormalColor = getResources().getColor ( R.color.dario_t6 );
    mDimedColor = getResources().getColor ( R.color.dario_t1);
    
    setOrientation ( VERTICAL );
    
    // create ruler views
    LayoutInflater inflater =  LayoutInflater.from ( getContext() );
    // Inflated without a root. Each wheel takes its layout params from the addView calls below.
    mUpperRule = ( AbstractWheel )inflater.inflate ( R.layout.two_rule_wheel, null );
    mLowerRule = ( AbstractWheel )inflater.inflate ( R.layout.two_rule_wheel, null );
    
    // add ruler views
    addView ( mUpperRule );
    
    ViewGroup.MarginLayoutParams lp = new MarginLayoutParams ( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
    lp.topMargin = Math.round ( MathUtils.convertDpToPixel ( 8, getContext() ) );
    // prepare later replaces this 8dp top margin with 18dp.
    addView ( mLowerRule, lp );
  }
  
  /**
   * Must be called before setCurrentValues, which uses the adapters created here.
   */
  public void prepare ( float minValue, float maxValue, float step, final float initLowerValue, final float initUpperValue,  DarioInputValueView upperIvv,  DarioInputValueView lowerIvv)
  {
    mUpperIvv = upperIvv;
    mLowerIvv = lowerIvv;
    mMinValue = minValue;
    mMaxValue = maxValue;
    
    final int originTickDp = Math.round ( MathUtils.convertDpToPixel ( 12, getContext() ) );
    final int bigTickDp = Math.round ( MathUtils.convertDpToPixel ( 23, getContext() ) );
    
    // init upper
    mUpperAdapter = new FloatRuleAdapter ( getContext(), Math.round ( mMinValue - mVisibleItemsAfterEdge ), Math.round ( mMaxValue + mVisibleItemsAfterEdge ), originTickDp, bigTickDp, bigTickDp, step, 10, 10 )
    {
      // Items outside the adapter's current valid index range are dimmed, so the wheel shows how
      // far it may go.
      @Override
      protected void customizeItem ( TextView text, View line, int position )
      {
        if ( position > mLastValidItem || position < mFirstValidItem )
        {
          text.setTextColor ( mDimedColor );
          line.setBackgroundColor ( mDimedColor );
        }
        else
        {
          text.setTextColor ( mNormalColor );
          line.setBackgroundColor ( mNormalColor );
        }
      }

      @Override
      protected void customizeView ( View view )
      {
        // Every item is 5.4dp wide, which sets the spacing of the ticks.
        view.getLayoutParams().width = Math.round ( MathUtils.convertDpToPixel ( 5.4f,  TwoRulesView.this.getContext()));
        
        view.requestLayout();
      }
    };
    // The upper wheel's valid range starts at the initial upper value and ends at the maximum.
    mUpperAdapter.setFirstValidValue ( initUpperValue );
    mUpperAdapter.setLastValidValue ( mMaxValue );
    mUpperRule.setViewAdapter ( mUpperAdapter );
    
    // init lower
    ((MarginLayoutParams)mLowerRule.getLayoutParams()).topMargin = Math.round ( MathUtils.convertDpToPixel ( 18, getContext() ) );
    
    // The listeners pass an index from one wheel straight to the other adapter, which relies on
    // both adapters sharing these bounds and this step.
    mLowerAdapter = new FloatRuleAdapter ( getContext(), Math.round ( mMinValue - mVisibleItemsAfterEdge ), Math.round ( mMaxValue + mVisibleItemsAfterEdge ), originTickDp, bigTickDp, bigTickDp, step, 10, 10, true )
    {
      @Override
      protected void customizeItem ( TextView text, View line, int position )
      {
        if ( position > mLastValidItem || position < mFirstValidItem )
        {
          text.setTextColor ( mDimedColor );
          line.setBackgroundColor ( mDimedColor );
        }
        else
        {
          text.setTextColor ( mNormalColor );
          line.setBackgroundColor ( mNormalColor );
        }
      }

      @Override
      protected void customizeView ( View view )
      {
        view.getLayoutParams().width = Math.round ( MathUtils.convertDpToPixel ( 5.4f, TwoRulesView.this.getContext() ) );
        
        view.requestLayout();
      }
    };
    
    // The lower wheel's valid range runs from the minimum to the initial lower value.
    mLowerAdapter.setFirstValidValue ( mMinValue );
    mLowerAdapter.setLastValidValue ( initLowerValue );
    mLowerRule.setViewAdapter ( mLowerAdapter );
    
    // listeners
    mUpperRule.addChangingListener ( new OnWheelChangedListener()
    {
      // Clamps the upper index into its own valid range. The result then becomes the lower wheel's
      // highest selectable index, so the lower value can never pass the upper one.
      @Override
      public void onChanged ( AbstractWheel wheel, int oldValue, int newValue )
      {
        // update last valid of lower rule by current upper rule value
        
        if ( newValue < mUpperAdapter.getFirstValidItem() )
        {
          newValue = mUpperAdapter.getFirstValidItem();
        }
        
        if ( newValue > mUpperAdapter.getLastValidItem() )
        {
          newValue = mUpperAdapter.getLastValidItem();
        }
		mLowerAdapter.setLastValidItem ( newValue );
        mLowerAdapter.invalidate();
		
		// The input views are optional, and prepare may be given null.
		if(mUpperIvv != null)
		{
			mUpperIvv.updateValueObjectFromText ( mUpperAdapter.getTextValue ( newValue ) );
		}
      }
    } );
    
    mLowerRule.addChangingListener ( new OnWheelChangedListener()
    {
      // The mirror of the upper listener: the clamped lower index becomes the upper wheel's lowest
      // selectable index.
      @Override
      public void onChanged ( AbstractWheel wheel, int oldValue, int newValue )
      {
        // update first valid of upper rule by current lower rule value
        
        if ( newValue < mLowerAdapter.getFirstValidItem() )
        {
          newValue = mLowerAdapter.getFirstValidItem();
        }
        
        if ( newValue > mLowerAdapter.getLastValidItem() )
        {
          newValue = mLowerAdapter.getLastValidItem();
        }
        
        mUpperAdapter.setFirstValidItem ( newValue );
        mUpperAdapter.invalidate();
		
		if(mLowerIvv != null)
		{
			mLowerIvv.updateValueObjectFromText ( mLowerAdapter.getTextValue ( newValue ) );
		}
      }
    } );
    
    // set initial value to rules
    setCurrentValues ( initUpperValue, initLowerValue );
  }
  
  /**
   * The first argument positions the lower wheel and the second the upper wheel, each turned into
   * an index by its own adapter. Moving a wheel fires its change listener, which updates the other
   * wheel's limits.
   */
  public void setCurrentValues(float lowerValue, float upperValue)
  {
    mUpperRule.setCurrentItem ( mUpperAdapter.convertValueToIndex ( upperValue ) );
    mLowerRule.setCurrentItem ( mLowerAdapter.convertValueToIndex ( lowerValue ) );
  }
}
