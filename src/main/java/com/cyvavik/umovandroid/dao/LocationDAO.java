/*
 * Maps Location objects to and from the LOCATION table, and looks rows up and deletes them by
 * centralId rather than by the local id. readFromCursor builds a full Location from every column.
 * readSimplifiedFromCursor fills only the identifying and street fields.
 * setContentValuesToCreateOrUpdate writes the columns back. update is overridden so that, once the
 * row is written, every task tied to this location gets the new Location object and has its
 * description and ordination recomputed through TaskService.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.TaskService;

public class LocationDAO extends DAO<Location> {

	public LocationDAO(Context context) {
		// The table name must match the table that holds the column names used below.
		super("LOCATION", context);
	}

	/**
	 * Removes every row whose centralId equals the argument and hands back the DataResult produced
	 * by the inherited delete.
	 */
	public DataResult<Location> deleteByCentralId(long centralId) {
		return delete(new Criteria("centralId", centralId));
	}

	/**
	 * Returns all rows with this centralId in a DataResult, using the inherited retrieve.
	 */
	public DataResult<Location> retrieveByCentralId(long centralId) {
		return retrieve(new Criteria("centralId", centralId));
	}
	
	/**
	 * Identity for a Location is its centralId, so two objects with the same centralId and
	 * different local ids resolve to the same row.
	 */
	@Override
	protected Criteria getDefaultCriteriaToCompare(Location object) {
		return new Criteria("centralId", object.getCentralId());
	}

	/**
	 * The cursor must already sit on a row and must include each column named below, since every
	 * column index is looked up by name.
	 */
	@Override
	protected Location readFromCursor(Cursor cursor) {
		Location model = new Location();

		// Both the local id and the centralId are read, so a Location loaded here can be matched
		// again through getDefaultCriteriaToCompare.
		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setCentralId(cursor.getLong(cursor.getColumnIndex("centralId")));
		model.setAlternativeId(cursor.getString(cursor.getColumnIndex("alternativeId")));
		model.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		model.setCorporateName(cursor.getString(cursor.getColumnIndex("corporateName")));
		model.setStreetType(cursor.getString(cursor.getColumnIndex("streetType")));
		model.setStreet(cursor.getString(cursor.getColumnIndex("street")));
		model.setStreetNumber(cursor.getString(cursor.getColumnIndex("streetNumber")));
		model.setStreetComplement(cursor.getString(cursor.getColumnIndex("streetComplement")));
		model.setZipCode(cursor.getString(cursor.getColumnIndex("zipCode")));
		model.setDdiCellphone(cursor.getString(cursor.getColumnIndex("ddiCellphone")));
		model.setDddCellphone(cursor.getString(cursor.getColumnIndex("dddCellphone")));
		model.setNumberCellphone(cursor.getString(cursor.getColumnIndex("numberCellphone")));
		model.setDdiPhone(cursor.getString(cursor.getColumnIndex("ddiPhone")));
		model.setDddPhone(cursor.getString(cursor.getColumnIndex("dddPhone")));
		model.setNumberPhone(cursor.getString(cursor.getColumnIndex("numberPhone")));
		model.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		model.setNeighborhood(cursor.getString(cursor.getColumnIndex("neighborhood")));
		model.setCity(cursor.getString(cursor.getColumnIndex("city")));
		model.setState(cursor.getString(cursor.getColumnIndex("state")));
		model.setCountry(cursor.getString(cursor.getColumnIndex("country")));
		model.setObservation(cursor.getString(cursor.getColumnIndex("observation")));
		model.setNumber1(cursor.getString(cursor.getColumnIndex("number1")));
		model.setNumber2(cursor.getString(cursor.getColumnIndex("number2")));
		model.setNumber3(cursor.getString(cursor.getColumnIndex("number3")));
		model.setNumber4(cursor.getString(cursor.getColumnIndex("number4")));
		model.setNumber5(cursor.getString(cursor.getColumnIndex("number5")));
		model.setCustomField1(cursor.getString(cursor.getColumnIndex("customField1")));
		model.setCustomField2(cursor.getString(cursor.getColumnIndex("customField2")));
		model.setCustomField3(cursor.getString(cursor.getColumnIndex("customField3")));
		model.setCustomField4(cursor.getString(cursor.getColumnIndex("customField4")));
		model.setCustomField5(cursor.getString(cursor.getColumnIndex("customField5")));
		model.setCustomField6(cursor.getString(cursor.getColumnIndex("customField6")));
		model.setCustomField7(cursor.getString(cursor.getColumnIndex("customField7")));
		model.setCustomField8(cursor.getString(cursor.getColumnIndex("customField8")));
		model.setCustomField9(cursor.getString(cursor.getColumnIndex("customField9")));
		model.setCustomField10(cursor.getString(cursor.getColumnIndex("customField10")));
		model.setDate1(cursor.getString(cursor.getColumnIndex("date1")));
		model.setDate2(cursor.getString(cursor.getColumnIndex("date2")));
		model.setDate3(cursor.getString(cursor.getColumnIndex("date3")));
		model.setDate4(cursor.getString(cursor.getColumnIndex("date4")));
		model.setDate5(cursor.getString(cursor.getColumnIndex("date5")));
		model.setValue1(cursor.getString(cursor.getColumnIndex("value1")));
		model.setValue2(cursor.getString(cursor.getColumnIndex("value2")));
		model.setValue3(cursor.getString(cursor.getColumnIndex("value3")));
		model.setValue4(cursor.getString(cursor.getColumnIndex("value4")));
		model.setValue5(cursor.getString(cursor.getColumnIndex("value5")));
		model.setLevel6Id(cursor.getString(cursor.getColumnIndex("level6Id")));
		model.setLevel6Description(cursor.getString(cursor.getColumnIndex("level6Description")));
		model.setLocationTypeId(cursor.getString(cursor.getColumnIndex("locationTypeId")));
		model.setLocationTypeDescription(cursor.getString(cursor.getColumnIndex("locationTypeDescription")));
		model.setClassificationId(cursor.getString(cursor.getColumnIndex("classificationId")));
		model.setClassificationDescription(cursor.getString(cursor.getColumnIndex("classificationDescription")));
		model.setDimension3Id(cursor.getString(cursor.getColumnIndex("dimension3Id")));
		model.setDimension3Description(cursor.getString(cursor.getColumnIndex("dimension3Description")));
		model.setLevelAId(cursor.getString(cursor.getColumnIndex("levelAId")));
		model.setLevelADescription(cursor.getString(cursor.getColumnIndex("levelADescription")));
		model.setLevelXId(cursor.getString(cursor.getColumnIndex("levelXId")));
		model.setLevelXDescription(cursor.getString(cursor.getColumnIndex("levelXDescription")));
		model.setCustomFieldsUniqueField(cursor.getString(cursor.getColumnIndex("customFieldsUniqueField")));
		model.setGeoCoordinate(cursor.getString(cursor.getColumnIndex("geoCoordinate")));
		// denyEdition is stored as an integer; only the value 1 reads as true, and any other value
		// reads as false.
		model.setDenyEdition(cursor.getInt(cursor.getColumnIndex("denyEdition")) == 1);
		model.setUrlIconDownload(cursor.getString(cursor.getColumnIndex("urlIconDownload")));
		
		return model;
	}

	/**
	 * Fills only id, alternativeId, corporateName, description and the four street fields, so a
	 * cursor for this method needs just those columns. Every other field, centralId included,
	 * keeps the value a new Location starts with.
	 */
	@Override
	protected Location readSimplifiedFromCursor(Cursor cursor) {
		Location model = new Location();
		
		model.setId(cursor.getLong(cursor.getColumnIndex("id")));
		model.setAlternativeId(cursor.getString(cursor.getColumnIndex("alternativeId")));
		model.setCorporateName(cursor.getString(cursor.getColumnIndex("corporateName")));
		model.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		model.setStreetType(cursor.getString(cursor.getColumnIndex("streetType")));
		model.setStreet(cursor.getString(cursor.getColumnIndex("street")));
		model.setStreetNumber(cursor.getString(cursor.getColumnIndex("streetNumber")));
		model.setStreetComplement(cursor.getString(cursor.getColumnIndex("streetComplement")));

		return model;
	}

	/**
	 * Writes every persisted field of the Location into values, one column per field, under the
	 * same names readFromCursor reads.
	 */
	@Override
	protected void setContentValuesToCreateOrUpdate(Location location, ContentValues values) {
		// An id of 0 is left out of values, so the id column is not written with 0; any other id
		// is written as given.
		if (location.getId() != 0) values.put("id", location.getId());
		
		// centralId is always written, because getDefaultCriteriaToCompare and the lookups above
		// all match on it.
		values.put("centralId", location.getCentralId());
		values.put("alternativeId", location.getAlternativeId());
		values.put("description", location.getDescription());
		values.put("corporateName", location.getCorporateName());
		values.put("streetType", location.getStreetType());
		values.put("street", location.getStreet());
		values.put("streetNumber", location.getStreetNumber());
		values.put("streetComplement", location.getStreetComplement());
		values.put("zipCode", location.getZipCode());
		values.put("ddiCellphone", location.getDdiCellphone());
		values.put("dddCellphone", location.getDddCellphone());
		values.put("numberCellphone", location.getNumberCellphone());
		values.put("ddiPhone", location.getDdiPhone());
		values.put("dddPhone", location.getDddPhone());
		values.put("numberPhone", location.getNumberPhone());
		values.put("email", location.getEmail());
		values.put("neighborhood", location.getNeighborhood());
		values.put("city", location.getCity());
		values.put("state", location.getState());
		values.put("country", location.getCountry());
		values.put("observation", location.getObservation());
		values.put("number1", location.getNumber1());
		values.put("number2", location.getNumber2());
		values.put("number3", location.getNumber3());
		values.put("number4", location.getNumber4());
		values.put("number5", location.getNumber5());
		values.put("customField1", location.getCustomField1());
		values.put("customField2", location.getCustomField2());
		values.put("customField3", location.getCustomField3());
		values.put("customField4", location.getCustomField4());
		values.put("customField5", location.getCustomField5());
		values.put("customField6", location.getCustomField6());
		values.put("customField7", location.getCustomField7());
		values.put("customField8", location.getCustomField8());
		values.put("customField9", location.getCustomField9());
		values.put("customField10", location.getCustomField10());
		values.put("date1", location.getDate1());
		values.put("date2", location.getDate2());
		values.put("date3", location.getDate3());
		values.put("date4", location.getDate4());
		values.put("date5", location.getDate5());
		values.put("value1", location.getValue1());
		values.put("value2", location.getValue2());
		values.put("value3", location.getValue3());
		values.put("value4", location.getValue4());
		values.put("value5", location.getValue5());
		values.put("level6Id", location.getLevel6Id()); 
		values.put("level6Description", location.getLevel6Description()); 
		values.put("locationTypeId", location.getLocationTypeId()); 
		values.put("locationTypeDescription", location.getLocationTypeDescription()); 
		values.put("classificationId", location.getClassificationId()); 
		values.put("classificationDescription", location.getClassificationDescription()); 
		values.put("dimension3Id", location.getDimension3Id()); 
		values.put("dimension3Description", location.getDimension3Description()); 
		values.put("levelAId", location.getLevelAId()); 
		values.put("levelADescription", location.getLevelADescription()); 
		values.put("levelXId", location.getLevelXId());
		values.put("levelXDescription", location.getLevelXDescription());
		values.put("customFieldsUniqueField", location.getCustomFieldsUniqueField());
		values.put("geoCoordinate", location.getGeoCoordinate());
		// The boolean is stored as 1 or 0, which readFromCursor turns back into a boolean by
		// comparing with 1.
		values.put("denyEdition", location.isDenyEdition());
		values.put("urlIconDownload", location.getUrlIconDownload());
	}

	/**
	 * The row is written by the inherited update first, so the tasks refreshed afterwards see the
	 * new location data. The caller gets the inherited DataResult unchanged.
	 */
	@Override
	protected DataResult<Location> update(Location location,
			Criteria criteriaToCompare) {
		DataResult<Location> dataResult = super.update(location, criteriaToCompare);
		
		// Runs on every update through this method, whatever the number of tasks linked to the
		// location, including none.
		updateTasks(location);
		
		return dataResult;
		
	}
	
	/**
	 * Builds a TaskService on this DAO's context and, for each task returned by
	 * getTasksForLocation, sets the given Location on the task. It then calls
	 * updateTaskDescriptionAndOrdination with true, so each task's description and ordination are
	 * recomputed from the new location values.
	 */
	private void updateTasks(Location object) {
		TaskService taskService = new TaskService(getContext());
		
		for (Task task : taskService.getTasksForLocation(object).getQueryResult()) {
			task.setLocation(object);
			taskService.updateTaskDescriptionAndOrdination(task, true);
		}
		
	}

}
