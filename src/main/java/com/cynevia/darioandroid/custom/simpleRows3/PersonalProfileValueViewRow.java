/*
 * A ValueViewRow that supplies its own layout resource through getLayout(). The one- and
 * two-argument constructors chain down to the three-argument one, passing a null AttributeSet and
 * default style 0.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevia.darioandroid.R;

public class PersonalProfileValueViewRow extends ValueViewRow
{
    public PersonalProfileValueViewRow(Context context)
    {
        this(context, null);
    }

    public PersonalProfileValueViewRow(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PersonalProfileValueViewRow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayout(){
        return R.layout.personal_profile_item_layout3version;
    }
}
