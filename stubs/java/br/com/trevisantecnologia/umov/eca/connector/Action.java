package br.com.trevisantecnologia.umov.eca.connector;

/**
 * Stand-in for the ECA connector library (event-condition-action rules calling connectors; not served by any registry): an action, that is the connector to call when its platform event happens.
 */
public interface Action {

    long getId();

    long getEcaEventId();

    long getConnectorId();

    Connector getConnector();
}
