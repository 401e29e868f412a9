/*
 * Maps Agent objects to and from rows of the AGENT table for the generic DAO base class. Reading
 * and writing use the same column names, one for each Agent property. The password is encrypted on
 * write and decrypted on read. Enum-backed fields are stored as integer identifiers, and booleans
 * are read back from integer columns. Any column added to one direction must be added to the
 * other, or it will not survive a save-and-load round trip.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.type.PasswordValidation;
import com.cyvavik.umovandroid.util.EncrypterUtils;

/**
 * Supplies the AGENT table name, the matching rule and the column mapping, while the inherited
 * DAO<Agent> operations drive when these hooks are called.
 */
public class AgentDAO extends DAO<Agent> {

    /**
     * Binds this DAO to the table named AGENT; the context is passed through to the base class
     * unchanged.
     */
    public AgentDAO(Context context) {
        super("AGENT", context);
    }

    /**
     * Matches an agent's row by the id column alone, so two Agent objects with the same id match
     * regardless of any other field.
     */
    @Override
    protected Criteria getDefaultCriteriaToCompare(Agent object) {
        return new Criteria("id", object.getId());
    }

    /**
     * Builds a fresh Agent from the cursor's current row without moving the cursor, so the caller
     * must already have positioned it on a valid row. Each column is looked up by the same name
     * that setContentValuesToCreateOrUpdate writes.
     */
    @Override
    protected Agent readFromCursor(Cursor cursor) {

        Agent agent = new Agent();
        agent.setId(cursor.getLong(cursor.getColumnIndex("id")));
        agent.setLogin(cursor.getString(cursor.getColumnIndex("login")));
        // The stored password is ciphertext produced by EncrypterUtils.encrypt when the row was
        // written, so it is decrypted here to hand the caller the plain value.
        agent.setPassword(EncrypterUtils.decrypt(cursor.getString(cursor.getColumnIndex("password"))));
        agent.setCustomField1(cursor.getString(cursor.getColumnIndex("customField1")));
        agent.setCustomField2(cursor.getString(cursor.getColumnIndex("customField2")));
        agent.setCustomField3(cursor.getString(cursor.getColumnIndex("customField3")));
        agent.setCustomField4(cursor.getString(cursor.getColumnIndex("customField4")));
        agent.setCustomField5(cursor.getString(cursor.getColumnIndex("customField5")));
        agent.setCustomField6(cursor.getString(cursor.getColumnIndex("customField6")));
        agent.setCustomField7(cursor.getString(cursor.getColumnIndex("customField7")));
        agent.setCustomField8(cursor.getString(cursor.getColumnIndex("customField8")));
        agent.setCustomField9(cursor.getString(cursor.getColumnIndex("customField9")));
        agent.setCustomField10(cursor.getString(cursor.getColumnIndex("customField10")));
        agent.setCentralId(cursor.getLong(cursor.getColumnIndex("centralId")));
        agent.setCentralClientId(cursor.getLong(cursor.getColumnIndex("centralClientId")));
        agent.setAppVersion(cursor.getString(cursor.getColumnIndex("appVersion")));
        agent.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        // Boolean columns hold integers, and only the value 1 becomes true; 0 or any other number
        // reads as false.
        agent.setMemorizePassword(cursor.getInt(cursor.getColumnIndex("memorizePassword")) == 1);
        // The column holds the enum's numeric identifier, written by getIdentifier(), and
        // parseByIdentifier turns it back into a PasswordValidation constant.
        agent.setPasswordValidation(PasswordValidation.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("passwordValidation"))));
        agent.setAlternativeIdentifier(cursor.getString(cursor.getColumnIndex("alternativeIdentifier")));
        agent.setName(cursor.getString(cursor.getColumnIndex("name")));
        agent.setToken(cursor.getString(cursor.getColumnIndex("token")));
        agent.setUrlImageAgent(cursor.getString(cursor.getColumnIndex("urlImageAgent")));
        // Unlike loginType, loginMode is kept as a raw int with no enum conversion on either side.
        agent.setLoginMode(cursor.getInt(cursor.getColumnIndex("loginMode")));
        agent.setIdd(cursor.getString(cursor.getColumnIndex("idd")));
        agent.setDdd(cursor.getString(cursor.getColumnIndex("ddd")));
        agent.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        agent.setCellphoneIDD(cursor.getString(cursor.getColumnIndex("cellphoneIdd")));
        agent.setCellphoneDDD(cursor.getString(cursor.getColumnIndex("cellphoneDdd")));
        agent.setCellphone(cursor.getString(cursor.getColumnIndex("cellphone")));
        agent.setLinkedWithFacebook(cursor.getInt(cursor.getColumnIndex("linkedWithFacebook")) == 1);
        agent.setActiveToWork(cursor.getInt(cursor.getColumnIndex("activeToWork")) == 1);
        agent.setLastDateSituation(cursor.getString(cursor.getColumnIndex("lastDateSituation")));
        agent.setLastHourSituation(cursor.getString(cursor.getColumnIndex("lastHourSituation")));
        agent.setVisitor(cursor.getInt(cursor.getColumnIndex("visitor")) == 1);
        // LoginType is restored from its stored integer identifier in the same way as
        // passwordValidation.
        agent.setLoginType(LoginType.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("loginType"))));
        agent.setLastCapturedLatitude(cursor.getString(cursor.getColumnIndex("lastCapturedLatitude")));
        agent.setLastCapturedLongitude(cursor.getString(cursor.getColumnIndex("lastCapturedLongitude")));
        agent.setLastDateAndTimeGeocoordinatesCapture(cursor.getString(cursor.getColumnIndex("lastDateAndTimeGeocoordinatesCapture")));
        agent.setStreetType(cursor.getString(cursor.getColumnIndex("streetType")));
        agent.setStreet(cursor.getString(cursor.getColumnIndex("street")));
        agent.setStreetNumber(cursor.getString(cursor.getColumnIndex("streetNumber")));
        agent.setNeighborhood(cursor.getString(cursor.getColumnIndex("neighborhood")));
        agent.setCity(cursor.getString(cursor.getColumnIndex("city")));
        agent.setAddressGeocoordinate(cursor.getString(cursor.getColumnIndex("addressGeocoordinate")));
        agent.setJwtToken(cursor.getString(cursor.getColumnIndex("jwtToken")));
        agent.setAddressComplement(cursor.getString(cursor.getColumnIndex("addressComplement")));
        agent.setZipCode(cursor.getString(cursor.getColumnIndex("zipCode")));
        agent.setState(cursor.getString(cursor.getColumnIndex("state")));
        agent.setCountry(cursor.getString(cursor.getColumnIndex("country")));
        // The journey status is a plain int, copied as-is in both directions.
        agent.setCurrentWorkingJourneyStatus(cursor.getInt(cursor.getColumnIndex("currentWorkingJourneyStatus")));
        agent.setThirdPartyToken(cursor.getString(cursor.getColumnIndex("thirdPartyToken")));
        agent.setLastExecutionDate(cursor.getString(cursor.getColumnIndex("lastExecutionDate")));

        return agent;
    }

    /**
     * Fills the values used for both inserts and updates, mirroring every column that
     * readFromCursor reads.
     */
    @Override
    protected void setContentValuesToCreateOrUpdate(Agent object, ContentValues contentValues) {

        // An id of 0 means the agent has no id yet, so the id column is left out instead of being
        // written as 0. Any non-zero id is written explicitly.
        if (object.getId() != 0) {
            contentValues.put("id", object.getId());
        }

        contentValues.put("login", object.getLogin());
        // The password is encrypted before storage and decrypted again by readFromCursor; changing
        // one side without the other makes stored passwords unreadable.
        contentValues.put("password", EncrypterUtils.encrypt(object.getPassword()));
        contentValues.put("customField1", object.getCustomField1());
        contentValues.put("customField2", object.getCustomField2());
        contentValues.put("customField3", object.getCustomField3());
        contentValues.put("customField4", object.getCustomField4());
        contentValues.put("customField5", object.getCustomField5());
        contentValues.put("customField6", object.getCustomField6());
        contentValues.put("customField7", object.getCustomField7());
        contentValues.put("customField8", object.getCustomField8());
        contentValues.put("customField9", object.getCustomField9());
        contentValues.put("customField10", object.getCustomField10());
        contentValues.put("centralId", object.getCentralId());
        contentValues.put("centralClientId", object.getCentralClientId());
        contentValues.put("appVersion", object.getAppVersion());
        contentValues.put("email", object.getEmail());
        // Booleans are put as Boolean values, which SQLite stores as 1 or 0, matching the "== 1"
        // checks on read.
        contentValues.put("memorizePassword", object.isMemorizePassword());
        // passwordValidation must be non-null, because its identifier is read unconditionally; the
        // integer stored is what PasswordValidation.parseByIdentifier expects back.
        contentValues.put("passwordValidation", object.getPasswordValidation().getIdentifier());
        contentValues.put("alternativeIdentifier", object.getAlternativeIdentifier());
        contentValues.put("name", object.getName());
        contentValues.put("token", object.getToken());
        contentValues.put("urlImageAgent", object.getUrlImageAgent());
        contentValues.put("loginMode", object.getLoginMode());
        contentValues.put("idd", object.getIdd());
        contentValues.put("ddd", object.getDdd());
        contentValues.put("phone", object.getPhone());
        contentValues.put("cellphoneIdd", object.getCellphoneIDD());
        contentValues.put("cellphoneDdd", object.getCellphoneDDD());
        contentValues.put("cellphone", object.getCellphone());
        contentValues.put("linkedWithFacebook", object.isLinkedWithFacebook());
        contentValues.put("activeToWork", object.isActiveToWork());
        contentValues.put("lastDateSituation", object.getLastDateSituation());
        contentValues.put("lastHourSituation", object.getLastHourSituation());
        contentValues.put("visitor", object.isVisitor());
        // loginType must also be non-null, since getIdentifier() is called on it directly; its
        // integer goes back through LoginType.parseByIdentifier on read.
        contentValues.put("loginType", object.getLoginType().getIdentifier());
        contentValues.put("lastCapturedLatitude", object.getLastCapturedLatitude());
        contentValues.put("lastCapturedLongitude", object.getLastCapturedLongitude());
        contentValues.put("lastDateAndTimeGeocoordinatesCapture", object.getLastDateAndTimeGeocoordinatesCapture());
        contentValues.put("streetType", object.getStreetType());
        contentValues.put("street", object.getStreet());
        contentValues.put("streetNumber", object.getStreetNumber());
        contentValues.put("neighborhood", object.getNeighborhood());
        contentValues.put("city", object.getCity());
        contentValues.put("addressGeocoordinate", object.getAddressGeocoordinate());
        contentValues.put("jwtToken", object.getJwtToken());
        contentValues.put("addressComplement", object.getAddressComplement());
        contentValues.put("zipCode", object.getZipCode());
        contentValues.put("state", object.getState());
        contentValues.put("country", object.getCountry());
        contentValues.put("currentWorkingJourneyStatus", object.getCurrentWorkingJourneyStatus());
        contentValues.put("thirdPartyToken", object.getThirdPartyToken());
        // This is the last mapped column. A new Agent field needs a put here and a matching read
        // in readFromCursor under the same column name.
        contentValues.put("lastExecutionDate", object.getLastExecutionDate());
    }
}
