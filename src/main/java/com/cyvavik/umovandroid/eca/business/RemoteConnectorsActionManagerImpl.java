/*
 * Supplies connector adapters to the ECA action manager for remote execution only. Asking for a
 * local connector throws, and asking for an internal connector returns null. Each remote connector
 * gets its own RemoteConnectorAdapterImpl backed by a new HttpClientImpl built from the stored
 * context and client identifier. Debug output follows Version.DEBUG.
 */
package com.cyvavik.umovandroid.eca.business;

import android.content.Context;

import br.com.trevisantecnologia.umov.eca.action.ActionManager;
import br.com.trevisantecnologia.umov.eca.connector.Action;
import br.com.trevisantecnologia.umov.eca.connector.Connector;
import br.com.trevisantecnologia.umov.eca.connector.adapter.ConnectorAdapter;
import br.com.trevisantecnologia.umov.eca.connector.context.input.InputContext;

import com.cyvavik.umovandroid.Version;

import java.util.List;

/**
 * Implementação do local remoto que irá instanciar o {@link RemoteConnectorAdapterImpl}
 *
 */
public class RemoteConnectorsActionManagerImpl extends ActionManager {

	private static final boolean debugEnabled = Version.DEBUG;
	private final Context context;
	private final String clientIdentifier;

	public RemoteConnectorsActionManagerImpl(InputContext inputContext, List<Action> actions, Context context, String clientIdentifier) {
		super(inputContext, actions);
		this.context = context;
		this.clientIdentifier = clientIdentifier;
	}

	@Override
	public ConnectorAdapter getLocalConnector(Connector connector) {
		throw new UnsupportedOperationException("Local connectors not supported by this class, please use ActionManagerImpl.");
    }

	@Override
	public ConnectorAdapter getRemoteConnector(Connector connector) {
		// A new HTTP client is created on each call, so adapters share no client state.
		return new RemoteConnectorAdapterImpl(connector, new HttpClientImpl(context, clientIdentifier), context, debugEnabled);
	}

	@Override
	public ConnectorAdapter getInternalConnector(Connector connector) {
		return null;
	}	
}
