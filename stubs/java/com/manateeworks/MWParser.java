package com.manateeworks;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Manatee Works engine's MWParser (com.manateeworks, not served by any
 * registry): turns a result into JSON for a parser format. Only the GS1 format (1) is read here:
 * its element strings, each an application identifier in parentheses followed by its data, become
 * {"AI": "value", ...}; other formats, and data not in that form, answer null.
 */
public final class MWParser {

    public static final int MWP_PARSER_MASK_GS1 = 1;

    private MWParser() {
    }

    public static String MWPgetJSON(int parserMask, byte[] data) {
        if (parserMask != MWP_PARSER_MASK_GS1 || data == null) {
            return null;
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("(")) {
            return null;
        }
        StringBuilder json = new StringBuilder("{");
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) != '(') {
                return null;
            }
            int close = text.indexOf(')', i);
            if (close < 0) {
                return null;
            }
            String ai = text.substring(i + 1, close);
            int next = text.indexOf('(', close);
            String value = next < 0 ? text.substring(close + 1) : text.substring(close + 1, next);
            if (json.length() > 1) {
                json.append(',');
            }
            json.append('"').append(ai).append("\":\"").append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            i = next < 0 ? text.length() : next;
        }
        return json.append('}').toString();
    }
}
