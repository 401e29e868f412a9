/*
 * Maps integer codes 0, 1 and 2 to label font styles, each with an equal typeface value; an
 * unknown code yields null.
 */
package com.cyvavik.umovandroid.type

enum class FontTypeLabelFieldType(val type: Int, val typeface: Int) {
    REGULAR(0, 0),
    BOLD(1, 1),
    ITALIC(2, 2);

    companion object {
        fun getFontType(typeValue: Int): FontTypeLabelFieldType? {
            values().forEach { fontType ->
                if (fontType.type == typeValue) return fontType
            }
            return null;
        }
    }
}
