package com.cyvavik.umovandroid.lib.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers for values read from records and expressions.
 */
public class StringUtils {

	/**
	 * True for null and for "".
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Splits on every occurrence of the separator, taken literally; "a_b" on "_" gives ["a", "b"]
	 * and a null value gives an empty array.
	 *
	 * @param ignoreCase          matches the separator without regard to case
	 * @param removeEmptyTokens   drops tokens that are empty (after trimming, when trimTokens is set)
	 * @param trimTokens          trims spaces around each token, so "-30.03, -51.22" on "," gives
	 *                            ["-30.03", "-51.22"]
	 */
	public String[] split(String value, String separator, boolean ignoreCase, boolean removeEmptyTokens, boolean trimTokens) {
		List<String> tokens = new ArrayList<String>();

		if (value == null) {
			return new String[0];
		}

		// An empty or null separator gives the whole value as one token.
		if (isEmpty(separator)) {
			tokens.add(value);
		} else {
			// Only the search is done on lowercased text; tokens are cut from the original, so
			// their case is kept.
			String searchIn = ignoreCase ? value.toLowerCase() : value;
			String searchFor = ignoreCase ? separator.toLowerCase() : separator;
			int start = 0;
			int index = searchIn.indexOf(searchFor, start);

			while (index != -1) {
				tokens.add(value.substring(start, index));
				// Matches never overlap, so "aaa" split on "aa" gives ["", "a"].
				start = index + separator.length();
				index = searchIn.indexOf(searchFor, start);
			}
			// The tail is always added, so "a_" gives ["a", ""] and "" gives [""] unless
			// removeEmptyTokens is set.
			tokens.add(value.substring(start));
		}

		List<String> result = new ArrayList<String>();
		for (String token : tokens) {
			String finalToken = trimTokens ? token.trim() : token;
			if (!(removeEmptyTokens && finalToken.length() == 0)) {
				result.add(finalToken);
			}
		}

		return result.toArray(new String[result.size()]);
	}
}
