package com.cyvavik.umovandroid.db;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A where clause built term by term. Each term is a comparison of a column with a value (with "="
 * or the operator given), a piece of SQL given as is, or another Criteria in parentheses. Terms
 * are joined with AND or OR in the order they were added, so SQL precedence applies to a mixed
 * chain ("a OR b AND c" reads as "a OR (b AND c)").
 * <p>
 * Values: a Boolean stands for 1 or 0, a null value compares with IS NULL (or IS NOT NULL for
 * "<>"), and the operators IN and NOT IN take a collection, an array or a comma-separated text,
 * one value for each element. An empty list gives "IN ()", which SQLite accepts and which matches
 * no row ("NOT IN ()" matches every row).
 * <p>
 * The DAO reads the clause with '?' in place of each value through {@link #getWhereClause()} and
 * binds {@link #getArguments()}. {@link #toString()} writes the same clause with the values as SQL
 * literals (numbers as they are, text quoted with its quotes doubled), for SQL built as text. A
 * Criteria with no terms matches no row.
 */
public class Criteria {

	/**
	 * The connectors carry their own spaces, as the terms are written with none around them.
	 */
	private static final String AND = " AND ";
	private static final String OR = " OR ";

	private final List<Term> terms = new ArrayList<Term>();

	public Criteria() {
	}

	/**
	 * A term of SQL taken as it is, e.g. "id not in (4,9)".
	 */
	public Criteria(String sqlStatement) {
		// This first term gets no connector, so the clause starts with the SQL itself.
		addTerm(AND, new Term(sqlStatement));
	}

	public Criteria(String column, Object value) {
		this(column, "=", value);
	}

	public Criteria(String column, String operator, Object value) {
		addTerm(AND, new Term(column, operator, value));
	}

	public Criteria and(String sqlStatement) {
		return addTerm(AND, new Term(sqlStatement));
	}

	public Criteria and(String column, Object value) {
		return and(column, "=", value);
	}

	public Criteria and(String column, String operator, Object value) {
		return addTerm(AND, new Term(column, operator, value));
	}

	public Criteria and(Criteria criteria) {
		return addTerm(AND, new Term(criteria));
	}

	public Criteria or(String column, Object value) {
		return or(column, "=", value);
	}

	public Criteria or(String column, String operator, Object value) {
		return addTerm(OR, new Term(column, operator, value));
	}

	/**
	 * The clause with '?' for each value, without the WHERE keyword.
	 */
	public String getWhereClause() {
		// No argument list is passed, so only the text is built.
		return render(true, null);
	}

	/**
	 * The values of the clause, in the order of its '?' marks.
	 */
	public Object[] getArguments() {
		List<Object> arguments = new ArrayList<Object>();
		// The clause is walked again in the same order as getWhereClause, so the values line up
		// with the '?' marks. Adding terms between the two calls breaks that.
		render(true, arguments);
		return arguments.toArray();
	}

	/**
	 * The clause with the values written as SQL literals, without the WHERE keyword.
	 */
	@Override
	public String toString() {
		return render(false, null);
	}

	private Criteria addTerm(String connector, Term term) {
		// The first term never carries a connector, so new Criteria().or("a", 1) writes "a = ?",
		// not "OR a = ?".
		term.connector = terms.isEmpty() ? "" : connector;
		terms.add(term);
		return this;
	}

	private String render(boolean withParameters, List<Object> arguments) {
		if (terms.isEmpty()) {
			// An empty Criteria matches nothing; nested, it writes "(1 = 0)", which empties an AND
			// chain and leaves the rest of an OR chain.
			return "1 = 0";
		}
		StringBuilder builder = new StringBuilder();
		for (Term term : terms) {
			builder.append(term.connector);
			term.render(builder, withParameters, arguments);
		}
		return builder.toString();
	}

	/**
	 * Turns a value into what SQLite stores for it: booleans as 1 or 0, numbers and text as they
	 * are, anything else (enums included) by its toString.
	 */
	private static Object toDatabaseValue(Object value) {
		if (value instanceof Boolean) {
			// Long rather than Integer, so each value keeps one type in the arguments.
			return ((Boolean) value) ? 1L : 0L;
		}
		if (value instanceof Number || value instanceof String || value == null) {
			return value;
		}
		return String.valueOf(value);
	}

	private static String toLiteral(Object value) {
		Object databaseValue = toDatabaseValue(value);
		if (databaseValue == null) {
			return "NULL";
		}
		if (databaseValue instanceof Number) {
			return databaseValue.toString();
		}
		// Quotes inside text are doubled: it's becomes 'it''s'.
		return "'" + databaseValue.toString().replace("'", "''") + "'";
	}

	private static boolean isListOperator(String operator) {
		// Case and inner spaces are ignored here, so " not  in " counts as NOT IN, though the
		// operator is written out as given, only trimmed.
		String normalized = operator.trim().replaceAll("\\s+", " ").toUpperCase();
		return normalized.equals("IN") || normalized.equals("NOT IN");
	}

	private static List<Object> toList(Object value) {
		List<Object> values = new ArrayList<Object>();
		if (value instanceof Collection) {
			values.addAll((Collection<?>) value);
		} else if (value != null && value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				values.add(Array.get(value, i));
			}
		} else if (value instanceof String) {
			// A text value is a comma-separated list such as "3, 7, 9".
			for (String element : ((String) value).split(",")) {
				String trimmed = element.trim();
				if (trimmed.length() > 0) {
					// "3, x, 7" gives 3, "x" and 7; empty pieces are skipped, so "3,,7" gives two
					// values and "" gives "IN ()".
					values.add(toNumberIfIntegral(trimmed));
				}
			}
		} else if (value != null) {
			// Any other single value is one element; a null value gives an empty list and so "IN
			// ()".
			values.add(value);
		}
		return values;
	}

	private static Object toNumberIfIntegral(String value) {
		try {
			// Text too long for a long, such as twenty nines, stays text.
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return value;
		}
	}

	private static class Term {

		private String connector = "";
		private String sqlStatement;
		private String column;
		private String operator;
		private Object value;
		private Criteria criteria;

		Term(String sqlStatement) {
			this.sqlStatement = sqlStatement;
		}

		Term(String column, String operator, Object value) {
			this.column = column;
			// The operator must not be null; trim throws on it.
			this.operator = operator.trim();
			this.value = value;
		}

		Term(Criteria criteria) {
			this.criteria = criteria;
		}

		void render(StringBuilder builder, boolean withParameters, List<Object> arguments) {
			if (sqlStatement != null) {
				// Written without parentheses, so an OR inside it mixes with the connectors around
				// it.
				builder.append(sqlStatement);
			} else if (criteria != null) {
				// The nested clause shares the argument list, so its values fall in place among
				// the outer ones.
				builder.append("(").append(criteria.render(withParameters, arguments)).append(")");
			} else if (isListOperator(operator)) {
				builder.append(column).append(" ").append(operator).append(" (");
				List<Object> values = toList(value);
				for (int i = 0; i < values.size(); i++) {
					if (i > 0) {
						builder.append(", ");
					}
					appendValue(builder, values.get(i), withParameters, arguments);
				}
				builder.append(")");
			} else if (value == null) {
				// A null value with "<>" or "!=" writes IS NOT NULL; with any other operator, "<"
				// or ">" included, it writes IS NULL.
				builder.append(column).append(operator.equals("<>") || operator.equals("!=") ? " IS NOT NULL" : " IS NULL");
			} else {
				builder.append(column).append(" ").append(operator).append(" ");
				appendValue(builder, value, withParameters, arguments);
			}
		}

		private void appendValue(StringBuilder builder, Object element, boolean withParameters, List<Object> arguments) {
			if (withParameters) {
				builder.append("?");
				// No list is given when only the text is wanted.
				if (arguments != null) {
					arguments.add(toDatabaseValue(element));
				}
			} else {
				builder.append(toLiteral(element));
			}
		}
	}
}
