package br.com.trevisantecnologia.umov.eca.connector.context.output;

/**
 * Stand-in for the ECA connector library (event-condition-action rules calling connectors; not served by any registry): where a data block's values go: an entity (such as "SectionField") by its alternative
 * identifier, optionally within a given section and item.
 */
public class Destination {

    private String entity;
    private String identifier;
    private String sectionIdentifier;
    private String itemIdentifier;

    public String getEntity() {
        return entity;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getSectionIdentifier() {
        return sectionIdentifier;
    }

    public String getItemIdentifier() {
        return itemIdentifier;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setSectionIdentifier(String sectionIdentifier) {
        this.sectionIdentifier = sectionIdentifier;
    }

    public void setItemIdentifier(String itemIdentifier) {
        this.itemIdentifier = itemIdentifier;
    }
}
