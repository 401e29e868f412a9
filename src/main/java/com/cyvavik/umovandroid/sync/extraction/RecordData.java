package com.cyvavik.umovandroid.sync.extraction;

import java.util.List;

/**
 * The fields of one record, read in order. A field past the end of the record reads as null
 * (text) or 0 (numbers); an empty number reads as 0; a number that does not parse ends the
 * extraction with an EntityExtractorException. Booleans are sent as 1 or 0.
 */
public class RecordData {
    private final List<String> fields;
    private int position;

    public RecordData(List<String> fields) {
        this.fields = fields;
        this.position = 0;
    }

    /**
     * Only "1", after trimming, is true. "0", "2", empty fields and missing fields are all false.
     */
    public boolean getNextBooleanAs1Or0() {
        return getNextInt() == 1;
    }

    public int getNextInt() {
        String value = getNextNumber();
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new EntityExtractorException("Invalid integer number at field " + position + ": " + value, e);
        }
    }

    public long getNextLong() {
        String value = getNextNumber();
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new EntityExtractorException("Invalid long number at field " + position + ": " + value, e);
        }
    }

    /**
     * Like getNextLong, but an empty field reads as null.
     */
    public Long getNextLongOrNull() {
        String value = getNextNumber();
        try {
            return value == null ? null : Long.valueOf(value);
        } catch (NumberFormatException e) {
            throw new EntityExtractorException("Invalid long number at field " + position + ": " + value, e);
        }
    }

    public String getNextString() {
        if (position >= fields.size()) {
            // Advancing even past the end keeps later reads aligned with their field positions,
            // and they all keep returning null.
            position++;
            return null;
        }
        return fields.get(position++);
    }

    /**
     * Passes over one field without reading it. Going past the end is harmless because reads there
     * return null.
     */
    public void skip() {
        position++;
    }

    /**
     * The next field trimmed, or null when it is missing or empty.
     */
    private String getNextNumber() {
        String value = getNextString();
        if (value == null) {
            return null;
        }
        // Surrounding spaces are dropped, so " 42 " parses as 42 and "   " counts as empty.
        value = value.trim();
        return value.length() == 0 ? null : value;
    }
}
