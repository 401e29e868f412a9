/*
 * Maps day identifiers 1 to 7, Sunday first, to upper-case day names in Portuguese, English or
 * Spanish, picked by the locale's language.
 */
package com.cyvavik.umovandroid.type

import java.util.Locale

enum class DayOfWeekType(
    val identifier: Int,
    val descriptionPtBr: String,
    val descriptionEnUs: String,
    val descriptionEsEs: String
) {

    SUNDAY(1, "DOMINGO", "SUNDAY", "DOMINGO"),
    MONDAY(2, "SEGUNDA", "MONDAY", "LUNES"),
    TUESDAY(3, "TERÇA", "TUESDAY", "MARTES"),
    WEDNESDAY(4, "QUARTA", "WEDNESDAY", "MIÉRCOLES"),
    THURSDAY(5, "QUINTA", "THURSDAY", "JUEVES"),
    FRIDAY(6, "SEXTA", "FRIDAY", "VIERNES"),
    SATURDAY(7, "SÁBADO", "SATURDAY", "SÁBADO");

    companion object {
        /**
         * An identifier that matches no constant, such as 0 or 8, yields an empty string for every
         * locale.
         */
        fun getDayOfWeekDescription(identifier: Int, locale: Locale): String {
            values().forEach { dayOfWeek ->
                if (dayOfWeek.identifier == identifier) {
                    return getDescriptionByLocale(dayOfWeek, locale)
                }
            }
            return ""
        }

        private fun getDescriptionByLocale(dayOfWeek: DayOfWeekType, locale: Locale): String {
            if (locale.language == "pt") {
                return dayOfWeek.descriptionPtBr
            }
            if (locale.language == "en") {
                return dayOfWeek.descriptionEnUs
            }
            // Any language other than pt or en, for example fr, gets the Spanish name.
            return dayOfWeek.descriptionEsEs
        }
    }
}
