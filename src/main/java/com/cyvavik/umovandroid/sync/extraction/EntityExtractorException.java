package com.cyvavik.umovandroid.sync.extraction;

/**
 * A record of a sync package that could not be read. The ExtractionManager adds the entity and
 * the record position; the message then tells all three. It is unchecked, so it ends the
 * extraction wherever it is thrown, and serializable (as every exception is), so an online query
 * result can carry it in an intent.
 */
public class EntityExtractorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Stays -1 until the record position is set.
     */
    private int registerIndex = -1;
    private String entityName;

    public EntityExtractorException(String message, Throwable cause) {
        super(message, cause);
    }

    public void setRegisterIndex(int registerIndex) {
        this.registerIndex = registerIndex;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /**
     * The cause, followed by the entity and record when they are known, e.g.
     * "Invalid number: x (entity TaskExtractor (18), record 3)".
     */
    @Override
    public String getMessage() {
        // Without an entity name the record index is left out too, even when it was set.
        if (entityName == null) {
            return super.getMessage();
        }
        return super.getMessage() + " (entity " + entityName + ", record " + registerIndex + ")";
    }
}
