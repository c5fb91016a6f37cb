package com.cynevia.darioandroid.fragments.registration.signup.viewmodel;

import android.arch.lifecycle.MutableLiveData;

/**
 * A MutableLiveData of {@link DataType} that also has a flag that indicates weather the data is valid or not!
 */
public class ValidatedMutableLiveData<DataType> extends MutableLiveData<DataType>
{
    /**
     * Separate LiveData: changing the flag does not notify observers of the value. It starts true.
     */
    private MutableLiveData<Boolean> isValid = new MutableLiveData<>();

    public ValidatedMutableLiveData()
    {
        isValid().setValue(true);
    }

    public MutableLiveData<Boolean> isValid()
    {
        return isValid;
    }

    public void setValid(boolean valid)
    {
        isValid.setValue(valid);
    }
}
