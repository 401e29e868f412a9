/*
 * Links one event id to one connector through plain fields; connectorId and the connector object
 * are set separately, so nothing here keeps the two consistent.
 */
package com.cyvavik.umovandroid.model.eca;

import br.com.trevisantecnologia.umov.eca.connector.Action;

import com.cyvavik.umovandroid.model.BaseEntity;

/**
 * Ação do ECA (table ACTION): a connector called when its platform event happens.
 */
public class ActionImpl extends BaseEntity implements Action {

	private long ecaEventId;
	private long connectorId;
	/**
	 * Null until setConnector is called.
	 */
	private ConnectorImpl connector;

	public ConnectorImpl getConnector() {
		return connector;
	}

	public long getConnectorId() {
		return connectorId;
	}

	public long getEcaEventId() {
		return ecaEventId;
	}

	public void setConnector(ConnectorImpl connector) {
		this.connector = connector;
	}

	public void setConnectorId(long connectorId) {
		this.connectorId = connectorId;
	}

	public void setEcaEventId(long ecaEventId) {
		this.ecaEventId = ecaEventId;
	}
}
