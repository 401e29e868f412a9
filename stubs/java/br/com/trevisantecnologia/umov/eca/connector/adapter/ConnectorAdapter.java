package br.com.trevisantecnologia.umov.eca.connector.adapter;

import br.com.trevisantecnologia.umov.eca.connector.context.input.InputContext;
import br.com.trevisantecnologia.umov.eca.connector.context.output.Result;

/**
 * Stand-in for the ECA connector library (event-condition-action rules calling connectors; not served by any registry): calls one connector with the input context and answers its result.
 */
public interface ConnectorAdapter {

    Result execute(InputContext inputContext);
}
