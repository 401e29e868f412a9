package com.cyvavik.umovandroid.lib.language;

/**
 * Looks up the texts of the agent's language by key. Subclasses say where the texts come from;
 * a key with no text gives the key itself, so a message can always be built.
 */
public abstract class LanguageExpressionsRetriever {

	/**
	 * @return the text for the key, or null when there is none
	 */
	protected abstract String findExpression(String key);

	/**
	 * A key with no text comes back as the key itself, so the result is null only when the key is
	 * null.
	 */
	public String getValue(String key) {
		String expression = findExpression(key);
		return expression == null ? key : expression;
	}

	/**
	 * Fills the placeholders "{0}", "{1}"... of the text with the parameters, in order.
	 */
	public String getValue(String key, Object... params) {
		String expression = getValue(key);

		if (expression != null && params != null) {
			for (int i = 0; i < params.length; i++) {
				// Every occurrence of a placeholder is replaced. Placeholders with no matching
				// parameter stay in the text, and a null parameter is written as "null".
				expression = expression.replace("{" + i + "}", String.valueOf(params[i]));
			}
		}

		return expression;
	}
}
