/*
 * A login settings row for a phone number, with a country spinner that sets the dial prefix of the
 * value field. Everything depends on the IsPhoneEnabledForSignup resource string: if it is not
 * "1", the spinner is never set up, getValueText returns "" and getRegion returns "". When the
 * flag is on, choosing a country stores the chosen model and pushes its prefix into the edit
 * field.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.views.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.views.LoginSettingsItemView;

import java.util.ArrayList;
import java.util.List;

public class LoginSettingsPhoneItemView extends LoginSettingsItemView  {
    private Spinner langSpinner;
    private List<LangItemModel> items;
    private LangItemModel selectedItem;

    public LoginSettingsPhoneItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // When the flag is off, langSpinner, items and selectedItem all stay null.
        if(!("1".equals(Dario.getInstance().getDarioResources().getString("IsPhoneEnabledForSignup")))){
            return;
        }

        initLanguageSpinner();
    }

    private void initLanguageSpinner() {
        langSpinner = (Spinner) findViewById(R.id.get_started_login_settings_lang_spinner);
        items = new ArrayList<>();
        // List order is the spinner order, because onItemSelected indexes this list by position.
        // Prefixes include a trailing space, so "+44 " is four characters long.
        items.add(new LangItemModel("US", R.drawable.flag_us, "+1 "));
        items.add(new LangItemModel("CA", R.drawable.flag_canada, "+1 "));
        items.add(new LangItemModel("AU", R.drawable.flag_australia, "+61 "));
        items.add(new LangItemModel("GB", R.drawable.flag_uk, "+44 "));
        items.add(new LangItemModel("DE", R.drawable.flag_ger, "+49 "));
        items.add(new LangItemModel("NL", R.drawable.flag_netherlands, "+31 "));
        items.add(new LangItemModel("IT", R.drawable.flag_italy, "+39 "));
        items.add(new LangItemModel("IL", R.drawable.flag_israel, "+972 "));
        items.add(new LangItemModel("NZ", R.drawable.flag_new_zealand, "+64 "));
        items.add(new LangItemModel("FR", R.drawable.flag_france, "+33 "));
        items.add(new LangItemModel("ES", R.drawable.flag_spain, "+34 "));
        items.add(new LangItemModel("PA", R.drawable.flag_panama, "+507 "));
        items.add(new LangItemModel("CR", R.drawable.flag_costa_rica, "+506 "));

        SpinnerLangAdapter adapter = new SpinnerLangAdapter(getContext(), R.layout.spinner_lang_layout, R.id.txt, items);
        langSpinner.setAdapter(adapter);

        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Kept so that getRegion can report the chosen country code.
                selectedItem = items.get(position);
                String phonePrefix = selectedItem.getPhonePrefix();
                ((LoginPhoneEditTextView)mEditValueView).setPrefix(phonePrefix);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * With the flag on and no selection yet, this falls back to the region stored in preferences.
     * Once a country is selected, it returns that country's key, for example "GB".
     */
    public String getRegion() {
        if (!("1".equals(Dario.getInstance().getDarioResources().getString("IsPhoneEnabledForSignup")))) {
            return "";
        }
        return selectedItem != null ? selectedItem.getKeyText() : Dario.getInstance().getPreferences().getUserRegion();
    }

    @Override
    public String getValueText() {
        // Hides any typed value when phone signup is off, so callers get "" instead of field
        // contents.
        if (!("1".equals(Dario.getInstance().getDarioResources().getString("IsPhoneEnabledForSignup")))) {
            return "";
        }

        return super.getValueText();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.get_started_login_settings_phone_item_layout;
    }
}
