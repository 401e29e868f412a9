/*
 * Maps single-letter codes to label font sizes 14, 18 or 22; an unknown or differently cased code
 * yields null.
 */
package com.cyvavik.umovandroid.type

enum class FontSizeLabelFieldType(val type: String, val size: Float) {
    SMALL("P", 14f),
    MEDIUM("M", 18f),
    LARGE("G", 22f);

    companion object {
        fun getFontSizeType(type: String): FontSizeLabelFieldType? {
            values().forEach { fontSize ->
                if (fontSize.type.equals(type)) return fontSize
            }
            return null;
        }
    }
}
