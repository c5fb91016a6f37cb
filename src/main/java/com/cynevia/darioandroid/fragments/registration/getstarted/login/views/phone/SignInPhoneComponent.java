/*
 * A horizontal phone-entry widget made of a country-prefix spinner and a validated number field.
 * Its country list is the server-provided region codes, sorted, and kept only where the static
 * table has a flag and prefix for them. The initial choice is the user's stored region, then US,
 * then the first entry. Selections go out through an Rx subject as RegionInfo, while number edits
 * are exposed as an observable of strings. getPhoneWithPrefix joins the selected prefix and the
 * typed number.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.views.phone;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.registration.signup.view.SingUpEditTextWithValidationView;
import com.cynevia.darioandroid.fragments.registration.signup.viewmodel.RegionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class SignInPhoneComponent extends LinearLayout {
    /**
     * Static and shared by every instance, so the setFullText calls in initPrefixSpinner change
     * the same model objects for all components.
     */
    private static final Map<String, LangItemModel> listOfCountriesWithFlagAndPrefix = new HashMap<>();

    static {

        listOfCountriesWithFlagAndPrefix.put("US", new LangItemModel("US", R.drawable.flag_us, "+1 "));
        listOfCountriesWithFlagAndPrefix.put("CA", new LangItemModel("CA", R.drawable.flag_canada, "+1 "));
        listOfCountriesWithFlagAndPrefix.put("AU", new LangItemModel("AU", R.drawable.flag_australia, "+61 "));
        listOfCountriesWithFlagAndPrefix.put("GB", new LangItemModel("GB", R.drawable.flag_uk, "+44 "));
        listOfCountriesWithFlagAndPrefix.put("DE", new LangItemModel("DE", R.drawable.flag_ger, "+49 "));
        listOfCountriesWithFlagAndPrefix.put("NL", new LangItemModel("NL", R.drawable.flag_netherlands, "+31 "));
        listOfCountriesWithFlagAndPrefix.put("IT", new LangItemModel("IT", R.drawable.flag_italy, "+39 "));
        listOfCountriesWithFlagAndPrefix.put("IL", new LangItemModel("IL", R.drawable.flag_israel, "+972 "));
        listOfCountriesWithFlagAndPrefix.put("NZ", new LangItemModel("NZ", R.drawable.flag_new_zealand, "+64 "));
        listOfCountriesWithFlagAndPrefix.put("FR", new LangItemModel("FR", R.drawable.flag_france, "+33 "));
        listOfCountriesWithFlagAndPrefix.put("ES", new LangItemModel("ES", R.drawable.flag_spain, "+34 "));
        listOfCountriesWithFlagAndPrefix.put("PA", new LangItemModel("PA", R.drawable.flag_panama, "+507 "));
        listOfCountriesWithFlagAndPrefix.put("CR", new LangItemModel("CR", R.drawable.flag_costa_rica, "+506 "));
        listOfCountriesWithFlagAndPrefix.put("AT", new LangItemModel("AT", R.drawable.flag_at, "+43 "));
        listOfCountriesWithFlagAndPrefix.put("IE", new LangItemModel("IE", R.drawable.flag_ie, "+353 "));

    }

    private SingUpEditTextWithValidationView phoneNumberView;
    private SpinnerLangAdapter adapter;
    private List<LangItemModel> items = new ArrayList<>();
    private LangItemModel selectedItem;
    /**
     * A PublishSubject only delivers to current subscribers, so any selection made before
     * notifyMeOnRegionChange is subscribed is not replayed.
     */
    PublishSubject<RegionInfo> notifyOnRegionChange = PublishSubject.create();

    /**
     * This constructor does not inflate the layout or build the spinner, so phoneNumberView and
     * selectedItem stay null.
     */
    public SignInPhoneComponent(@NonNull Context context) {
        super(context);
    }

    public SignInPhoneComponent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        inflate(context, R.layout.get_started_login_settings_phone_item_layout_new, this);
        phoneNumberView = (SingUpEditTextWithValidationView) findViewById(R.id.phone_number_login_screen);
        initPrefixSpinner();

    }

    private void initPrefixSpinner() {
        // The display names come from regionList and are keyed by the same region codes.
        List<String> serverSupportedCountries = Dario.getRes().getStringArray("SignUpAvailablePhoneRegions");
        Map<String, Object> countyNames = Dario.getRes().getOptions("regionList");

        int index = 0;
        int selectedIndex = -1;
        int usaIndex = -1;
        // Sorts in natural string order, so the spinner lists countries alphabetically by code.
        Collections.sort(serverSupportedCountries);
        String myCountry = Dario.getInstance().getPreferences().getUserRegion();
        for (String country : serverSupportedCountries) {
            LangItemModel langItemModel = listOfCountriesWithFlagAndPrefix.get(country);

            // Codes without a flag/prefix entry are skipped and do not advance index, which keeps
            // index equal to the adapter position.
            if (langItemModel == null) continue;
            String fullTextLang = (String) countyNames.get(country);


            items.add(langItemModel);

            // A missing or empty name falls back to the code itself, for example "AT".
            if (TextUtils.isEmpty(fullTextLang)) {
                fullTextLang = langItemModel.getKeyText();
            }
            langItemModel.setFullText(fullTextLang);

            // Example: with sorted codes ["AU","GB","US"] and stored region "GB", selectedIndex
            // becomes 1. With stored region "FR", no match is found, usaIndex is 2, and that is
            // used. If neither is present, -1 is clamped to 0 below.
            if (selectedIndex == -1) {

                if (country.equalsIgnoreCase(myCountry)) {
                    selectedIndex = index;

                } else if ("US".equalsIgnoreCase(country)) {
                    usaIndex = index;
                }
            }

            index++;

        }

        if (selectedIndex == -1) {
            selectedIndex = usaIndex;
        }


        Spinner langSpinner = (Spinner) findViewById(R.id.country_phone_prefix_spinner);
        adapter = new SpinnerLangAdapter(getContext(), R.layout.spinner_lang_layout, R.id.txt, items);
        langSpinner.setAdapter(adapter);
        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Updates the current country, emits its RegionInfo, and moves the adapter's check
                // mark to this row.
                selectedItem = items.get(position);
                notifyOnRegionChange.onNext(getRegionInfo());
                adapter.setSelectedPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        langSpinner.setSelection(Math.max(selectedIndex, 0));
        // Read directly after setSelection so that getRegionInfo has a value without waiting for
        // the listener.
        selectedItem = (LangItemModel) langSpinner.getSelectedItem();
    }

    @NonNull
    public RegionInfo getRegionInfo() {
        // Requires selectedItem to be set; it is assigned at the end of initPrefixSpinner.
        return new RegionInfo(selectedItem.getKeyText(), selectedItem.getPhonePrefix());
    }

    public Observable<String> notifyMeOnPhoneChange() {
        return phoneNumberView.notifyMeOnTextChange().
                map(new Func1<CharSequence, String>() {
                    @Override
                    public String call(CharSequence charSequence) {
                        return charSequence.toString();
                    }
                });
    }

    public String getPhoneWithPrefix() {
        RegionInfo regionInfo = getRegionInfo();
        String phone = phoneNumberView.getText();
        // Example: prefix "+44 " and number "7700900" give "+44 7700900". An empty number gives ""
        // rather than the bare prefix.
        return TextUtils.isEmpty(phone) ?
                "" : regionInfo.getPhonePrefix() + phone;

    }

    /**
     * Shows the PNInvalidPhoneDetailsMessage text on error, and clears it by passing null.
     */
    public void setError(boolean isError) {
        phoneNumberView.setErrorEnabled(isError);
        if (isError) {
            phoneNumberView.setError(Dario.getRes().getString("PNInvalidPhoneDetailsMessage"));
        } else {
            phoneNumberView.setError(null);
        }
    }

    public void setPhone(String phone) {
        phoneNumberView.setText(phone);
    }

    public void setHint(String hint) {
        phoneNumberView.setHint(hint);
    }

    public Observable<RegionInfo> notifyMeOnRegionChange() {
        return notifyOnRegionChange.asObservable();

    }
}
