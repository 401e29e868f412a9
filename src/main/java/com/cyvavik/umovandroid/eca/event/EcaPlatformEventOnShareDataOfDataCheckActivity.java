package com.cyvavik.umovandroid.eca.event;

import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;

/**
 * Platform event 102. When the data checked at the end of an activity is shared for printing.
 */
public class EcaPlatformEventOnShareDataOfDataCheckActivity extends EcaPlatformEvent {

    /**
     * Rules are picked by this value, so changing it detaches the rules written for this event.
     */
    public static final long ID = 102;

    public EcaPlatformEventOnShareDataOfDataCheckActivity(EcaFlowBehavior ecaFlowBehavior) {
        super(ecaFlowBehavior);
    }

    @Override
    public long getId() {
        return ID;
    }
}
