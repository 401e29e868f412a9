/*
 * Formats answer text: it builds and splits h:mm:ss duration strings, strips carriage returns and
 * replaces U+0080 characters with the euro sign.
 */
package com.cyvavik.umovandroid.util

object AnswerUtils {

    @JvmField
    val instance = this

    /**
     * Only single-character minutes and seconds are padded, so ("1", "5", "7") gives "1:05:07";
     * hours stay as given.
     */
    fun formatAnswerDurationField(hour: String, minute: String, second: String): String {
        return "$hour:${adjustMinutesAndSeconds(minute)}:${adjustMinutesAndSeconds(second)}"
    }

    private fun adjustMinutesAndSeconds(value: String): String {
        if (value.length == 1) {
            return "0$value"
        }
        return value
    }

    /**
     * A null duration or an index past the last part returns "00"; "2:05:07" with index 1 gives
     * "05".
     */
    fun formatDurationField(duration: String?, index: Int): String {
        try {
            return duration!!.split(":")[index]
        } catch (exception: Exception) { }
        return "00"
    }

    fun replaceEuroSignWithEncodingCorrectWhenHas(answer: String): String {
        return if (answer.contains("\u0080")) answer.replace("\u0080", "\u20AC") else answer
    }

    fun formatAnswer(answer: String): String {
        // Carriage returns are removed before the euro sign replacement.
        return replaceEuroSignWithEncodingCorrectWhenHas(replaceCarriageReturnWhenHas(answer))
    }

    fun replaceCarriageReturnWhenHas(answer: String): String {
        return if (answer.contains("\r")) answer.replace("\r", "") else answer
    }

}
