package com.cyvavik.umovandroid.eca.event;

import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;

/**
 * Platform event 101. After an activity was finalized and saved; the flow goes on even when a rule fails.
 */
public class EcaPlatformEventAfterFinalizeActivity extends EcaPlatformEvent {

    /**
     * Rules are picked by this value, so changing it detaches the rules written for this event.
     */
    public static final long ID = 101;

    public EcaPlatformEventAfterFinalizeActivity(EcaFlowBehavior ecaFlowBehavior) {
        super(ecaFlowBehavior);
    }

    @Override
    public long getId() {
        return ID;
    }
}
