/*
 * Gives each component base class a fixed integer code from 1 to 19, and maps a code back to its
 * constant. The integer, not the ordinal, is what goes into the parcel, so reordering constants
 * does not change saved codes.
 */
package com.cyvavik.umovandroid.component;

/**
 * Tag written first in a component's parcel (writeComponentTypeToParcel), so ComponentsFactory
 * knows which base class reads the rest of it back.
 */
public enum ComponentBaseType {

    TEXTBOX_BASE_COMPONENT(1),
    LABEL_BASE_COMPONENT(2),
    TIME_BASE_COMPONENT(3),
    IMAGE_BASE_COMPONENT(4),
    LOGIC_BASE_COMPONENT(5),
    LIST_BASE_COMPONENT(6),
    QUALIFICATION_BASE_COMPONENT(7),
    SECTION_BASE_COMPONENT(8),
    GEOCOORDINATE_BASE_COMPONENT(9),
    LINEAR_DISTANCE_BASE_COMPONENT(10),
    ADDRESS_BASE_COMPONENT(11),
    AUDIO_RECORDER_BASE_COMPONENT(12),
    VIDEO_RECORDER_COMPONENT(13),
    MULTIMEDIA_BASE_COMPONENT(14),
    CAROUSEL_BASE_COMPONENT(15),
    DURATION_BASE_COMPONENT(16),
    CHRONOMETER_BASE_COMPONENT(17),
    DATE_BASE_COMPONENT(18),
    DOCUMENT_BASE_COMPONENT(19);

    /**
     * Codes must stay unique, because getByType returns the first constant whose code matches.
     */
    private final int type;

    ComponentBaseType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Scans every constant linearly: 6 gives LIST_BASE_COMPONENT, while 0 or 20 gives null, which
     * createRestoredComponent turns into a null component.
     */
    public static ComponentBaseType getByType(int type) {
        for (ComponentBaseType componentBaseType : values()) {
            if (componentBaseType.type == type) {
                return componentBaseType;
            }
        }
        return null;
    }
}
