/*
 * Checks AnswerUtils' duration answers: the hours, minutes and seconds are formatted as h:mm:ss,
 * with minutes and seconds padded to two digits. Reading a part by its index gives two digits, or
 * "00" when the answer is null or lacks that part, as "1:2" does at index 2.
 */
package com.cyvavik.umovandroid.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnswerUtilsTest {

    @Test
    public void durationAnswerPadsMinutesAndSecondsAndReadsBackEachPart() {
        String answer = AnswerUtils.INSTANCE.formatAnswerDurationField("5", "3", "17");

        assertEquals("5:03:17", answer);
        assertEquals("03", AnswerUtils.INSTANCE.formatDurationField(answer, 1));
        assertEquals("00", AnswerUtils.INSTANCE.formatDurationField("1:2", 2));
        assertEquals("00", AnswerUtils.INSTANCE.formatDurationField(null, 0));
    }
}
