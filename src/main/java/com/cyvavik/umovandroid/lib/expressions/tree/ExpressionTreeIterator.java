package com.cyvavik.umovandroid.lib.expressions.tree;

import java.util.List;

/**
 * Walks an expression tree. It starts on the root; goDown enters the children of the current
 * node, and the sibling moves walk the tokens of one level from left to right.
 */
public class ExpressionTreeIterator {

	private ExpressionTreeNode current;

	ExpressionTreeIterator(ExpressionTreeNode root) {
		this.current = root;
	}

	/**
	 * Moves to the first child of the current node. With no children there is no current node
	 * any more, and get() gives null.
	 */
	public boolean goDown() {
		if (current == null || current.getChildren().isEmpty()) {
			// A failed goDown leaves no current node. Later sibling moves give false and get()
			// gives null.
			current = null;
			return false;
		}
		current = current.getChildren().get(0);
		return true;
	}

	/**
	 * Moves to the next token of the same level. At the last token it stays there and gives
	 * false.
	 */
	public boolean goToNextSibling() {
		ExpressionTreeNode sibling = findNextSibling();
		if (sibling == null) {
			return false;
		}
		current = sibling;
		return true;
	}

	/**
	 * Moves to the next token of the same level and gives it, or null at the last token.
	 */
	public ExpressionTreeNode nextSibling() {
		return goToNextSibling() ? current : null;
	}

	public ExpressionTreeNode get() {
		return current;
	}

	private ExpressionTreeNode findNextSibling() {
		// The root, having no parent, has no siblings.
		if (current == null || current.getParent() == null) {
			return null;
		}
		List<ExpressionTreeNode> siblings = current.getParent().getChildren();
		// Node equality is not redefined, so indexOf finds this very node. Each move searches the
		// level again.
		int index = siblings.indexOf(current);
		return index + 1 < siblings.size() ? siblings.get(index + 1) : null;
	}
}
