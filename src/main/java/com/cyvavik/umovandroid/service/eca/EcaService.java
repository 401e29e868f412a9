package com.cyvavik.umovandroid.service.eca;

import android.content.Context;
import android.os.Looper;

import br.com.trevisantecnologia.umov.eca.connector.Action;
import br.com.trevisantecnologia.umov.eca.connector.context.input.InputContext;
import br.com.trevisantecnologia.umov.eca.connector.context.output.Result;

import com.cyvavik.umovandroid.dao.ActionDAO;
import com.cyvavik.umovandroid.dao.PlatformEventDAO;
import com.cyvavik.umovandroid.eca.business.EcaManager;
import com.cyvavik.umovandroid.eca.business.RemoteConnectorsActionManagerImpl;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.eca.ActionImpl;
import com.cyvavik.umovandroid.model.eca.ConnectorImpl;
import com.cyvavik.umovandroid.model.eca.PlatformEvent;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.Service;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The rules of the ECA module (event, condition, action) as the central server sends them: the
 * platform events (PLATFORMEVENT) and the actions (ACTION) that call a connector when their event
 * happens. It also calls a single connector for an expression.
 */
public class EcaService extends Service {

	/** Waiting time for a connector call when no connection timeout is set. */
	private static final long DEFAULT_CONNECTOR_WAIT_MILLIS = 120000;

	private final ActionDAO actionDAO;
	private final PlatformEventDAO platformEventDAO;

	public EcaService(Context context) {
		super(context);
		this.actionDAO = new ActionDAO(context);
		this.platformEventDAO = new PlatformEventDAO(context);
	}

	public DataResult<ActionImpl> createOrUpdateAction(ActionImpl action) {
		return actionDAO.createOrUpdate(action);
	}

	public DataResult<PlatformEvent> createOrUpdatePlatformEvent(long id, String description) {
		PlatformEvent platformEvent = new PlatformEvent();
		platformEvent.setId(id);
		platformEvent.setDescription(description);
		return platformEventDAO.createOrUpdate(platformEvent);
	}

	/**
	 * Deletes the platform events the agent no longer has (every one when the list is empty) and
	 * the actions they triggered.
	 */
	public DataResult<PlatformEvent> deletePlatformEventsNotIn(List<Long> ids) {
		DataResult<PlatformEvent> dataResult = platformEventDAO.deleteNotIn(ids);
		if (dataResult.isOk()) {
			// Runs only after the events were deleted and with the same ids, so a failed event
			// deletion keeps their actions too.
			actionDAO.deleteByEcaEventIdNotIn(ids);
		}
		return dataResult;
	}

	/**
	 * Deletes the actions calling connectors the agent no longer has (every action when the list
	 * is empty).
	 */
	public DataResult<ActionImpl> deleteActionsOfConnectorsNotIn(List<Long> connectorIds) {
		return actionDAO.deleteByConnectorIdNotIn(connectorIds);
	}

	/**
	 * The actions triggered by the platform event, each with its connector (null when the
	 * connector is not on the device).
	 */
	public List<ActionImpl> retrieveActionsByEcaEventId(long ecaEventId) {
		DataResult<ActionImpl> dataResult = actionDAO.retrieveByEcaEventId(ecaEventId);
		// A failed or empty query answers an empty list, never null.
		if (dataResult == null || !dataResult.isOk() || dataResult.getQueryResult() == null) {
			return new ArrayList<ActionImpl>();
		}
		ConnectorService connectorService = new ConnectorService(getContext());
		// The list is new, but it holds the query's own action objects, which get their connectors
		// set here.
		List<ActionImpl> actions = new ArrayList<ActionImpl>(dataResult.getQueryResult());
		for (ActionImpl action : actions) {
			action.setConnector(connectorService.retrieveById(action.getConnectorId()));
		}
		return actions;
	}

	/**
	 * Calls the remote connector with the context of the execution (agent, task, activity) and
	 * waits for its answer. The call never runs on the main thread: from there it runs on a worker
	 * thread, which is waited for up to three times the connection timeout (connecting and
	 * reading). A call that fails or takes too long answers a result with the exception message.
	 */
	public Result callAsynchronousConnector(final ConnectorImpl connector, TaskExecutionManager taskExecutionManager) {
		final InputContext inputContext = new EcaManager(getContext()).createInputContext(0, taskExecutionManager);
		final String clientIdentifier = new PhoneParametersService(getContext()).getuMovDeviceId();

		Callable<Result> call = new Callable<Result>() {
			@Override
			public Result call() {
				ActionImpl action = new ActionImpl();
				action.setConnectorId(connector.getId());
				action.setConnector(connector);
				Map<Action, Result> results = new RemoteConnectorsActionManagerImpl(inputContext,
						Collections.<Action>singletonList(action), getContext(), clientIdentifier).execute();
				Result result = results.get(action);
				// With no entry for this action a failure result is made, so this call never
				// answers null.
				return result != null ? result : failure("No answer from connector " + connector.getDescription());
			}
		};

		// Off the main thread the call runs inline, with no wait limit of its own; any exception
		// becomes a failure result.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			try {
				return call.call();
			} catch (Exception e) {
				return failure(e);
			}
		}

		// A new single-thread executor for each call; shutdownNow in finally interrupts a call
		// still running once the wait has run out.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			Future<Result> future = executor.submit(call);
			int timeOut = new SystemParametersService(getContext()).getSystemParameters().getTimeTimeOutConnection();
			// Example: a 30000 ms timeout waits 90000 ms. Multiplying by 3L widens to long, so a
			// large timeout cannot overflow int. Zero or negative uses the 120000 ms default.
			long waitMillis = timeOut > 0 ? timeOut * 3L : DEFAULT_CONNECTOR_WAIT_MILLIS;
			return future.get(waitMillis, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return failure(e);
		} finally {
			executor.shutdownNow();
		}
	}

	private Result failure(Exception e) {
		// Unwraps one level so an ExecutionException reports the connector's own exception;
		// toString stands in for a null message, so the result always carries text.
		Throwable cause = e.getCause() != null ? e.getCause() : e;
		return failure(cause.getMessage() != null ? cause.getMessage() : cause.toString());
	}

	private Result failure(String message) {
		Result result = new Result();
		result.setExceptionMessage(message);
		return result;
	}
}
