/*
 * Translates a validation expression into SQL condition text for a query whose item table is
 * aliased I, so the database can filter which items are shown. createValueStatementWithExpression
 * walks the expression tree one comparison at a time and turns each token into an Operand. Each
 * comparison is written in one of three ways: an exists subquery over customFieldValue when an
 * item custom field is involved, a FIELDHISTORICAL subquery when one side is a field from another
 * section that uses items, or a plain comparison. The convert helpers turn operands into quoted
 * literals, lists or item columns, looking up custom fields and custom entity entries through
 * services built from the stored Context. getFilterOperatorInModel is a separate path: when the
 * expression has an "in" operator, it takes an id list and an item column for an order-by clause.
 */
package com.cyvavik.umovandroid.dao.customcriteria;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.lib.expressions.operand.constantOperand.ConstantOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.EmptyFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.SplitFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperandFieldType;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTree;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeIterator;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeNode;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FilterOperatorInModel;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.type.OperatorEnumType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class ValidationExpressionWhenShowItemsCriteria {

	/**
	 * The only state. Every service, parser and controller created in the methods gets this
	 * Context.
	 */
	private Context context;

	public ValidationExpressionWhenShowItemsCriteria(Context context) {
		this.context = context;
	}

	private String convertFieldOperandFromAnotherSectionWithItemsToSQL(Operand fieldOperand, String operator, Operand anotherOperand) {

		long fieldId = Long.parseLong(((FieldOperand) fieldOperand).getFieldId());

		StringBuilder sqlStatement = new StringBuilder();

		sqlStatement.append("(");
		sqlStatement.append("select count(1) from FIELDHISTORICAL as FH where ");
		sqlStatement.append("FH.fieldId = " + fieldId + " and I.id = FH.itemId and FH.value ");
		// The operator here is already SQL text, so " in " passes isContainsOperator and the other
		// operand becomes a parenthesised list.
		sqlStatement.append(operator + " " + convertOperandToSQL(anotherOperand, operator, 0, false).toString());
		sqlStatement.append(")");

		return sqlStatement.toString();
	}

	/**
	 * Scalar subquery giving one historical value of the field for item I. limit 1 keeps it to a
	 * single value so it can stand on one side of a comparison. It gives NULL when the item has no
	 * row.
	 */
	private String convertFieldOperandFromAnotherSectionWithItemsWhenFirstOperandIsItemOperandToSQL(Operand fieldOperand) {

		long fieldId = Long.parseLong(((FieldOperand) fieldOperand).getFieldId());

		StringBuilder sqlStatement = new StringBuilder();

		sqlStatement.append("(");
		sqlStatement.append("select FH.value from FIELDHISTORICAL as FH where ");
		sqlStatement.append("FH.fieldId = " + fieldId + " and I.id = FH.itemId ");
		sqlStatement.append("limit 1");
		sqlStatement.append(")");

		return sqlStatement.toString();
	}

	private SqlStatement convertItemOperandToSQL(ItemOperand itemOperand, String originalOperator) {

		ItemOperandFieldType type = itemOperand.getItemField().getType();

		switch (type) {
		case CUSTOMFIELD:
			CrudService<CustomField> customFieldCrudService = new CustomFieldService(this.context);

			CustomField customFieldToFind = new CustomField();
			// The attribute name holds the custom field's central id, so it must parse as a long.
			customFieldToFind.setCentralId(Long.parseLong(itemOperand.getAttributeName()));

			List<CustomField> customFields = customFieldCrudService.retrieve(customFieldToFind).getQueryResult();

			// An empty result throws here. The exception stops the whole expression walk, which
			// then falls back to (1).
			CustomField customField = customFields.get(0);

			if (customField.hasDataFromCustomEntity() || isContainsOperator(originalOperator)) {

				// Entity-backed fields and contains compare the internal value. The coalesce guard
				// also passes when CFV.customFieldId is NULL, because coalesce then returns the
				// attribute id itself.
				return new SqlStatement(true, "coalesce(CFV.customFieldId, " + itemOperand.getAttributeName() + ") = " + itemOperand.getAttributeName() + " and (coalesce(CFV.internalValue, ''))", false);

			} else {

				// Only fields of type "N" cast the external value to a number, so that 10 > 9
				// compares numerically and not as text.
				if (customField.getType().equals("N")) {

					return new SqlStatement(false, "coalesce(CFV.customFieldId, " + itemOperand.getAttributeName() + ") = " + itemOperand.getAttributeName() + " and cast(coalesce(CFV.externalValue, '') as number)", true);

				} else {

					return new SqlStatement(false, "coalesce(CFV.customFieldId, " + itemOperand.getAttributeName() + ") = " + itemOperand.getAttributeName() + " and coalesce(CFV.externalValue, '')", false);

				}

			}

		default:
			return new SqlStatement(false, "I." + type.getDatabaseTableColumn(), false);
		}
	}

	/**
	 * Checks run in a fixed order: item operands and split lists come first, then the operand's
	 * value is used. customEntityId and isCustomFieldNumeric come only from
	 * getSqlStatementFromItemOperandWithCustomField; every other caller passes 0 and false.
	 */
	private SqlStatement convertOperandToSQL(Operand operand, String originalOperator, long customEntityId, boolean isCustomFieldNumeric) {

		if (operand instanceof ItemOperand) {
			return convertItemOperandToSQL((ItemOperand) operand, originalOperator);
		} else if (operand instanceof SplitFunctionOperand) {
			return new SqlStatement(false, this.getOperandValueWhenToListHasManyElements(operand), false);
		}

		ExpressionValue expressionValue = operand.getValue();

		// A positive customEntityId forces the entity path even when the value itself is not
		// marked as coming from a custom entity.
		if (expressionValue.hasValueFromCustomEntity() || customEntityId > 0) {

			List<SimpleModel> customEntityIdList = expressionValue.toModelList();

			if (customEntityIdList != null && !customEntityIdList.isEmpty()) {

				// Only the first model of the list is used.
				SimpleModel simpleModel = customEntityIdList.get(0);

				if (TextUtils.isEmpty(simpleModel.getObjectId())) {

					CustomEntityEntryService customEntityEntryService = new CustomEntityEntryService(context);

					// With no objectId, the entry is looked up by alternative identifier inside
					// customEntityId. This may be 0 when only hasValueFromCustomEntity() chose
					// this branch.
					CustomEntityEntry customEntityEntry = (CustomEntityEntry) customEntityEntryService.retrieveByCustomEntityIdAndAlternativeIdentifier(customEntityId, simpleModel.getAlternativeId()).getFirstElementFromQueryResult();

					if (customEntityEntry == null) {

						// An unresolved reference still yields a valid SQL literal instead of
						// stopping the walk.
						return new SqlStatement(false, "''", false);

					} else {

						return new SqlStatement(false, "'" + customEntityEntry.getId() + "'", false);

					}

				} else {

					return new SqlStatement(false, "'" + simpleModel.getObjectId() + "'", false);

				}
			} else {

				return new SqlStatement(false, "''", false);

			}

		} else {

			// Contains needs a list on the right of " in ", so the value becomes ('a','b') and not
			// a single literal.
			if (isContainsOperator(originalOperator)) {
				return new SqlStatement(false, getOperandValueWhenToListHasManyElements(operand), false);
			}

			if (isCustomFieldNumeric) {

				// Numeric custom fields get an unquoted number, e.g. 12.5. It tries a decimal
				// first, then an integer, and only then a quoted string.
				BigDecimal bigDecimalValue = expressionValue.toDecimal();

				if (bigDecimalValue != null) {

					return new SqlStatement(false, bigDecimalValue.toString(), false);

				} else {

					BigInteger bigIntegerValue = expressionValue.toInteger();

					if (bigIntegerValue != null) {
						return new SqlStatement(false, bigIntegerValue.toString(), false);
					} else {
						return new SqlStatement(false, "'" + expressionValue.toString().replace("'", "''") + "'", false);
					}
				}
			} else {
				// Doubling quotes keeps the literal valid, e.g. O'Neil becomes 'O''Neil'.
				return new SqlStatement(false, "'" + expressionValue.toString().replace("'", "''") + "'", false);
			}

		}
	}

	private String convertOperandToSQLWhenHasFieldOperandFromAnotherSectionWithItemsAndAnotherOperandWithForcedEmptyValue(Operand fieldOperand) {

		long fieldId = Long.parseLong(((FieldOperand) fieldOperand).getFieldId());

		StringBuilder sqlStatement = new StringBuilder();

		sqlStatement.append("(");
		sqlStatement.append("(select count(1) from FIELDHISTORICAL as FH where ");
		sqlStatement.append("FH.fieldId = " + fieldId + " and I.id = FH.itemId) = 0");
		sqlStatement.append(")");

		return sqlStatement.toString();

	}

	// When negate is true, the negated SQL operator is returned
	private String convertOperatorToSQL(String originalOperator, boolean negate) {

		// Tokens map to SQL with surrounding spaces; note that "le" maps to " < " and "leeq" to "
		// <= ". An unrecognised token gives "", so no operator text is written between the
		// operands.
		if (originalOperator.equals("eq")) {
			if (negate) {
				return " <> ";
			} else {
				return " = ";
			}
		} else if (originalOperator.equals("neq")) {
			if (negate) {
				return " = ";
			} else {
				return " <> ";
			}
		} else if (originalOperator.equals("gr")) {
			if (negate) {
				return " <= ";
			} else {
				return " > ";
			}
		} else if (originalOperator.equals("le")) {
			if (negate) {
				return " >= ";
			} else {
				return " < ";
			}
		} else if (originalOperator.equals("greq")) {
			if (negate) {
				return " < ";
			} else {
				return " >= ";
			}
		} else if (originalOperator.equals("leeq")) {
			if (negate) {
				return " > ";
			} else {
				return " <= ";
			}
		} else if (originalOperator.equals("contains")) {
			if (negate) {
				return " not in ";
			} else {
				return " in ";
			}
		} else {
			return "";
		}

	}

	/**
	 * True when either side is an item operand on a custom field, which sends the comparison down
	 * the exists path.
	 */
	private boolean expressionContainsItemOperandWithCustomField(Operand operand1, Operand operand2) {

		if (operand1 instanceof ItemOperand && ((ItemOperand) operand1).getItemField().getType() == ItemOperandFieldType.CUSTOMFIELD) {
			return true;
		}

		if (operand2 instanceof ItemOperand && ((ItemOperand) operand2).getItemField().getType() == ItemOperandFieldType.CUSTOMFIELD) {
			return true;
		}

		return false;
	}

	private String getLogicOperator(String originalOperator, boolean negate) {

		// Negation applies De Morgan's law: "and" becomes " or ", and any other token, matched
		// case-insensitively, becomes " and ".
		if (negate) {

			if (originalOperator.equalsIgnoreCase("and")) {
				return " or ";
			} else {
				return " and ";
			}

		} else {

			// Without negation the token is kept as written, padded with spaces, e.g. "or" becomes
			// " or ".
			return " " + originalOperator + " ";

		}

	}

	/**
	 * Builds a SQL value list from the operand's models. For alternative ids A and B'C it gives
	 * ('A','B''C').
	 */
	private String getOperandValueWhenToListHasManyElements(Operand operand) {

		ExpressionValue expressionValue = operand.getValue();

		List<SimpleModel> modelsList = expressionValue.toList();

		String result = "(";

		if (modelsList != null && modelsList.size() > 0) {
			for (SimpleModel model : modelsList) {
				result += "'" + String.valueOf(model.getAlternativeId()).replace("'", "''") + "'";
				result += ",";
			}

			// Drops the trailing comma added after the last element.
			result = result.substring(0, result.length() - 1);
		} else {
			// With no list, the whole value text becomes a one-element list, e.g. ('x').
			result += "'" + expressionValue.toString().replace("'", "''") + "'";
		}

		result += ")";

		return result;
	}

	/**
	 * Samples:
	 *
	 * exists(select 1 from customFieldValue CFV where CFV.entityId = I.id and
	 * (coalesce(CFV.customFieldId, 97541) = 97541 and CFV.internalValue =
	 * 33))
	 */
	private String getSqlStatementFromItemOperandWithCustomField(Operand operand1, String originalOperator, Operand operand2, TaskExecutionManager execution, Section currentSection) {

		// originalOperator here is already SQL text from convertOperatorToSQL. When operand1 is
		// not an item operand, operand2 is cast to one; the caller only calls this after
		// expressionContainsItemOperandWithCustomField found one.
		StringBuilder statement = new StringBuilder();
		statement.append("exists(select 1 from customFieldValue CFV where CFV.entityId = I.id and ");
		statement.append("(");

		CustomFieldService customFieldService = new CustomFieldService(this.context);

		if (operand1 instanceof ItemOperand) {

			long customEntityId = 0;

			ItemOperand itemOperand1 = (ItemOperand) operand1;

			if (itemOperand1.getItemField().getType() == ItemOperandFieldType.CUSTOMFIELD) {

				// The custom field's related entity id lets the other side resolve entity
				// references into entry ids.
				customEntityId = customFieldService.getCustomEntityIdFromCustomFieldWithEntityRelationship(Long.parseLong(itemOperand1.getAttributeName()));

			}

			SqlStatement operandSql = convertOperandToSQL(operand1, originalOperator, 0, false);

			statement.append(operandSql.toString());
			// The operator goes straight after the value expression from convertItemOperandToSQL,
			// e.g. "... coalesce(CFV.externalValue, '') = 'abc'".
			statement.append(originalOperator);

			if (isFieldOperandFromAnotherSectionWithItems(operand2, currentSection)) {

				statement.append(convertFieldOperandFromAnotherSectionWithItemsWhenFirstOperandIsItemOperandToSQL(operand2));

			} else {

				// Passing the numeric flag on makes a constant come out unquoted when the custom
				// field is of type "N".
				statement.append(convertOperandToSQL(operand2, originalOperator, customEntityId, operandSql.isNumericCustomField()).toString());

			}

			// The two parentheses close the one opened at the start of the condition and the
			// exists( call.
			statement.append(")");
			statement.append(")");

		} else {

			long customEntityId = 0;

			ItemOperand itemOperand2 = (ItemOperand) operand2;

			if (itemOperand2.getItemField().getType() == ItemOperandFieldType.CUSTOMFIELD) {

				customEntityId = customFieldService.getCustomEntityIdFromCustomFieldWithEntityRelationship(Long.parseLong(itemOperand2.getAttributeName()));

			}

			SqlStatement operandSql = convertOperandToSQL(operand2, originalOperator, 0, false);

			statement.append(operandSql.toString());
			// The item side is written first, so a directional operator is mirrored: 5 > item.cf
			// becomes item.cf < 5.
			statement.append(invertOperator(originalOperator));

			if (isFieldOperandFromAnotherSectionWithItems(operand1, currentSection)) {

				statement.append(convertFieldOperandFromAnotherSectionWithItemsWhenFirstOperandIsItemOperandToSQL(operand1));

			} else {

				// The non-item operand goes on the right, after the mirrored operator.
				statement.append(convertOperandToSQL(operand1, originalOperator, customEntityId, operandSql.isNumericCustomField()).toString());

			}

			statement.append(")");
			statement.append(")");

		}

		return statement.toString();
	}

	/**
	 * Works only on SQL operator text with surrounding spaces; anything else is returned as is. It
	 * yields the mirrored operator for swapped operands, e.g. " > " becomes " < " (a > b is b < a).
	 */
	private String invertOperator(String originalOperator) {

		if (originalOperator.equals(" > ")) {
			return " < ";
		} else if (originalOperator.equals(" < ")) {
			return " > ";
		} else if (originalOperator.equals(" >= ")) {
			return " <= ";
		} else if (originalOperator.equals(" <= ")) {
			return " >= ";
		} else {
			return originalOperator;
		}

	}

	private boolean isContainsOperator(String originalOperator) {

		// Accepts both the raw token "contains" and the SQL text " in " or " not in ", because
		// callers pass either form.
		return originalOperator.equals("contains") || originalOperator.trim().matches("(not )?in");

	}

	/**
	 * True only for a FieldOperand whose field lies in a section other than currentSection and
	 * whose section does not use the default item. Each call performs service lookups, and it runs
	 * twice per comparison.
	 */
	private boolean isFieldOperandFromAnotherSectionWithItems(Operand operand, Section currentSection) {

		if (operand instanceof FieldOperand) {

			long fieldId = Long.parseLong(((FieldOperand) operand).getFieldId());

			Field field = new FieldService(this.context).retrieveById(fieldId);

			if (field.getSectionId() != currentSection.getId()) {

				SectionService sectionService = new SectionService(this.context);

				Section section = sectionService.retrieveById(field.getSectionId());

				return sectionService.sectionUsesDefaultItem(section) == false;
			}

		}

		return false;
	}

	/**
	 * A contains with the item on the right is swapped, so the SQL reads item column, then " in ",
	 * then the list.
	 */
	private boolean mustToChangeOperandsOrder(String originalOperator, Operand operand) {

		return originalOperator.equals("contains") && operand instanceof ItemOperand;

	}

	private boolean operandHasForcedEmptyValue(Operand operand) {

		// A constant counts as empty when its calculated value is null or "". An empty() call
		// always counts as empty.
		if (operand instanceof ConstantOperand) {

			return TextUtils.isEmpty(operand.calculateValue().toString());

		} else if (operand instanceof EmptyFunctionOperand) {

			return true;

		} else {

			return false;

		}

	}

	/**
	 * Only item operands give a column, e.g. "I." plus the column; any other operand gives null.
	 */
	protected String convertOperandToFilterForOrderBy(Operand operand) {

		if (operand instanceof ItemOperand) {

			ItemOperand itemOperand = (ItemOperand) operand;

			return "I." + itemOperand.getItemField().getType().getDatabaseTableColumn();

		} else {

			return null;

		}

	}

	/**
	 * Only a split function yields ids, its models' alternative ids. Any other operand gives an
	 * empty list.
	 */
	protected List<String> convertOperandToIdsForOrderBy(Operand operand) {

		List<String> ids = new ArrayList<String>();

		if (operand instanceof SplitFunctionOperand) {

			List<SimpleModel> modelsList = operand.getValue().toList();

			if (modelsList != null && modelsList.size() > 0) {
				for (SimpleModel model : modelsList) {
					ids.add(model.getAlternativeId());
				}
			}

		}

		return ids;
	}

	/**
	 * Builds a SQL boolean fragment from a validation expression, meant to be placed inside a
	 * query that aliases the item table as I. The tree is read as a flat sibling chain: operand,
	 * operator, operand, then optionally a logic operator and the next triple. Any exception stops
	 * the walk and drops what was written, so the fragment becomes (1) and hides no item, as an
	 * expression that fails when run in memory hides none.
	 */
	public String createValueStatementWithExpression(ValidationExpressionVO validationExpressionVO, TaskExecutionManager execution, Section currentSection) {

		// The opening parenthesis is at index 0. The catch block relies on this when it replaces
		// the rest.
		StringBuffer statement = new StringBuffer();

		OperandParser operandParser = new OperandParser(this.context, execution);

		ExpressionTree tree = new ExpressionTree(validationExpressionVO);

		// Expression vs Execution validations

		ExpressionTreeIterator iterator = tree.createIterator();

		// Moves to the first operand of the first comparison.
		iterator.goDown();

		statement.append("(");

		try {

			do {

				if (iterator.get() == null) {
					break;
				}

				Operand operand1 = operandParser.parseOperand(iterator.get().getToken(), validationExpressionVO);

				// nextSibling advances the iterator as well as returning the node. For "a eq b and
				// c gr 1" this reads eq, then b. goToNextSibling then lands on "and", and the loop
				// condition moves on to c.
				String originalOperator = iterator.nextSibling().getToken();

				Operand operand2 = operandParser.parseOperand(iterator.nextSibling().getToken(), validationExpressionVO);

				if (mustToChangeOperandsOrder(originalOperator, operand2)) {

					Operand aux = operand1;
					operand1 = operand2;
					operand2 = aux;

				}

				if (expressionContainsItemOperandWithCustomField(operand1, operand2)) {

					// Also passes isPositiveSentence() as the negate flag, so the operator given
					// to the exists builder is already SQL text.
					statement.append(getSqlStatementFromItemOperandWithCustomField(operand1, convertOperatorToSQL(originalOperator, validationExpressionVO.isPositiveSentence()), operand2, execution, currentSection));

				} else {

					boolean operand1IsFieldOperandFromAnotherSectionWithItems = isFieldOperandFromAnotherSectionWithItems(operand1, currentSection);
					boolean operand2IsFieldOperandFromAnotherSectionWithItems = isFieldOperandFromAnotherSectionWithItems(operand2, currentSection);

					if (operand1IsFieldOperandFromAnotherSectionWithItems || operand2IsFieldOperandFromAnotherSectionWithItems) {

						if (operand1IsFieldOperandFromAnotherSectionWithItems) {

							// An empty constant or an empty() call on the other side becomes "the
							// item has no historical value for this field" (negated when the SQL
							// operator is " <> "), not a comparison with ''.
							if (operandHasForcedEmptyValue(operand2)) {
								// The prefix depends on the converted operator. eq with
								// isPositiveSentence() true gives " <> ", so "not " is written and
								// the test means the item has a historical value. With false it
								// means the item has none.
								statement.append((convertOperatorToSQL(originalOperator, validationExpressionVO.isPositiveSentence()).equals(" <> ") ? "not " : "") + this.convertOperandToSQLWhenHasFieldOperandFromAnotherSectionWithItemsAndAnotherOperandWithForcedEmptyValue(operand1));
							} else {

								// The operator is converted to SQL before the subquery builder
								// uses it.
								statement.append(this.convertFieldOperandFromAnotherSectionWithItemsToSQL(operand1, convertOperatorToSQL(originalOperator, validationExpressionVO.isPositiveSentence()), operand2));

							}

						} else {

							if (operandHasForcedEmptyValue(operand1)) {
								statement.append((convertOperatorToSQL(originalOperator, validationExpressionVO.isPositiveSentence()).equals(" <> ") ? "not " : "") + this.convertOperandToSQLWhenHasFieldOperandFromAnotherSectionWithItemsAndAnotherOperandWithForcedEmptyValue(operand2));
							} else {

								// The field operand is moved to the left of the comparison, so a
								// directional operator is mirrored. invertOperator only matches
								// SQL text such as " > ", so the token is converted to SQL first.
								statement.append(this.convertFieldOperandFromAnotherSectionWithItemsToSQL(operand2, invertOperator(convertOperatorToSQL(originalOperator, validationExpressionVO.isPositiveSentence())), operand1));

							}

						}

					} else {

						// Plain comparison, e.g. an item column, eq and constant abc with
						// isPositiveSentence() false give "I.<column> = 'abc'". The raw token is
						// passed so contains still produces a list.
						statement.append(convertOperandToSQL(operand1, originalOperator, 0, false).toString());
						statement.append(convertOperatorToSQL(originalOperator, validationExpressionVO.isPositiveSentence()));
						statement.append(convertOperandToSQL(operand2, originalOperator, 0, false).toString());

					}

				}

				// Move to the logic operator, then to the next operand
				if (iterator.goToNextSibling()) {
					statement.append(getLogicOperator(iterator.get().getToken(), validationExpressionVO.isPositiveSentence()));
				}

			} while (iterator.goToNextSibling());

		} catch (Exception ex) {
			ex.printStackTrace();
			// replace keeps index 0, the opening "(", and turns the rest into "1". The parenthesis
			// appended next then closes it as "(1) ".
			statement.replace(1, statement.length(), "1");
		}

		statement.append(") ");

		// When the user uses this filter, we should bring the items of the
		// current execution
		if (execution.getCurrentSection() != null) {

			ExpressionsController controller = ExpressionsController.getInstance(context);

			if (controller.thereIsValidationExpressionsOnShowItemsUnlessOnSearchItems(execution.getCurrentSection().getId())) {

				statement.append("OR I.id in (select distinct FH.itemId from FIELDHISTORICAL FH where FH.activityHistoricalId = " + execution.getCurrentActivityHistorical().getId() + ") ");

			}

		}

		return statement.toString();
	}

	/**
	 * Reads only the first comparison, without swapping operands. The first operand gives the ids
	 * and the second gives the column.
	 */
	protected FilterOperatorInModel getFilterAndIdsForOrderByClause(ValidationExpressionVO validationExpressionVO, TaskExecutionManager execution) {

		FilterOperatorInModel filterOperatorInModel = new FilterOperatorInModel();

		OperandParser operandParser = new OperandParser(this.context, execution);

		ExpressionTree tree = new ExpressionTree(validationExpressionVO);

		// Expression vs Execution validations

		ExpressionTreeIterator iterator = tree.createIterator();

		iterator.goDown();

		if (iterator.get() != null) {

			Operand operand1 = operandParser.parseOperand(iterator.get().getToken(), validationExpressionVO);

			// Skips the operator node; nextSibling then lands on the second operand.
			iterator.goToNextSibling();
			Operand operand2 = operandParser.parseOperand(iterator.nextSibling().getToken(), validationExpressionVO);

			filterOperatorInModel.setIds(convertOperandToIdsForOrderBy(operand1));
			filterOperatorInModel.setFilter(convertOperandToFilterForOrderBy(operand2));

		}

		return filterOperatorInModel;
	}

	/**
	 * Returns null unless some operator of the expression resolves to "in".
	 */
	public FilterOperatorInModel getFilterOperatorInModel(ValidationExpressionVO validationExpressionVO, TaskExecutionManager execution) {

		if (isInOperatorForValidationExpression(validationExpressionVO)) {
			return getFilterAndIdsForOrderByClause(validationExpressionVO, execution);
		} else {
			return null;
		}

	}

	/**
	 * Checks every operator node, not just the first. The symbol is taken for the sentence's
	 * positive or negative form before it is compared with "in".
	 */
	protected boolean isInOperatorForValidationExpression(ValidationExpressionVO validationExpressionVO) {
		ExpressionTree tree = new ExpressionTree(validationExpressionVO);

		List<ExpressionTreeNode> nodes = tree.getAllOperatorNodes();

		for (ExpressionTreeNode node : nodes) {

			if ("in".equals(OperatorEnumType.Companion.getOperator(node.getToken()).getOperatorSymbolAccordingToPositiveOrNegativeSentence(validationExpressionVO.isPositiveSentence()))) {
				return true;
			}
		}

		return false;
	}
}
