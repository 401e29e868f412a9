package br.com.trevisantecnologia.umov.eca.action;

import br.com.trevisantecnologia.umov.eca.connector.Action;
import br.com.trevisantecnologia.umov.eca.connector.Connector;
import br.com.trevisantecnologia.umov.eca.connector.adapter.ConnectorAdapter;
import br.com.trevisantecnologia.umov.eca.connector.context.input.InputContext;
import br.com.trevisantecnologia.umov.eca.connector.context.output.Result;

import java.util.Hashtable;
import java.util.List;

/**
 * Stand-in for the ECA connector library (event-condition-action rules calling connectors; not served by any registry): runs a list of actions, each through the adapter that the subclass gives for where its
 * connector runs, all with the same input context.
 */
public abstract class ActionManager {

    protected final InputContext inputContext;
    protected final List<Action> actions;

    public ActionManager(InputContext inputContext, List<Action> actions) {
        this.inputContext = inputContext;
        this.actions = actions;
    }

    public abstract ConnectorAdapter getLocalConnector(Connector connector);

    public abstract ConnectorAdapter getRemoteConnector(Connector connector);

    public abstract ConnectorAdapter getInternalConnector(Connector connector);

    /**
     * Calls every action's connector and answers each result by its action. An action without a
     * connector or without an adapter for it gets no result; a connector that throws gets a result
     * carrying the exception's message.
     */
    public Hashtable<Action, Result> execute() {
        Hashtable<Action, Result> results = new Hashtable<>();
        for (Action action : actions) {
            Connector connector = action.getConnector();
            if (connector == null) {
                continue;
            }
            ConnectorAdapter adapter = getAdapter(connector);
            if (adapter == null) {
                continue;
            }
            Result result;
            try {
                result = adapter.execute(inputContext);
            } catch (RuntimeException e) {
                result = new Result();
                result.setExceptionMessage(e.getMessage() != null ? e.getMessage() : e.toString());
            }
            if (result != null) {
                results.put(action, result);
            }
        }
        return results;
    }

    private ConnectorAdapter getAdapter(Connector connector) {
        Character type = connector.getType();
        if (type == null) {
            return null;
        }
        switch (type) {
            case Connector.TYPE_LOCAL:
                return getLocalConnector(connector);
            case Connector.TYPE_REMOTE:
                return getRemoteConnector(connector);
            case Connector.TYPE_INTERNAL:
                return getInternalConnector(connector);
            default:
                return null;
        }
    }
}
