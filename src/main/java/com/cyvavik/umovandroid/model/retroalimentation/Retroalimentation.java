package com.cyvavik.umovandroid.model.retroalimentation;

import java.util.List;

/**
 * A retroalimentation of an activity (read from the activity's JSON): the answers of some fields
 * are written back to an entity (entity "customEntityEntry" for entries of a custom entity) by
 * inserting, updating, or updating and otherwise inserting its records. It runs on the mobile
 * only when marked so, at its execution moment (1 when the activity is finalized, 2 when an item
 * is finalized).
 */
public class Retroalimentation {

    private static final String ENTITY_CUSTOM_ENTITY_ENTRY = "customEntityEntry";

    private String entity;
    /**
     * Null when no operation was read. Calling the is* methods on it then throws.
     */
    private Operation operation;
    /**
     * 1 runs it when the activity is finalized, 2 when an item is finalized. It is 0 until read,
     * which matches neither.
     */
    private int executionMoment;
    private boolean executeOnMobile;
    private List<RetroalimentationFields> retroalimentationFields;

    public String getEntity() {
        return entity;
    }

    public int getExecutionMoment() {
        return executionMoment;
    }

    public Operation getOperation() {
        return operation;
    }

    public List<RetroalimentationFields> getRetroalimentationFields() {
        return retroalimentationFields;
    }

    public boolean isEntityCustomEntityEntry() {
        // The constant comes first, so a null entity gives false instead of throwing.
        return ENTITY_CUSTOM_ENTITY_ENTRY.equals(entity);
    }

    public boolean mustExecuteOnMobile() {
        return executeOnMobile;
    }

    /**
     * What is done to the records of the entity.
     */
    public enum Operation {
        INSERT,
        UPDATE,
        INSERT_OR_UPDATE;

        public boolean isInsertOperation() {
            return this == INSERT;
        }

        public boolean isInsertOrUpdateOperation() {
            return this == INSERT_OR_UPDATE;
        }

        public boolean isUpdateOperation() {
            return this == UPDATE;
        }
    }
}
