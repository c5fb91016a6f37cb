/*
 * A ValueObjectRowWithDropDown that builds a PersonalProfileValueViewRow as its value row through
 * getValueViewRow. hideSeparator is redirected to that inner row, so it hides the inner row's
 * separator.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.util.AttributeSet;

public class PersonalProfileValueObjectRowWithDropDown extends ValueObjectRowWithDropDown
{
    public PersonalProfileValueObjectRowWithDropDown(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PersonalProfileValueObjectRowWithDropDown(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    @Override
    protected ValueViewRow getValueViewRow(Context context){
        return new PersonalProfileValueViewRow(context);
    }

    @Override
    public void hideSeparator(){
        // mValueViewRow must already be set, or this throws NullPointerException.
        mValueViewRow.hideSeparator();
    }
}
