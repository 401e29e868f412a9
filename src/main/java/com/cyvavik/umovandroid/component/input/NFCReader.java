package com.cyvavik.umovandroid.component.input;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads what an NFC tag carries: the text of its NDEF text record, the payload of its first
 * record as text (the JSON of a login tag) or the tag's id as a decimal number.
 */
public class NFCReader {

    private static final String MIME_TEXT_PLAIN = "text/plain";

    private NdefRecord[] getRecords(Tag tag) {
        // A null tag is treated as a tag with no records.
        if (tag == null) {
            return new NdefRecord[0];
        }
        Ndef ndef = Ndef.get(tag);
        // Null for a tag without NDEF support or with an empty message. The cached message needs
        // no connection to the tag.
        NdefMessage message = ndef == null ? null : ndef.getCachedNdefMessage();
        return message == null ? new NdefRecord[0] : message.getRecords();
    }

    private static boolean isTextRecord(NdefRecord record) {
        return record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT);
    }

    /**
     * An NDEF text record: a status byte (bit 7 set for UTF-16, bits 0-5 the length of the
     * language code), the language code, then the text.
     */
    private static String decodeTextRecord(NdefRecord record) {
        byte[] payload = record.getPayload();
        if (payload.length == 0) {
            return "";
        }
        // Example: status byte 0x02 means UTF-8 with a two-byte language code such as "en", so the
        // text starts at index 3.
        Charset charset = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
        int languageCodeLength = payload[0] & 0x3F;
        int start = 1 + languageCodeLength;
        // A language code longer than the payload gives "" instead of an out-of-range read.
        if (start > payload.length) {
            return "";
        }
        return new String(payload, start, payload.length - start, charset);
    }

    /**
     * The text of a "text/plain" tag, or null when the tag holds no text record.
     */
    public String readText(Tag tag, String mimeType) {
        // Only "text/plain" tags are read; other MIME types give null even when they hold a text
        // record.
        if (!MIME_TEXT_PLAIN.equals(mimeType)) {
            return null;
        }
        // The first text record wins; any later ones are ignored.
        for (NdefRecord record : getRecords(tag)) {
            if (isTextRecord(record)) {
                return decodeTextRecord(record);
            }
        }
        return null;
    }

    /**
     * The payload of the tag's first record as text: the text of a text record, the content of a
     * MIME record. Null when the tag carries no NDEF message.
     */
    public String readJson(Tag tag, String mimeType) {
        NdefRecord[] records = getRecords(tag);
        if (records.length == 0) {
            return null;
        }
        NdefRecord record = records[0];
        if (isTextRecord(record)) {
            return decodeTextRecord(record);
        }
        // Any other record's raw payload is read as UTF-8 whatever its type; mimeType is not used.
        return new String(record.getPayload(), Charset.forName("UTF-8"));
    }

    /**
     * The tag id read as an unsigned number, most significant byte first.
     */
    public String readTagIdAsDecimalFormat(Tag tag, String mimeType) {
        if (tag == null || tag.getId() == null) {
            return null;
        }
        // Signum 1 keeps a set high bit from making the number negative: bytes 0x01 0xFF give
        // "511".
        return new BigInteger(1, tag.getId()).toString();
    }
}
