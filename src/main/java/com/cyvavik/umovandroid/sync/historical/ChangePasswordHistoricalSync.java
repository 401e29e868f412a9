package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.SystemParametersService;

/**
 * Builds the ALTERACAOSENHA record: the agent's login and whether the device still asks the agent
 * to change the password (1 or 0). The server raises the request through the system parameters;
 * once the agent changed the password the device reports 0, and the server stops asking.
 */
public class ChangePasswordHistoricalSync extends EntityHistoricalDataGenerator {

    private final AgentService agentService;
    private final SystemParametersService systemParametersService;

    public ChangePasswordHistoricalSync(StringBuilder letterHC, Context context) {
        super("ALTERACAOSENHA", letterHC);
        agentService = new AgentService(context);
        systemParametersService = new SystemParametersService(context);
    }

    @Override
    public void generateRecordsData() {
        HistoricalRecord record = new HistoricalRecord();
        // The login is free text, so it is encoded and escaped; a '|' in it would otherwise split
        // the record.
        record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(agentService.getCurrentAgent().getLogin());
        // Always exactly one record, so this entity is written on every send, even when the flag
        // is 0.
        record.addField(systemParametersService.getSystemParameters().isChangePassword() ? 1 : 0);
        addRecord(record);
    }
}
