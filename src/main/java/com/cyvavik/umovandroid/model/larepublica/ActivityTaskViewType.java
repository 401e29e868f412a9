package com.cyvavik.umovandroid.model.larepublica;

/**
 * How the activities of a task are shown on the expandable activities screen: as a list or as a
 * grid. Stored by its identifier (column activityTaskViewType).
 */
public enum ActivityTaskViewType {

    NOT_DEFINED(0),
    LIST(1),
    GRID(2);

    /**
     * The identifier is what gets stored. Changing one breaks the reading of stored values, while
     * reordering the constants does not.
     */
    private int identifier;

    ActivityTaskViewType(int identifier) {
        this.identifier = identifier;
    }

    /**
     * Any unknown identifier falls back to NOT_DEFINED.
     */
    public static ActivityTaskViewType parseByIdentifier(int identifier) {
        for (ActivityTaskViewType type : values()) {
            if (type.getIdentifier() == identifier) {
                return type;
            }
        }
        return NOT_DEFINED;
    }

    public int getIdentifier() {
        return identifier;
    }
}
