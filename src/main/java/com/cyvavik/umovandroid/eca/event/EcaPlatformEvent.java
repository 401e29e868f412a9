package com.cyvavik.umovandroid.eca.event;

import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;

/**
 * A platform event that triggers ECA rules: the actions of the rules are those whose event id is
 * this event's id (the central server's platform events). The flow behavior, when given, goes on
 * once the rules ran.
 */
public abstract class EcaPlatformEvent {

    /**
     * May be null when nothing has to go on after the rules.
     */
    private final EcaFlowBehavior ecaFlowBehavior;

    protected EcaPlatformEvent(EcaFlowBehavior ecaFlowBehavior) {
        this.ecaFlowBehavior = ecaFlowBehavior;
    }

    /**
     * Matched against the rules' event id. Each subclass returns its fixed ID.
     */
    public abstract long getId();

    public EcaFlowBehavior getEcaFlowBehavior() {
        return ecaFlowBehavior;
    }
}
