/*
 * A TextRowWithDropDown that supplies a PersonalProfileTextValueRow through the getTextValueRow
 * hook. It returns false from needToHideImage. Both constructors pass straight through to the
 * parent.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.util.AttributeSet;

public class PersonalProfileTextRowWithDropDown extends TextRowWithDropDown
{
    public PersonalProfileTextRowWithDropDown(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PersonalProfileTextRowWithDropDown(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected TextValueRow getTextValueRow(Context context){
        return new PersonalProfileTextValueRow(context);
    }

    @Override
    protected boolean needToHideImage()
    {
        return false;
    }
}
