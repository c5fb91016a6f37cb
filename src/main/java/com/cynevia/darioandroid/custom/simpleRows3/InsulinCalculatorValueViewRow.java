/*
 * A ValueViewRow for an insulin calculator entry that switches between an add prompt and the value
 * display, depending on whether the ValueObject has a user-units value. It builds a separate minus
 * image view, outside its own layout, that another view can host. Clicking the minus clears the
 * value's system-units amount and re-applies it through setValue. It then calls the clear() hook,
 * notifies the listener and closes the connected slide view. When a LeftSlidableItemView is
 * connected, setValue allows sliding only while a value is present.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.LeftSlidableItemView;
import com.cynevia.darioandroid.utils.MathUtils;

public class InsulinCalculatorValueViewRow extends ValueViewRow
{
    private FontTextView mValueDescription;
    private FontTextView mAdd;
    private ImageView mMinus;
    private ImageView mRightImage;
    private AfterMinusClickListener mAfterMinusClickListener;

    /**
     * Null until connect() is called, and every use checks for null, so the row works without a
     * slide view.
     */
    LeftSlidableItemView mLeftSlidableItemView;

    public InsulinCalculatorValueViewRow(Context context)
    {
        this(context, null);
    }

    public InsulinCalculatorValueViewRow(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public InsulinCalculatorValueViewRow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // init() reads mRootLayout, which must already be set by the time super returns.
        init();
    }

    private void init(){
        mRightImage = (ImageView)mRootLayout.findViewById(R.id.right_image);
        mValueDescription = (FontTextView)mRootLayout.findViewById(R.id.value_description);
        mAdd = (FontTextView) mRootLayout.findViewById(R.id.add);

        createMinusView();
    }

    private void createMinusView(){
        // Inflated with a null parent, so the layout's own size attributes are not applied; the
        // explicit width and height come from dimension resources.
        mMinus = (ImageView) inflate(getContext(), R.layout.insulin_calculator_delete_button, null);
        mMinus.setLayoutParams(new ViewGroup.LayoutParams
                (getResources().getDimensionPixelSize(R.dimen.insulin_calculator_delete_button_width),
                        getResources().getDimensionPixelSize(R.dimen.insulin_calculator_delete_button_height)));
        mMinus.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing goes through the same ValueObject and setValue, so the visibility
                // switch, the slide permission and the parent's display all update together. The
                // listener and closing the slide follow.
                ValueObject vo = getValueObject();
                vo.setValueInSystemUnits(null);
                setValue(vo);
                clear();
                if(mAfterMinusClickListener!=null)
                    mAfterMinusClickListener.afterMinusClick();
                if(mLeftSlidableItemView !=null)
                    mLeftSlidableItemView.closeSlide();
            }
        });
    }

    @Override
    public void setValue(ValueObject value)
    {
        // A null object or a null user-units value counts as empty: the add prompt shows, the
        // value hides and sliding is blocked. mValueDescription is null-checked, so a layout
        // without value_description still works.
        if(value==null || value.getValueInUserUnits()==null){
            mAdd.setVisibility(VISIBLE);
            if(mValueDescription!=null)
                mValueDescription.setVisibility(GONE);
            mValueView.setVisibility(GONE);
            if(mLeftSlidableItemView !=null)
                mLeftSlidableItemView.setAllowSlide(false);
        }
        else{
            mAdd.setVisibility(GONE);
            if(mValueDescription!=null)
                mValueDescription.setVisibility(VISIBLE);
            mValueView.setVisibility(VISIBLE);
            if(mLeftSlidableItemView !=null)
                mLeftSlidableItemView.setAllowSlide(true);
        }
        // The parent's setValue runs last, after the visibilities have been set.
        super.setValue(value);
    }

    /**
     * Empty hook called after a minus click, so a subclass can reset its own extra state.
     */
    protected void clear(){

    }

    public void setAddText(String text){
        mAdd.setText(text);
    }

    @Override
    protected int getLayout(){
        return R.layout.insulin_calculator_value_row_item_layout3version;
    }

    public void connect(LeftSlidableItemView leftSlidableItemView)
    {
        mLeftSlidableItemView = leftSlidableItemView;
    }

    public View getMinus()
    {
        return mMinus;
    }
    public interface AfterMinusClickListener{
        void afterMinusClick();
    }

    public void setAfterMinusClickListener(AfterMinusClickListener afterMinusClickListener)
    {
        this.mAfterMinusClickListener = afterMinusClickListener;
    }

    /**
     * Hides the image and sets the info title's left margin to 12 dp, rounded to whole pixels.
     */
    public void hideImage()
    {
        mImage.setVisibility(GONE);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mInfo.getLayoutParams();
        lp.leftMargin = Math.round(MathUtils.convertDpToPixel(12, getContext()));
    }
}
