package com.cyvavik.umovandroid.model.executionsondashboard;

/**
 * Data sent as JSON to the management panel to open a view of executions: the view name and its
 * properties.
 */
public class ExecutionOnDashboard {

    /**
     * Setters only. Both fields reach the panel by these names through JSON serialization.
     */
    private String view;
    private Props props;

    public void setProps(Props props) {
        this.props = props;
    }

    public void setView(String view) {
        this.view = view;
    }
}
