package br.com.trevisantecnologia.umov.eca.connector.context.output;

/**
 * Stand-in for the ECA connector library (event-condition-action rules calling connectors; not served by any registry): one data block of a connector's answer, values and the destinations they are written to.
 */
public class Data {

    private Destinations destinations = new Destinations();
    private Values values = new Values();

    public Destinations getDestinations() {
        return destinations;
    }

    public Values getValues() {
        return values;
    }

    public void setDestinations(Destinations destinations) {
        this.destinations = destinations;
    }

    public void setValues(Values values) {
        this.values = values;
    }
}
