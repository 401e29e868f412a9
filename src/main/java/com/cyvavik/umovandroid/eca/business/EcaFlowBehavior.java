package com.cyvavik.umovandroid.eca.business;

import br.com.trevisantecnologia.umov.eca.connector.context.output.Result;

import com.cyvavik.umovandroid.action.LinkedAction;

/**
 * The action whose flow waits for the ECA rules of a platform event: once the rules ran (or there
 * were none), doActionFlow goes on with the flow, given the last result and whether every
 * connector called answers only true or false.
 */
public interface EcaFlowBehavior {

    /**
     * Called once the event's rules ran or there were none; result may come from any connector.
     */
    void doActionFlow(Result result, boolean onlyBoolean);

    /**
     * The action whose flow waits on the event.
     */
    LinkedAction getAction();
}
