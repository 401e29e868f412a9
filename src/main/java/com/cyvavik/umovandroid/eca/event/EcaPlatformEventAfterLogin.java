package com.cyvavik.umovandroid.eca.event;

import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;

/**
 * Platform event 1. After the agent logged in, before the tasks are shown.
 */
public class EcaPlatformEventAfterLogin extends EcaPlatformEvent {

    /**
     * Rules are picked by this value, so changing it detaches their rules.
     */
    public static final long ID = 1;

    public EcaPlatformEventAfterLogin(EcaFlowBehavior ecaFlowBehavior) {
        super(ecaFlowBehavior);
    }

    @Override
    public long getId() {
        return ID;
    }
}
