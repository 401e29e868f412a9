/*
 * Loads the current agent, overwrites its server-kept fields with the record's columns in order
 * and saves it with createOrUpdate. Fields the record does not carry keep their stored values.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.type.PasswordValidation;

/**
 * Reads the data the server keeps about the logged agent (custom fields, central ids, contact,
 * address and situation) onto the current agent and stores it. What only the device knows (login,
 * password, tokens, login mode, Facebook link, last captured coordinates) is kept.
 */
public class AgentExtractor extends EntityExtractor {
    private final AgentService agentService;

    public AgentExtractor(Context context) {
        agentService = new AgentService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        // Starting from the stored agent rather than a new object is what keeps the device-only
        // data. Every record updates this same agent, so with several records the last one wins.
        Agent agent = agentService.getCurrentAgent();
        // The ten custom field columns come first, in numbered order.
        agent.setCustomField1(record.getNextString());
        agent.setCustomField2(record.getNextString());
        agent.setCustomField3(record.getNextString());
        agent.setCustomField4(record.getNextString());
        agent.setCustomField5(record.getNextString());
        agent.setCustomField6(record.getNextString());
        agent.setCustomField7(record.getNextString());
        agent.setCustomField8(record.getNextString());
        agent.setCustomField9(record.getNextString());
        agent.setCustomField10(record.getNextString());
        // Central agent id and central client id are long columns.
        agent.setCentralId(record.getNextLong());
        agent.setCentralClientId(record.getNextLong());
        agent.setEmail(record.getNextString());
        // The int identifier is turned into a PasswordValidation value.
        agent.setPasswordValidation(PasswordValidation.parseByIdentifier(record.getNextInt()));
        agent.setAlternativeIdentifier(record.getNextString());
        agent.setName(record.getNextString());
        agent.setUrlImageAgent(record.getNextString());
        // Phone and cellphone each take three string columns, in the same order for both.
        agent.setIdd(record.getNextString());
        agent.setDdd(record.getNextString());
        agent.setPhone(record.getNextString());
        agent.setCellphoneIDD(record.getNextString());
        agent.setCellphoneDDD(record.getNextString());
        agent.setCellphone(record.getNextString());
        // 1 or 0 column; the last situation date and hour that follow are kept as strings.
        agent.setActiveToWork(record.getNextBooleanAs1Or0());
        agent.setLastDateSituation(record.getNextString());
        agent.setLastHourSituation(record.getNextString());
        // The address columns run from street type through country.
        agent.setStreetType(record.getNextString());
        agent.setStreet(record.getNextString());
        agent.setStreetNumber(record.getNextString());
        agent.setNeighborhood(record.getNextString());
        agent.setCity(record.getNextString());
        agent.setAddressGeocoordinate(record.getNextString());
        agent.setAddressComplement(record.getNextString());
        agent.setZipCode(record.getNextString());
        agent.setState(record.getNextString());
        agent.setCountry(record.getNextString());
        // The last column read; any column added to the record layout must be read at its position
        // in this sequence.
        agent.setLastExecutionDate(record.getNextString());
        agentService.createOrUpdate(agent);
    }

    @Override
    public CrudService getService() {
        return agentService;
    }
}
