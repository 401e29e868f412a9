/*
 * Carries the outcome of an online query through mutable fields; typeOnlineQuery tells callers
 * which of items or formOnlineQuery to read, and nothing here clears the other or checks that the
 * matching one is set.
 */
package com.cyvavik.umovandroid.model.onlinequery;

import com.cyvavik.umovandroid.sync.extraction.EntityExtractorException;

import java.io.Serializable;
import java.util.List;

/**
 * Result of an online query: type 0 is a list of items, type 1 a form. When the extraction of the
 * package failed, the exception is kept instead.
 */
public class ResultTypeOnlineQuery implements Serializable {

    /**
     * An int defaulting to 0, so a result whose type was never set reads as the list type.
     */
    private int typeOnlineQuery;
    private List<ListItemOnlineQuery> items;
    private FormOnlineQuery formOnlineQuery;
    private EntityExtractorException entityExtractorException;

    public EntityExtractorException getEntityExtractorException() {
        return entityExtractorException;
    }

    public FormOnlineQuery getFormOnlineQuery() {
        return formOnlineQuery;
    }

    public List<ListItemOnlineQuery> getItems() {
        return items;
    }

    public int getTypeOnlineQuery() {
        return typeOnlineQuery;
    }

    /**
     * Only the exception field is consulted, so a result can report an exception while still
     * holding items or a form.
     */
    public boolean hasEntityExtractorException() {
        return entityExtractorException != null;
    }

    public void setEntityExtractorException(EntityExtractorException entityExtractorException) {
        this.entityExtractorException = entityExtractorException;
    }

    public void setFormOnlineQuery(FormOnlineQuery formOnlineQuery) {
        this.formOnlineQuery = formOnlineQuery;
    }

    public void setItems(List<ListItemOnlineQuery> items) {
        this.items = items;
    }

    public void setTypeOnlineQuery(int typeOnlineQuery) {
        this.typeOnlineQuery = typeOnlineQuery;
    }
}
