/*
 * A TextValueRow that only swaps in its own layout resource through getLayout(). Its three
 * constructors forward unchanged to the parent, and the one-argument form lets
 * PersonalProfileTextRowWithDropDown create it from code.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevia.darioandroid.R;

public class PersonalProfileTextValueRow extends TextValueRow
{
    public PersonalProfileTextValueRow(Context context)
    {
        super(context);
    }

    public PersonalProfileTextValueRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PersonalProfileTextValueRow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    protected int getLayout()
    {
        return R.layout.personal_proflie_text_item_layout3;
    }
}
