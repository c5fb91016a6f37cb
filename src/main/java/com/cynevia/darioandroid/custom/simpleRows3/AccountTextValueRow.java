/*
 * A RelativeLayout row that inflates a layout chosen by getLayout() into itself and offers setters
 * for a value text, an info title, an arrow image and a separator. It records whether a meaningful
 * value has been set, and setEnabled uses that to replace an empty value with a placeholder
 * string. Subclasses change the layout only through getLayout(). The layout they return must
 * contain the value, info_title and arrow ids, and separator if the separator methods are used.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.MathUtils;

public class AccountTextValueRow extends RelativeLayout
{
	protected RelativeLayout mRootLayout;
	private TextView mValue;
	private TextView mInfo;
    private ImageView mArrow;
    /**
     * Field initialisers run after super(...) and before init(), so both colors are resolved
     * before setEnabled can use them.
     */
    private int mTextColorEnabled= getResources().getColor(R.color.dario_t3);
    private int mTextColorDisabled = getResources().getColor(R.color.dario_t6);
    /**
     * Set to true by init() and cleared only by setValue when it gets a real value.
     */
    private boolean mIsEmpty;

    public AccountTextValueRow(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AccountTextValueRow(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		LayoutInflater infalter = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns the root passed in, so mRootLayout refers to
		// this row itself, not the inflated child.
		mRootLayout = (RelativeLayout) infalter.inflate(getLayout(),
				this, true);
		mValue = (TextView) findViewById(R.id.value);
		mInfo = (TextView) findViewById(R.id.info_title);
		mArrow = (ImageView) findViewById(R.id.arrow);
        mIsEmpty = true;
	}

	public void setValue(String value)
	{
		mValue.setText(value);
        // "-" and "select" count as placeholders and leave the row empty. For example,
        // setValue("72") marks the row filled, so a later setEnabled keeps "72".
        if(value!=null && !value.equals("-") && !value.equals("select"))
          mIsEmpty = false;
	}

    public String getValue()
    {
        return mValue.getText().toString();
    }

	public void setInfo(String info)
	{
		mInfo.setText(info);
	}

    public void setImageVisibility(int visibility)
    {
        mArrow.setVisibility(visibility);
    }

    public void setImageResource(int ResId)
    {
        mArrow.setImageResource(ResId);
    }

    /**
     * While the row is still empty, this overwrites the value text with the
     * personal_profile_empty_row string. After that, getValue returns that string.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        mValue.setTextColor(enabled?mTextColorEnabled:mTextColorDisabled);
        if(mIsEmpty)
            mValue.setText(getResources().getString(R.string.personal_profile_empty_row));
    }

    /**
     * The argument is applied directly as a left margin in pixels. The cast requires the value
     * view's parent to supply margin layout params.
     */
    public void setValueLeftMargin(int percentage){
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mValue.getLayoutParams();
        lp.leftMargin = percentage;
        mValue.setLayoutParams(lp);
    }

    public void setValueLeftMarginInDp(int dp){

        // Math.round turns the float pixel result into the nearest whole pixel before it is
        // applied as the margin.
        setValueLeftMargin(Math.round(MathUtils.convertDpToPixel(dp, getContext())));
    }

    public void hideSeparator(){
        // The separator is looked up on each call, and this throws NullPointerException if the
        // layout has no separator id.
        findViewById(R.id.separator).setVisibility(View.GONE);
    }

    public void showSeparator(){
        findViewById(R.id.separator).setVisibility(View.VISIBLE);
    }

    /**
     * Called from the constructor through init(), so an override runs before the subclass's own
     * field initialisers and constructor body.
     */
    protected int getLayout()
    {
        return R.layout.text_value_row_account_item_layout3;
    }
}
