package com.cyvavik.umovandroid.service.eca;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ConnectorDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.eca.ConnectorImpl;
import com.cyvavik.umovandroid.service.CrudService;

import java.util.List;

/**
 * The connectors of the ECA module (CONNECTOR), as the central server sends them: the remote
 * services called by the ECA actions and by the connector operands of expressions.
 */
public class ConnectorService extends CrudService<ConnectorImpl> {

	private final ConnectorDAO dao;

	public ConnectorService(Context context) {
		super(new ConnectorDAO(context));
		// Kept with its concrete type so deleteNotIn can be called on it.
		this.dao = (ConnectorDAO) getDAO();
	}

	/**
	 * Deletes the connectors the agent no longer has (every one when the list is empty), with the
	 * actions that called them.
	 */
	public DataResult<ConnectorImpl> deleteConnectorsNotIn(List<Long> ids) {
		DataResult<ConnectorImpl> dataResult = dao.deleteNotIn(ids);
		// Actions are deleted only after the connectors were, with the same ids, so a failed
		// deletion leaves both connectors and actions.
		if (dataResult.isOk()) {
			new EcaService(getContext()).deleteActionsOfConnectorsNotIn(ids);
		}
		return dataResult;
	}
}
