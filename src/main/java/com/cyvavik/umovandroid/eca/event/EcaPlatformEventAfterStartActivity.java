package com.cyvavik.umovandroid.eca.event;

import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;

/**
 * Platform event 2. After an activity of a task was chosen, before it starts.
 */
public class EcaPlatformEventAfterStartActivity extends EcaPlatformEvent {

    /**
     * Rules are picked by this value, so changing it detaches their rules.
     */
    public static final long ID = 2;

    public EcaPlatformEventAfterStartActivity(EcaFlowBehavior ecaFlowBehavior) {
        super(ecaFlowBehavior);
    }

    @Override
    public long getId() {
        return ID;
    }
}
