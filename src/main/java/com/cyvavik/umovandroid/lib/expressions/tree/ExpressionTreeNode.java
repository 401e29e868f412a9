package com.cyvavik.umovandroid.lib.expressions.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * One token of an expression: an operand (as "$F{12}" or "10"), an operator (as "+" or "eq") or
 * a group written between parentheses, whose tokens are its children.
 */
public class ExpressionTreeNode {

	/**
	 * ROOT marks only the tree's top node; GROUP marks each pair of parentheses.
	 */
	public enum Type {
		ROOT, GROUP, OPERAND, OPERATOR
	}

	private final String token;
	private final Type type;
	private final ExpressionTreeNode parent;
	/**
	 * Each node's children keep text order. The parsers read them in place and take sublists of
	 * them.
	 */
	private final List<ExpressionTreeNode> children = new ArrayList<ExpressionTreeNode>();

	/**
	 * Package-private, so only the tree code builds and links nodes.
	 */
	ExpressionTreeNode(String token, Type type, ExpressionTreeNode parent) {
		this.token = token;
		this.type = type;
		this.parent = parent;
	}

	void addChild(ExpressionTreeNode child) {
		children.add(child);
	}

	/**
	 * The list itself is returned, not a copy.
	 */
	public List<ExpressionTreeNode> getChildren() {
		return children;
	}

	public ExpressionTreeNode getParent() {
		return parent;
	}

	public String getToken() {
		return token;
	}

	public Type getType() {
		return type;
	}

	public boolean isGroup() {
		return type == Type.GROUP;
	}

	public boolean isOperand() {
		return type == Type.OPERAND;
	}

	public boolean isOperator() {
		return type == Type.OPERATOR;
	}
}
