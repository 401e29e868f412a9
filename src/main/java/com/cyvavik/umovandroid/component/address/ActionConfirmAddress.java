/*
 * Checks a typed address against mandatory-field rules, builds a UMovAddress from it, can replace
 * its coordinates with a geocoder match, and returns it to the calling activity. doAction does the
 * checks and the lookup, and on failure it puts a message on the result. It sets the success flag
 * only through storeAddressContextPreferences, which also saves city, state and country as context
 * in AppRuntime and the suggestion adapter. onActionFinishAfterRunOnBackgroundThread then reads
 * that flag, and only if it is set does it send the address back and finish the activity.
 */
package com.cyvavik.umovandroid.component.address;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.Log;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.additionalsettings.AdditionalSettingsAddressField;
import com.cyvavik.umovandroid.component.additionalsettings.AdditionalSettingsFactory;
import com.cyvavik.umovandroid.util.AppRuntime;

import java.util.List;

public class ActionConfirmAddress extends LinkedAction {


    private UMovAddress uMovAddress;
    private String street;
    private String number;
    private String complement;
    private String neighborhood;
    private String zipcode;
    private String city;
    private String state;
    private String country;
    private String geocoordinate;
    private AdditionalSettingsAddressField additionalSettingsAddressField;
    /**
     * Set only by storeAddressContextPreferences, after validation and any geocoding have passed,
     * and read afterwards to decide whether the address is returned.
     */
    private boolean success;
    private Geocoder geocoder;
    private SuggestedAddressAdapter suggestedAddressAdapter;
    private AppRuntime appRuntime;

    /**
     * Keeps the raw field values as given and leaves validation to doAction. The factory turns the
     * additionalSettings string into the per-field mandatory flags and the geocode-on-save switch,
     * and the cast expects an AdditionalSettingsAddressField back for that class.
     */
    public ActionConfirmAddress(Activity activity, String street, String number, String complement, String neighborhood, String zipcode, String city, String state, String country, String geocoordinate, SuggestedAddressAdapter suggestedAddressAdapter, String additionalSettings) {
        super(activity, true);
        appRuntime = new AppRuntime(getActivity());

        this.street = street;
        this.number = number;
        this.complement = complement;
        this.neighborhood = neighborhood;
        this.zipcode = zipcode;
        this.city = city;
        this.state = state;
        this.country = country;
        this.geocoordinate = geocoordinate;
        this.suggestedAddressAdapter = suggestedAddressAdapter;
        this.geocoder = new Geocoder(getActivity());

        additionalSettingsAddressField = (AdditionalSettingsAddressField) AdditionalSettingsFactory.INSTANCE.createAdditionalSettings(AdditionalSettingsAddressField.class, additionalSettings);
    }

    /**
     * Copies the held field values into a new UMovAddress, replacing any earlier one, so geocoding
     * can overwrite its geocoordinate without changing the geocoordinate field.
     */
    private void createUmovAddress() {
        uMovAddress = new UMovAddress();

        uMovAddress.setStreet(street);
        uMovAddress.setStreetNumber(number);
        uMovAddress.setComplement(complement);
        uMovAddress.setNeighborhood(neighborhood);
        uMovAddress.setZipCode(zipcode);
        uMovAddress.setCity(city);
        uMovAddress.setState(state);
        uMovAddress.setCountry(country);
        uMovAddress.setGeocoordinate(geocoordinate);
    }

    /**
     * The catch covers only the context writes, and success is set after it, so a failed context
     * update is just logged and the address is still returned.
     */
    private void storeAddressContextPreferences(UMovAddress uMovAddress) {
        try {

            appRuntime.setAddressSectionFieldCityContext(uMovAddress.getCity());
            appRuntime.setAddressSectionFieldStateContext(uMovAddress.getState());
            appRuntime.setAddressSectionFieldCountryContext(uMovAddress.getCountry());

            suggestedAddressAdapter.setCityContext(uMovAddress.getCity());
            suggestedAddressAdapter.setStateContext(uMovAddress.getState());
            suggestedAddressAdapter.setCountryContext(uMovAddress.getCountry());

        } catch (Exception e) {
            Log.i("uMov", e.toString());
        }

        success = true;
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void doAction() {

        // Fields are checked in form order, and the first empty field that the settings mark
        // mandatory stops the action with the same message. TextUtils.isEmpty treats both null and
        // "" as empty, an empty optional field passes, and success stays false on these returns.
        if (TextUtils.isEmpty(street) && additionalSettingsAddressField.isMandatoryStreet()) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));
            return;
        } else if (TextUtils.isEmpty(number) && additionalSettingsAddressField.isMandatoryNumber()) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));
            return;
        } else if (TextUtils.isEmpty(complement) && additionalSettingsAddressField.isMandatoryComplement()) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));
            return;
        } else if (TextUtils.isEmpty(neighborhood) && additionalSettingsAddressField.isMandatoryNeighborhood()) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));
            return;
        } else if (TextUtils.isEmpty(zipcode) && additionalSettingsAddressField.isMandatoryZipcode()) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));
            return;
        } else if (TextUtils.isEmpty(city) && additionalSettingsAddressField.isMandatoryCity()) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));
            return;
        } else if (TextUtils.isEmpty(state) && additionalSettingsAddressField.isMandatoryState()) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));
            return;
        } else if (TextUtils.isEmpty(country) && additionalSettingsAddressField.isMandatoryCountry()) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));
            return;
        } else if (TextUtils.isEmpty(geocoordinate) && additionalSettingsAddressField.isMandatoryGeocoordinate()) {
            getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryFieldsNotFilled));
            return;
        }

        createUmovAddress();

        // When this setting is on, the typed geocoordinate is replaced by the geocoder's match for
        // the address text.
        if (additionalSettingsAddressField.isGetAndValidateGecoordinatesOnSave()) {

            String address = uMovAddress.toString();

            try {
                // Asks for at most one result; an empty list makes get(0) throw, which lands in
                // the catch and shows the geocoordinate message.
                List<Address> addresses = geocoder.getFromLocationName(address, 1);

                Address addressObject = addresses.get(0);

                double latitude = addressObject.getLatitude();
                double longitude = addressObject.getLongitude();

                // A match with either coordinate exactly 0 is rejected: latitude 12.5 with
                // longitude 0.0 fails, while -30.1 and -51.2 are stored as "-30.1,-51.2".
                if (latitude != 0d && longitude != 0d) {
                    uMovAddress.setGeocoordinate(addressObject.getLatitude()+","+addressObject.getLongitude());

                    storeAddressContextPreferences(uMovAddress);
                } else {
                    getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryGeocoordinatesOnAddressField));
                }
            } catch (Exception e) {
                getResult().setMessage(getActivity().getResources().getString(R.string.mandatoryGeocoordinatesOnAddressField));
            }
        } else {
            storeAddressContextPreferences(uMovAddress);
        }

    }

    @Override
    public void undoAction() {

    }

    /**
     * Runs after doAction. Only when success was set does it return the address under the
     * UMOVADDRESS_TO_SEND_FOR_ADDRESS_FIELD extra with RESULT_OK and close the activity; otherwise
     * the activity stays open and the result keeps whatever message doAction set.
     */
    @Override
    public void onActionFinishAfterRunOnBackgroundThread() {

        if (success) {

            Intent resultIntent = new Intent();
            resultIntent.putExtra("UMOVADDRESS_TO_SEND_FOR_ADDRESS_FIELD", uMovAddress);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            getActivity().finish();

        }
    }
}
