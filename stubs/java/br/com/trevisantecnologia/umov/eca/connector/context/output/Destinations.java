package br.com.trevisantecnologia.umov.eca.connector.context.output;

import java.util.ArrayList;

/**
 * Stand-in for the ECA connector library (event-condition-action rules calling connectors; not served by any registry): the destinations of one data block.
 */
public class Destinations extends ArrayList<Destination> {
}
