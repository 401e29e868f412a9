package com.cyvavik.umovandroid.eca.business;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import br.com.trevisantecnologia.umov.eca.connector.Action;
import br.com.trevisantecnologia.umov.eca.connector.Connector;
import br.com.trevisantecnologia.umov.eca.connector.context.input.InputContext;
import br.com.trevisantecnologia.umov.eca.connector.context.output.Result;

import com.cyvavik.umovandroid.eca.event.EcaPlatformEvent;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.eca.ActionImpl;
import com.cyvavik.umovandroid.model.eca.ConnectorImpl;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.eca.EcaService;
import com.cyvavik.umovandroid.view.lib.TTActivityBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Runs the ECA rules of a platform event: the actions whose event is the given one call their
 * remote connectors with the context of the execution (agent, task, activity), and
 * EcaProcessResultManager writes the answers into the activity and goes on with the event's flow.
 * Without actions the flow goes on at once. Connectors are called off the main thread.
 */
public class EcaManager {

    private final Context context;

    public EcaManager(Context context) {
        this.context = context;
    }

    /**
     * The values a connector is called with: the event, the agent, and the task, activity and
     * execution being worked on, when there are.
     */
    public InputContext createInputContext(long platformEventId, TaskExecutionManager taskExecutionManager) {
        InputContext inputContext = new InputContext();
        inputContext.put("platformEventId", platformEventId);
        // The same device id goes to every connector call as clientIdentifier as well.
        inputContext.put("deviceId", new PhoneParametersService(context).getuMovDeviceId());

        Agent agent = new AgentService(context).getCurrentAgent();
        // With no current agent, the agent keys are left out of the context instead of set to
        // null; the same holds below for task, activity and execution.
        if (agent != null) {
            inputContext.put("agentId", agent.getCentralId());
            inputContext.put("agentLogin", agent.getLogin());
        }
        Task task = taskExecutionManager.getCurrentTask();
        if (task != null) {
            inputContext.put("taskId", task.getId());
            inputContext.put("taskAlternativeId", task.getAlternativeId());
        }
        ActivityTask activityTask = taskExecutionManager.getCurrentActivityTask();
        if (activityTask != null) {
            inputContext.put("activityId", activityTask.getId());
            inputContext.put("activityAlternativeId", activityTask.getAlternativeId());
        }
        ActivityHistorical activityHistorical = taskExecutionManager.getCurrentActivityHistorical();
        if (activityHistorical != null) {
            inputContext.put("activityHistoricalIdentifier", activityHistorical.getIdentifier());
        }
        return inputContext;
    }

    /**
     * The event's actions whose connector runs remotely; actions of other connectors are not run
     * by the app.
     */
    private List<ActionImpl> getRemoteActions(long platformEventId) {
        List<ActionImpl> remoteActions = new ArrayList<ActionImpl>();
        for (ActionImpl action : new EcaService(context).retrieveActionsByEcaEventId(platformEventId)) {
            ConnectorImpl connector = action.getConnector();
            // The null check comes first, so a connector without a type is skipped instead of
            // compared.
            if (connector != null && connector.getType() != null && connector.getType() == Connector.TYPE_REMOTE) {
                remoteActions.add(action);
            }
        }
        return remoteActions;
    }

    private void execute(EcaPlatformEvent event, TTActivityBase activityBase) {
        EcaProcessResultManager ecaProcessResultManager = new EcaProcessResultManager();
        List<ActionImpl> actions = getRemoteActions(event.getId());
        // Without remote actions no connector is called and processResult never runs; the flow
        // goes on through goAheadWithoutExecuteEvent instead.
        if (actions.isEmpty()) {
            ecaProcessResultManager.goAheadWithoutExecuteEvent(event, activityBase);
            return;
        }

        // One context is built per run and shared by every action of the event.
        InputContext inputContext = createInputContext(event.getId(), TaskExecutionManager.getInstance());
        String clientIdentifier = new PhoneParametersService(context).getuMovDeviceId();
        // Copied into a List of Action, as a List of ActionImpl cannot be passed where a List of
        // Action is expected.
        Map<Action, Result> results = new RemoteConnectorsActionManagerImpl(inputContext, new ArrayList<Action>(actions),
                context, clientIdentifier).execute();

        Hashtable<ActionImpl, Result> resultActionMap = new Hashtable<ActionImpl, Result>();
        for (ActionImpl action : actions) {
            Result result = results.get(action);
            // Hashtable throws on a null value, so an action with no result is left out of the map
            // rather than put.
            if (result != null) {
                resultActionMap.put(action, result);
            }
        }
        // Runs on the caller's thread, which is never the main thread when run started it.
        ecaProcessResultManager.processResult(actions, resultActionMap, event, activityBase);
    }

    /**
     * The activity must be one of the app's screens (TTActivityBase); it gets the event's flow
     * behavior.
     */
    public void run(final EcaPlatformEvent event, Activity activity) {
        // Any activity that is not a TTActivityBase throws ClassCastException here.
        final TTActivityBase activityBase = (TTActivityBase) activity;
        // Set before the connectors run, so the flow behavior is in place by the time the results
        // are processed.
        activityBase.setEcaFlowBehavior(event.getEcaFlowBehavior());
        // On the main thread the connectors run on a new thread, as Android throws on network
        // calls from the main thread. Called from any other thread, run returns only after the
        // results were processed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    execute(event, activityBase);
                }
            }).start();
        } else {
            execute(event, activityBase);
        }
    }
}
