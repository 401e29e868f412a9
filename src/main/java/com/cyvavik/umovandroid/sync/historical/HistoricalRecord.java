package com.cyvavik.umovandroid.sync.historical;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One record of a historical entity sent to the server: its fields, in order, joined by '|'. A
 * null field is sent empty. Plain fields (numbers, dates, codes) are written as they are; free
 * text goes through addFieldWithEscapeOfProtocolCharactersAndUrlEncode, so it can never be
 * taken for a separator.
 */
public class HistoricalRecord {

    private final List<String> fields = new ArrayList<String>();

    public void addField(Object value) {
        // A null and an empty string are sent the same way.
        fields.add(value == null ? "" : String.valueOf(value));
    }

    /**
     * The text is URL encoded (UTF-8) and then every protocol character left ('\', '|', '^',
     * '*' and '='; URL encoding keeps '*') gets a '\' before it. For example "a*b|c" is sent as
     * "a\*b%7Cc".
     */
    public void addFieldWithEscapeOfProtocolCharactersAndUrlEncode(String value) {
        if (value == null) {
            fields.add("");
            return;
        }

        String encoded;
        try {
            // UTF-8 is always supported by the Java platform, so the catch is not expected to run.
            encoded = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }

        StringBuilder escaped = new StringBuilder(encoded.length());
        // After URL encoding only '*' of these five can still appear, but all are checked. A space
        // becomes '+', which is not escaped.
        for (int i = 0; i < encoded.length(); i++) {
            char character = encoded.charAt(i);
            switch (character) {
                case '\\':
                case '|':
                case '^':
                case '*':
                case '=':
                    escaped.append('\\');
                    break;
            }
            escaped.append(character);
        }
        fields.add(escaped.toString());
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            // No separator before the first field or after the last: fields 12, "" and 7 give
            // "12||7"; no fields give "".
            if (i > 0) {
                text.append('|');
            }
            text.append(fields.get(i));
        }
        return text.toString();
    }
}
