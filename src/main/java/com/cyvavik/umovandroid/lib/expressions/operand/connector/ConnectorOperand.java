package com.cyvavik.umovandroid.lib.expressions.operand.connector;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import br.com.trevisantecnologia.umov.eca.connector.Connector;
import br.com.trevisantecnologia.umov.eca.connector.context.output.Entry;
import br.com.trevisantecnologia.umov.eca.connector.context.output.Result;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.util.StringUtils;
import com.cyvavik.umovandroid.model.eca.ConnectorImpl;
import com.cyvavik.umovandroid.service.eca.ConnectorService;
import com.cyvavik.umovandroid.service.eca.EcaService;

import java.util.List;

@FormulaOperandToken(ConnectorOperand.TOKEN_CALL_CONNECTOR)
public class ConnectorOperand extends Operand {

	public final static String TOKEN_CALL_CONNECTOR = "O";

	private ConnectorService connectorService;
	private EcaService ecaService;

	@FormulaOperandArg(0)
	private long connectorId;
	private String connectorName = null;
	private String errorMessage;

	/**
	 * On success, only the first entry's value is used, and an empty entry list yields "". On
	 * failure, a configured default return error becomes the value. Otherwise the error is thrown,
	 * preferring the connector's message, then the response's message, then a generic text.
	 */
	private ExpressionValue convertEcaResponseToExpressionValue(Result result, ConnectorImpl connector) {

		String value = "";

		if (validateResult(result, connector)) {

			if (result.getEntries().size() > 0)
				value = ((Entry) result.getEntries().get(0)).getValue();

		} else {

			// Case is erro (different code), check if there is a default error message to show instead of the
			// exception. If the property is not filled, check if there is an error message. Otherwise,
			// use it to raise the exception.
			if (StringUtils.isEmpty(connector.getDefaultReturnError())) {

				// No default error message specified. Use the connector's error message, then the message from
				// the response. Otherwise, use "Invalid result" message.
				if (StringUtils.isEmpty(connector.getErrorMessage())) {

					if (StringUtils.isEmpty(result.getMessage()))
						throw new RuntimeException(getContext().getString(R.string.formula_connector_invalid_result));
					else
						throw new RuntimeException(result.getMessage());

				} else {

					throw new RuntimeException(connector.getErrorMessage());
				}

			} else {

				// There is a default error message to show. Use it (even if the response had an error message).
				value = connector.getDefaultReturnError();
			}
		}

		// The entry value or default error may be null, and the result is always a non-null string
		// value.
		if (value == null)
			value = "";

		return new ExpressionValue(value);
	}

	private ConnectorImpl getConnector(long connectorId) {

		ConnectorImpl connector = getConnectorService().retrieveById(connectorId);

		if (connector == null)
			throw new RuntimeException(getContext().getString(R.string.formula_connector_not_found));

		return connector;
	}

	private String getConnectorName(long connectorId) {

		return getConnector(connectorId).getDescription();
	}

	/**
	 * The connector must be of type '1' and its return type must be 'A', 'N'
	 * or 'L'.
	 * 
	 * @return True if the connector, in its current state, is compatible to the
	 *         system.
	 */
	private boolean validateConnector(ConnectorImpl connector) {

		char connectorReturnType = connector.getReturnType();

		// Only connectors of type '1' returning 'A', 'N' or 'L' can be called. Any other connector
		// is rejected before the call is made.
		return connector.getType().charValue() == '1'
				&& (connectorReturnType == 'A' || connectorReturnType == 'N' || connectorReturnType == 'L');
	}

	/**
	 * Validate if the return code (from the response) must be the same as the
	 * one configured in the ECA module.
	 * 
	 * @param result
	 *            Connector response.
	 * @param connector
	 *            Connector entity (including the return code).
	 * @return True if the result code is the same one configured in connectors.
	 */
	private boolean validateResult(Result result, Connector connector) {

		// A null result code always counts as failure, whatever the configured successful code is.
		return result.getCode() != null && result.getCode().longValue() == connector.getSuccessfulReturnCode().longValue();
	}

	@Override
	public ExpressionValue calculateValue() {

		ExpressionValue expValue = null;

		try {

			// The name is fetched first, so an error description can include it. If the connector
			// is missing, the name stays null and the description shows only the error.
			connectorName = getConnectorName(connectorId);
			expValue = callConnector(connectorId);

		} catch (Exception e) {

			// Failures never propagate: the operand evaluates to "" and keeps the message for
			// getOperandDescription.
			errorMessage = e.getMessage();
			expValue = new ExpressionValue("");

			// The toast is posted to the main looper because calculateValue may run off the UI
			// thread. An empty message shows nothing.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {

					if (!StringUtils.isEmpty(e.getMessage()))
						Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}

		return expValue;
	}

	/**
	 * Call the connector.
	 * 
	 * @return Connector response, ready to be used in the expression.
	 */
	public ExpressionValue callConnector(long connectorId) {

		ConnectorImpl connector = getConnector(connectorId);

		if (validateConnector(connector)) {

			return callConnector(connector);

		} else {

			throw new RuntimeException(getContext().getString(R.string.formula_connector_invalid));
		}
	}

	public long getConnectorId() {
		return connectorId;
	}

	public ConnectorService getConnectorService() {

		if (connectorService == null)
			connectorService = new ConnectorService(getContext());

		return connectorService;
	}

	public EcaService getEcaService() {

		if (ecaService == null)
			ecaService = new EcaService(getContext());

		return ecaService;
	}

	@Override
	public String getOperandDescription() {

		// Reading the value here may trigger the connector call on first use, which also sets
		// connectorName and errorMessage.
		ExpressionValue value = getValue();
		String description = "";

		if (value.isValid()) {
			description = value.getDescription();
		} else {
			StringBuffer buffer = new StringBuffer();
			// The error text is wrapped as "name (error)" only when the name was retrieved before
			// the failure.
			boolean connectorNameWasRentrieved = connectorName != null;

			if (connectorNameWasRentrieved) {
				buffer.append(connectorName);
				buffer.append(" (");
			}

			buffer.append(errorMessage);

			if (connectorNameWasRentrieved)
				buffer.append(")");

			description = buffer.toString();
		}

		return description;
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		return null;
	}

	public void setConnectorId(long connectorId) {
		this.connectorId = connectorId;
	}

	public void setConnectorService(ConnectorService connectorService) {
		this.connectorService = connectorService;
	}

	public void setEcaService(EcaService ecaService) {
		this.ecaService = ecaService;
	}

	/**
	 * Call the connector.
	 * 
	 * @return Connector response, ready to be used in the expression.
	 */
	private ExpressionValue callConnector(ConnectorImpl connector) {

		// Call the asynchronous connector through the ECA service.
		Result result = getEcaService().callAsynchronousConnector(connector, getTaskExecutionManager());
		ExpressionValue expValue = convertEcaResponseToExpressionValue(result, connector);

		return expValue;
	}
}
