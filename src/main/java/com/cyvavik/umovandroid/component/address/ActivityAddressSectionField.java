/*
 * onCreateBusiness binds the form and gives the street box an autocomplete adapter seeded with the
 * remembered city, state and country. It wires the two buttons and, on a fresh start only, fills
 * the form by mode. Loading from geocoordinates and confirming are both handed to actions that
 * share the suggestion adapter. Confirming also passes on the trimmed text of every box and the
 * raw settings JSON. fillFieldsFromUMovAddress is public and fills the form from any UMovAddress.
 */
package com.cyvavik.umovandroid.component.address;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;
import com.google.gson.Gson;

/**
 * Address screen of an address field (TTAddress). The field opens it in one of three modes
 * (extra "MODE"): 0 to edit the address it sends (extra "UMOVADDRESS_RECEIVED_BY_ADDRESS_FIELD"),
 * or to start from the remembered city, state and country; 1 to start from the address at the
 * device's geocoordinates; 2 to start empty. The field's additional settings (extra
 * "UMOVADDRESS_ADDITIONAL_SETTINGS") say which parts are mandatory. Confirming returns the
 * address to the field (ActionConfirmAddress).
 */
public class ActivityAddressSectionField extends TTActionBarActivity {

    private AutoCompleteTextView street;
    private EditText number;
    private EditText complement;
    private EditText neighborhood;
    private EditText zipcode;
    private EditText city;
    private EditText state;
    private EditText country;
    private EditText geocoordinate;
    private SuggestedAddressAdapter suggestedAddressAdapter;
    /**
     * Kept as raw JSON and only passed on to ActionConfirmAddress, never parsed here.
     */
    private String additionalSettings;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_address_section_field);
        setActionBarBackButton(getString(R.string.TTAddress_edit_adress), new ActionBack(this));

        street = (AutoCompleteTextView) findViewById(R.id.activity_address_section_field_street);
        number = (EditText) findViewById(R.id.activity_address_section_field_number);
        complement = (EditText) findViewById(R.id.activity_address_section_field_complement);
        neighborhood = (EditText) findViewById(R.id.activity_address_section_field_neighborhood);
        zipcode = (EditText) findViewById(R.id.activity_address_section_field_zipcode);
        city = (EditText) findViewById(R.id.activity_address_section_field_city);
        state = (EditText) findViewById(R.id.activity_address_section_field_state);
        country = (EditText) findViewById(R.id.activity_address_section_field_country);
        geocoordinate = (EditText) findViewById(R.id.activity_address_section_field_geocoordinate);

        AppRuntime appRuntime = new AppRuntime(this);
        suggestedAddressAdapter = new SuggestedAddressAdapter(this);
        // The adapter receives the same remembered region that mode 0 uses to prefill the form.
        suggestedAddressAdapter.setCityContext(appRuntime.getAddressSectionFieldCityContext());
        suggestedAddressAdapter.setStateContext(appRuntime.getAddressSectionFieldStateContext());
        suggestedAddressAdapter.setCountryContext(appRuntime.getAddressSectionFieldCountryContext());
        street.setAdapter(suggestedAddressAdapter);

        additionalSettings = getIntent().getStringExtra("UMOVADDRESS_ADDITIONAL_SETTINGS");

        findViewById(R.id.activity_address_section_field_load_from_geocoordinates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAddressFromGeocoordinates();
            }
        });
        findViewById(R.id.activity_address_section_field_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAddress();
            }
        });

        // On recreation Android restores the typed text, so loading again would overwrite the
        // agent's edits.
        if (savedInstanceState == null) {
            // A missing extra defaults to mode 2, which leaves the form empty.
            loadByMode(getIntent().getIntExtra("MODE", 2), appRuntime);
        }
    }

    private void loadByMode(int mode, AppRuntime appRuntime) {
        switch (mode) {
            case 0:
                String receivedAddress = getIntent().getStringExtra("UMOVADDRESS_RECEIVED_BY_ADDRESS_FIELD");
                if (!TextUtils.isEmpty(receivedAddress)) {
                    fillFieldsFromUMovAddress(new Gson().fromJson(receivedAddress, UMovAddress.class), false);
                } else {
                    // With no address received, only the remembered region is prefilled;
                    // onlyRegion keeps the other boxes as they are.
                    UMovAddress context = new UMovAddress();
                    context.setCity(appRuntime.getAddressSectionFieldCityContext());
                    context.setState(appRuntime.getAddressSectionFieldStateContext());
                    context.setCountry(appRuntime.getAddressSectionFieldCountryContext());
                    fillFieldsFromUMovAddress(context, true);
                }
                break;
            case 1:
                loadAddressFromGeocoordinates();
                break;
            // Mode 2 and any unknown value leave the form empty.
            default:
                break;
        }
    }

    private void loadAddressFromGeocoordinates() {
        new ActionLoadAddressFromGeocoordinates(this, true, suggestedAddressAdapter).execute();
    }

    private void confirmAddress() {
        new ActionConfirmAddress(this, getText(street), getText(number), getText(complement), getText(neighborhood),
                getText(zipcode), getText(city), getText(state), getText(country), getText(geocoordinate),
                suggestedAddressAdapter, additionalSettings).execute();
    }

    private static String getText(EditText editText) {
        // Text is trimmed, so a box holding only spaces confirms as "".
        return editText.getText().toString().trim();
    }

    private static void setText(EditText editText, String value) {
        // A null part clears the box instead of showing "null".
        editText.setText(value == null ? "" : value);
    }

    /**
     * Fills the form with the address. With onlyRegion only city, state and country are filled,
     * and the other parts are kept as typed.
     */
    public void fillFieldsFromUMovAddress(UMovAddress uMovAddress, boolean onlyRegion) {
        // A null address leaves the form unchanged.
        if (uMovAddress == null) {
            return;
        }
        if (!onlyRegion) {
            // Passing false to setText suppresses filtering, so filling the street does not pop up
            // suggestions.
            street.setText(uMovAddress.getStreet() == null ? "" : uMovAddress.getStreet(), false);
            setText(number, uMovAddress.getStreetNumber());
            setText(complement, uMovAddress.getComplement());
            setText(neighborhood, uMovAddress.getNeighborhood());
            setText(zipcode, uMovAddress.getZipCode());
            setText(geocoordinate, uMovAddress.getGeocoordinate());
        }
        setText(city, uMovAddress.getCity());
        setText(state, uMovAddress.getState());
        setText(country, uMovAddress.getCountry());
    }
}
