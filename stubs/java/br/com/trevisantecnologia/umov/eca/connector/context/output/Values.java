package br.com.trevisantecnologia.umov.eca.connector.context.output;

import java.util.ArrayList;

/**
 * Stand-in for the ECA connector library (event-condition-action rules calling connectors; not served by any registry): the values of one data block of a connector's answer.
 */
public class Values extends ArrayList<Entry> {
}
