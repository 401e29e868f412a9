package com.cyvavik.umovandroid.lib.expressions.tree;

import com.cyvavik.umovandroid.lib.vo.ExpressionVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tokens of an expression, as the parsers and the SQL converters walk them. Tokens are
 * separated by spaces:
 * <ul>
 * <li>operands: "$X{arg0;arg1;...}" where X is an operand token ("F" field, "I" item, "L"
 * location, "P" agent, "T" task, "C" custom entity, "O" connector, "M" function), a constant
 * written as is ("10", "2024-03-05", "A") or between double quotes ("two words", with "" for a
 * quote inside);</li>
 * <li>arithmetic operators "+", "-", "*" or "x", "/" and ".." (joins texts);</li>
 * <li>comparisons "eq", "neq", "gr", "le", "greq", "leeq", "contains" and the connectors "and",
 * "or";</li>
 * <li>parentheses, which group tokens into a child level.</li>
 * </ul>
 * So "$F{12} + $F{13}" adds two fields and "$F{12} gr 10 and $F{13} eq A" checks two conditions.
 */
public class ExpressionTree {

	public static final List<String> ARITHMETICAL_OPERATORS = Arrays.asList("+", "-", "*", "x", "/", "..");
	public static final List<String> COMPARISON_OPERATORS = Arrays.asList("eq", "neq", "gr", "le", "greq", "leeq", "contains");
	public static final List<String> LOGICAL_OPERATORS = Arrays.asList("and", "or");

	/**
	 * The root has an empty token and no parent. Sibling moves on it give false.
	 */
	private final ExpressionTreeNode root = new ExpressionTreeNode("", ExpressionTreeNode.Type.ROOT, null);
	private String syntaxError;
	private boolean hasParentheses;

	public ExpressionTree(ExpressionVO expression) {
		// A null expression or text leaves the root empty, with no syntax error.
		build(expression == null ? null : expression.getExpression());
	}

	private static boolean isOperator(String token) {
		return ARITHMETICAL_OPERATORS.contains(token) || COMPARISON_OPERATORS.contains(token)
				|| LOGICAL_OPERATORS.contains(token);
	}

	private void build(String text) {
		if (text == null) {
			return;
		}

		List<ExpressionTreeNode> levels = new ArrayList<ExpressionTreeNode>();
		levels.add(root);
		int length = text.length();
		int i = 0;

		// Reading stops at the first error. Tokens read before it stay in the tree.
		while (i < length && syntaxError == null) {
			char c = text.charAt(i);
			ExpressionTreeNode level = levels.get(levels.size() - 1);

			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '(') {
				ExpressionTreeNode group = new ExpressionTreeNode("()", ExpressionTreeNode.Type.GROUP, level);
				level.addChild(group);
				levels.add(group);
				hasParentheses = true;
				i++;
			} else if (c == ')') {
				if (levels.size() == 1) {
					// Positions in messages count from 1.
					syntaxError = "')' at " + (i + 1) + " closes no '('";
				} else {
					levels.remove(levels.size() - 1);
				}
				i++;
			} else if (c == '"') {
				int end = findQuoteEnd(text, i);
				if (end == -1) {
					syntaxError = "quote at " + (i + 1) + " is not closed";
				} else {
					// The quoted token keeps its quotes and its doubled inner quotes. Here end is
					// the closing quote, hence end + 1.
					level.addChild(new ExpressionTreeNode(text.substring(i, end + 1), ExpressionTreeNode.Type.OPERAND, level));
					i = end + 1;
				}
			} else if (c == '$') {
				int end = findOperandEnd(text, i);
				if (end == -1) {
					syntaxError = "operand at " + (i + 1) + " is not closed";
				} else {
					// Here end is already exclusive, unlike for quotes.
					level.addChild(new ExpressionTreeNode(text.substring(i, end), ExpressionTreeNode.Type.OPERAND, level));
					i = end;
				}
			} else {
				// A plain token ends only at whitespace or a parenthesis, so "10)" gives "10" and
				// then ")".
				int end = i;
				while (end < length && !Character.isWhitespace(text.charAt(end)) && text.charAt(end) != '('
						&& text.charAt(end) != ')') {
					end++;
				}
				String token = text.substring(i, end);
				level.addChild(new ExpressionTreeNode(token,
						isOperator(token) ? ExpressionTreeNode.Type.OPERATOR : ExpressionTreeNode.Type.OPERAND, level));
				i = end;
			}
		}

		// Any group still open at the end of the text is an error.
		if (syntaxError == null && levels.size() > 1) {
			syntaxError = "'(' is not closed";
		}
	}

	/**
	 * Index of the quote that closes the one at start; "" inside stands for a quote.
	 */
	static int findQuoteEnd(String text, int start) {
		int i = start + 1;
		while (i < text.length()) {
			if (text.charAt(i) == '"') {
				// A doubled quote is skipped as one character: in "a""b" the quote after b closes.
				if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
					i += 2;
					continue;
				}
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * End (exclusive) of the operand that starts with "$" at start: the token letters, then the
	 * arguments between braces, which may nest braces and quotes. -1 when a brace is not closed.
	 */
	static int findOperandEnd(String text, int start) {
		int i = start + 1;
		while (i < text.length() && Character.isLetter(text.charAt(i))) {
			i++;
		}
		if (i >= text.length() || text.charAt(i) != '{') {
			// With no brace the operand is "$" and its letters alone, as "$F".
			return i;
		}
		// Depth starts at the first brace. Braces inside quotes are not counted: in "$F{"}"}" the
		// quoted "}" does not close it.
		int depth = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '"') {
				int end = findQuoteEnd(text, i);
				if (end == -1) {
					return -1;
				}
				i = end + 1;
				continue;
			}
			if (c == '{') {
				depth++;
			} else if (c == '}') {
				depth--;
				if (depth == 0) {
					return i + 1;
				}
			}
			i++;
		}
		return -1;
	}

	private void collect(ExpressionTreeNode node, ExpressionTreeNode.Type type, List<ExpressionTreeNode> result) {
		// Depth first, each node before its children, so results follow the order of the text.
		for (ExpressionTreeNode child : node.getChildren()) {
			if (child.getType() == type) {
				result.add(child);
			}
			collect(child, type, result);
		}
	}

	public ExpressionTreeIterator createIterator() {
		return new ExpressionTreeIterator(root);
	}

	/**
	 * Operands of every level, from left to right.
	 */
	public List<ExpressionTreeNode> getAllOperandNodes() {
		List<ExpressionTreeNode> result = new ArrayList<ExpressionTreeNode>();
		collect(root, ExpressionTreeNode.Type.OPERAND, result);
		return result;
	}

	/**
	 * Operators of every level, from left to right.
	 */
	public List<ExpressionTreeNode> getAllOperatorNodes() {
		List<ExpressionTreeNode> result = new ArrayList<ExpressionTreeNode>();
		collect(root, ExpressionTreeNode.Type.OPERATOR, result);
		return result;
	}

	public ExpressionTreeNode getRoot() {
		return root;
	}

	/**
	 * Why the text could not be read into tokens, or null when it could.
	 */
	public String getSyntaxError() {
		return syntaxError;
	}

	public boolean hasParentheses() {
		return hasParentheses;
	}
}
