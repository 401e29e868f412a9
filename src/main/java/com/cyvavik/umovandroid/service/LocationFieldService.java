package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.LocationFieldDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.LocationField;
import com.cyvavik.umovandroid.model.LocationFieldValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields of the locations (LOCATIONFIELD: id, label, mandatory), with their values on each
 * location (LOCATIONFIELDVALUE). The field ids follow the attributes of a location: 1 alternative
 * id, 2 description, 3 corporate name, 4 street type, 5 street, 6 number, 7 complement, 8 zip
 * code, 9 to 11 cellphone (DDI, DDD, number), 12 to 14 phone, 15 e-mail, 16 neighborhood,
 * 17 city, 18 state, 19 country, 20 observation, 21 to 25 numbers, 26 to 35 custom fields,
 * 36 to 40 dates, 41 to 45 values, and then the pairs of id and description: 46 level 6,
 * 47 location type, 48 classification, 49 dimension 3, 50 level A, 51 level X.
 */
public class LocationFieldService extends CrudService<LocationField> {

	public LocationFieldService(Context context) {
		super(new LocationFieldDAO(context));
	}

	/**
	 * Writes the values the agent gave the fields to the location's attributes.
	 */
	public void populateLocationValuesWithFieldsValues(List<LocationField> locationFields, Location location) {
		// Values are written as strings, numbers and dates included; a null value is passed to the
		// setter as it is.
		for (LocationField locationField : locationFields) {
			String value = locationField.getValue();
			String valueDescription = locationField.getValueDescription();
			// Field ids outside 1 to 51 are ignored.
			switch (locationField.getFieldId()) {
				case 1: location.setAlternativeId(value); break;
				case 2: location.setDescription(value); break;
				case 3: location.setCorporateName(value); break;
				case 4: location.setStreetType(value); break;
				case 5: location.setStreet(value); break;
				case 6: location.setStreetNumber(value); break;
				case 7: location.setStreetComplement(value); break;
				case 8: location.setZipCode(value); break;
				case 9: location.setDdiCellphone(value); break;
				case 10: location.setDddCellphone(value); break;
				case 11: location.setNumberCellphone(value); break;
				case 12: location.setDdiPhone(value); break;
				case 13: location.setDddPhone(value); break;
				case 14: location.setNumberPhone(value); break;
				case 15: location.setEmail(value); break;
				case 16: location.setNeighborhood(value); break;
				case 17: location.setCity(value); break;
				case 18: location.setState(value); break;
				case 19: location.setCountry(value); break;
				case 20: location.setObservation(value); break;
				case 21: location.setNumber1(value); break;
				case 22: location.setNumber2(value); break;
				case 23: location.setNumber3(value); break;
				case 24: location.setNumber4(value); break;
				case 25: location.setNumber5(value); break;
				case 26: location.setCustomField1(value); break;
				case 27: location.setCustomField2(value); break;
				case 28: location.setCustomField3(value); break;
				case 29: location.setCustomField4(value); break;
				case 30: location.setCustomField5(value); break;
				case 31: location.setCustomField6(value); break;
				case 32: location.setCustomField7(value); break;
				case 33: location.setCustomField8(value); break;
				case 34: location.setCustomField9(value); break;
				case 35: location.setCustomField10(value); break;
				case 36: location.setDate1(value); break;
				case 37: location.setDate2(value); break;
				case 38: location.setDate3(value); break;
				case 39: location.setDate4(value); break;
				case 40: location.setDate5(value); break;
				case 41: location.setValue1(value); break;
				case 42: location.setValue2(value); break;
				case 43: location.setValue3(value); break;
				case 44: location.setValue4(value); break;
				case 45: location.setValue5(value); break;
				// For ids 46 to 51 the value holds the id and the value description holds the
				// description text.
				case 46: location.setLevel6Id(value); location.setLevel6Description(valueDescription); break;
				case 47: location.setLocationTypeId(value); location.setLocationTypeDescription(valueDescription); break;
				case 48: location.setClassificationId(value); location.setClassificationDescription(valueDescription); break;
				case 49: location.setDimension3Id(value); location.setDimension3Description(valueDescription); break;
				case 50: location.setLevelAId(value); location.setLevelADescription(valueDescription); break;
				case 51: location.setLevelXId(value); location.setLevelXDescription(valueDescription); break;
				default: break;
			}
		}
	}

	/**
	 * The location's fields, each with its value on the location (empty when it has none).
	 */
	public DataResult<LocationField> retrieveLocationFieldsToShow(Location location) {
		LocationFieldValueService locationFieldValueService = new LocationFieldValueService(getContext());
		List<LocationField> locationFields = new ArrayList<LocationField>();

		// Every field is returned whatever the location, with one value query per field.
		for (LocationField locationField : retrieveAll().getQueryResult()) {
			LocationFieldValue valueToFind = new LocationFieldValue();
			// Without a location the id 0 is used, so fields come out empty unless values are
			// stored for location 0.
			valueToFind.setLocationId(location != null ? location.getCentralId() : 0);
			valueToFind.setFieldId(locationField.getFieldId());
			LocationFieldValue locationFieldValue = locationFieldValueService.retrieve(valueToFind).getFirstElementFromQueryResult();

			// A missing value gives empty strings, not null. The retrieved field objects
			// themselves are changed and returned.
			locationField.setValue(locationFieldValue != null ? locationFieldValue.getValue() : "");
			locationField.setValueDescription(locationFieldValue != null ? locationFieldValue.getValueDescription() : "");
			locationFields.add(locationField);
		}
		return new DataResult<LocationField>(true, "", locationFields);
	}
}
