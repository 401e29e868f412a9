package com.cyvavik.umovandroid.view.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;

/**
 * What every screen of the app offers the actions and the application: TTActivity and
 * TTActionBarActivity implement it, and UMovApplication runs onCreateBusiness through it.
 */
public interface TTActivityBase {

    /**
     * Runs the flow left pending by a connector application, once.
     */
    void clearEcaExecution();

    /**
     * Sets whether the action flow runs when the agent comes back from a connector application.
     * isExecuteActionFlowAfterBackFromConnectorApplication reads the value back.
     */
    void executeActionFlowAfterBackFromConnectorApplication(boolean executeActionFlowAfterBackFromConnectorApplication);

    /**
     * The screen as an Activity, for code that only has this interface.
     */
    Activity getActivity();

    Handler getHandler();

    UMovApplication getUMovApplication();

    boolean isExecuteActionFlowAfterBackFromConnectorApplication();

    /**
     * True when the screen finishes itself as soon as it starts another one.
     */
    boolean mustFinishWhenStartAnotherActivity();

    /**
     * The screen's own setup, run in place of onCreate.
     */
    void onCreateBusiness(Bundle savedInstanceState);

    void setEcaFlowBehavior(EcaFlowBehavior ecaFlowBehavior);
}
