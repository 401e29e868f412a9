package com.cyvavik.umovandroid.model.larepublica;

/**
 * How the tasks of a group are shown on the expandable tasks screen: lists, banners, horizontal
 * rows of cards taking a third, half or all of the width, or a grid of half-width cards. Stored by
 * its identifier (column viewTaskType, default 0).
 */
public enum TaskViewType {

    /**
     * Identifier 0 matches the column default, so rows never given a view type read as
     * NOT_DEFINED.
     */
    NOT_DEFINED(0),
    LIST_WITH_TEXT_AND_SMALL_IMAGE(1),
    LIST_WITH_TEXT_AND_BIG_IMAGE(2),
    LIST_WITHOUT_IMAGE_ONLY_TEXT(3),
    BANNER(4),
    CARD_33(5),
    CARD_50(6),
    CARD_100(7),
    GRID_WITH_CARD_50(8);

    /**
     * The identifier is what gets stored. Changing one breaks the reading of stored values, while
     * reordering the constants does not.
     */
    private int identifier;

    TaskViewType(int identifier) {
        this.identifier = identifier;
    }

    /**
     * Any unknown identifier falls back to NOT_DEFINED.
     */
    public static TaskViewType parseByIdentifier(int identifier) {
        for (TaskViewType type : values()) {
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
