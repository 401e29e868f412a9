package com.cyvavik.umovandroid.eca.event;

import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;

/**
 * Platform event 100. Before a finished activity is saved; a failing rule keeps it from finalizing.
 */
public class EcaPlatformEventBeforeFinalizeActivity extends EcaPlatformEvent {

    /**
     * Rules are picked by this value, so changing it detaches the rules written for this event.
     */
    public static final long ID = 100;

    public EcaPlatformEventBeforeFinalizeActivity(EcaFlowBehavior ecaFlowBehavior) {
        super(ecaFlowBehavior);
    }

    @Override
    public long getId() {
        return ID;
    }
}
