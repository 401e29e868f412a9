package com.cyvavik.umovandroid.view.lib;

/**
 * What leaving the fields screen of an item does: whether its data is deleted, whether the agent
 * is asked first, and whether that question is the delete one (otherwise the exit without saving
 * one).
 */
public class BackFromFieldsScreenBehavior {

    private final boolean mustDeleteData;
    private final boolean mustAskConfirmation;
    private final boolean deleteMessageType;

    /**
     * The three flags are fixed here. FieldsPagesManager sets deleteMessageType only together with
     * mustDeleteData and mustAskConfirmation.
     */
    public BackFromFieldsScreenBehavior(boolean mustDeleteData, boolean mustAskConfirmation, boolean deleteMessageType) {
        this.mustDeleteData = mustDeleteData;
        this.mustAskConfirmation = mustAskConfirmation;
        this.deleteMessageType = deleteMessageType;
    }

    public boolean isDeleteMessageType() {
        return deleteMessageType;
    }

    public boolean isMustAskConfirmation() {
        return mustAskConfirmation;
    }

    public boolean isMustDeleteData() {
        return mustDeleteData;
    }
}
