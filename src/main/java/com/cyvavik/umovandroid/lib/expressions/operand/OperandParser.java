package com.cyvavik.umovandroid.lib.expressions.operand;

import android.content.Context;

import com.cyvavik.umovandroid.expressions.ActivityFieldManipulator;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.expressions.operand.connector.ConnectorOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.constantOperand.ConstantOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.customEntity.CustomEntityOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.entity.LocationOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.entity.PersonOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.entity.TaskOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CNPJFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CPFFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CheckinStartTimeOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CheckoutDistanceOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.ConcatenateSectionFieldFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CurrentDayOfWeekFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CustomEntityMultipleFilterFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.EmailFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.EmptyFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.LinearDistanceBetweenCoordinatesFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.SplitFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperand;
import com.cyvavik.umovandroid.lib.vo.ExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns the text of one operand into the Operand that computes it. "$X{arg0;arg1;...}" names an
 * operand class by its token X (and, for the functions "M", by the first argument); the arguments
 * go to the class's fields marked with FormulaOperandArg, an argument of an Operand field being
 * itself an operand. Arguments are separated by ";" and may be written between double quotes to
 * hold ";" or "}". Any text that does not start with "$" is a constant; quotes around it are
 * removed.
 */
public class OperandParser {

	/**
	 * Among classes sharing a token, the first match in this order wins. A class of that token
	 * with no first-argument filter placed before the filtered ones would take all of them.
	 */
	private static final List<Class<? extends Operand>> OPERAND_CLASSES = Arrays.<Class<? extends Operand>>asList(
			FieldOperand.class,
			ItemOperand.class,
			LocationOperand.class,
			PersonOperand.class,
			TaskOperand.class,
			CustomEntityOperand.class,
			ConnectorOperand.class,
			CPFFunctionOperand.class,
			CNPJFunctionOperand.class,
			EmailFunctionOperand.class,
			CheckinStartTimeOperand.class,
			CheckoutDistanceOperand.class,
			ConcatenateSectionFieldFunctionOperand.class,
			CurrentDayOfWeekFunctionOperand.class,
			LinearDistanceBetweenCoordinatesFunctionOperand.class,
			EmptyFunctionOperand.class,
			SplitFunctionOperand.class,
			CustomEntityMultipleFilterFunctionOperand.class);

	private final Context context;
	private final TaskExecutionManager taskExecutionManager;
	private ActivityFieldManipulator activityFieldManipulator;

	public OperandParser(Context context, TaskExecutionManager taskExecutionManager) {
		this.context = context;
		this.taskExecutionManager = taskExecutionManager;
	}

	/**
	 * Removes the quotes around a constant written between double quotes; "" inside stands for a
	 * quote.
	 */
	private static String unquote(String text) {
		if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
			// Example: "a""b" between outer quotes gives a"b.
			return text.substring(1, text.length() - 1).replace("\"\"", "\"");
		}
		return text;
	}

	/**
	 * Splits the arguments at the ";" that are not inside braces, brackets or quotes.
	 */
	private static List<String> splitArguments(String arguments) {
		List<String> result = new ArrayList<String>();
		if (arguments.length() == 0) {
			return result;
		}
		int depth = 0;
		boolean quoted = false;
		StringBuilder current = new StringBuilder();
		for (int i = 0; i < arguments.length(); i++) {
			char c = arguments.charAt(i);
			// Quotes stay in the argument text and unquote removes them later. A doubled quote
			// toggles twice, so the text stays quoted.
			if (c == '"') {
				quoted = !quoted;
			} else if (!quoted && (c == '{' || c == '[')) {
				depth++;
			} else if (!quoted && (c == '}' || c == ']')) {
				// An unmatched closer makes depth negative, and after that no ";" splits.
				depth--;
			} else if (!quoted && depth == 0 && c == ';') {
				result.add(current.toString());
				current = new StringBuilder();
				continue;
			}
			current.append(c);
		}
		// The last piece is always added, so "a;" gives "a" and "", while an empty text gives no
		// arguments at all.
		result.add(current.toString());
		return result;
	}

	private static List<Field> getArgumentFields(Class<?> operandClass) {
		List<Field> fields = new ArrayList<Field>();
		// Fields of superclasses count too, so an argument declared on a base class is filled as
		// well.
		for (Class<?> c = operandClass; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(FormulaOperandArg.class)) {
					fields.add(field);
				}
			}
		}
		return fields;
	}

	/**
	 * The class a token stands for: the only one with that token, or among the functions the one
	 * whose filter is the first argument.
	 */
	private static Class<? extends Operand> findOperandClass(String token, List<String> arguments) {
		for (Class<? extends Operand> operandClass : OPERAND_CLASSES) {
			FormulaOperandToken operandToken = operandClass.getAnnotation(FormulaOperandToken.class);
			if (operandToken == null || !operandToken.value().equals(token)) {
				continue;
			}
			FormulaOperandFirstArgFilter filter = operandClass.getAnnotation(FormulaOperandFirstArgFilter.class);
			if (filter == null) {
				return operandClass;
			}
			// The filter is compared ignoring case, after trimming and removing quotes from the
			// first argument.
			if (!arguments.isEmpty() && filter.value().equalsIgnoreCase(unquote(arguments.get(0).trim()))) {
				return operandClass;
			}
		}
		return null;
	}

	private void prepare(Operand operand, ExpressionVO ownerExpression) {
		operand.setContext(context);
		operand.setTaskExecutionManager(taskExecutionManager);
		operand.setOwnerExpression(ownerExpression);
		if (activityFieldManipulator != null) {
			operand.setActivityFieldManipulator(activityFieldManipulator);
		}
	}

	/**
	 * Gives the argument to the field, converted to the field's type; false when it cannot be.
	 */
	private boolean setArgument(Operand operand, Field field, String argument, ExpressionVO ownerExpression)
			throws IllegalAccessException {
		Class<?> type = field.getType();
		// Needed because argument fields may be private.
		field.setAccessible(true);

		if (Operand.class.isAssignableFrom(type)) {
			Operand nestedOperand = parseOperand(argument, ownerExpression);
			if (nestedOperand == null) {
				return false;
			}
			// The nested operand is also recorded in getNestedOperands, not only set on the field.
			operand.getNestedOperands().add(nestedOperand);
			field.set(operand, nestedOperand);
			return true;
		}

		// Numbers are read after trimming and unquoting, so a quoted "5" gives 5, but "5.0" fails
		// for an int or long field.
		String text = unquote(argument.trim());
		try {
			if (type == String.class) {
				field.set(operand, text);
			} else if (type == long.class || type == Long.class) {
				field.set(operand, Long.parseLong(text));
			} else if (type == int.class || type == Integer.class) {
				field.set(operand, Integer.parseInt(text));
			} else if (type == double.class || type == Double.class) {
				field.set(operand, Double.parseDouble(text));
			} else {
				// Any other field type rejects the operand.
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * Makes every operand parsed from now on use this manipulator to read and write fields.
	 */
	public void setActivityFieldManipulator(ActivityFieldManipulator activityFieldManipulator) {
		this.activityFieldManipulator = activityFieldManipulator;
	}

	/**
	 * The operand written in the text, ready to compute its value for the owner expression. A null
	 * text is the empty constant. Null is returned for a "$" operand that is malformed, names no
	 * known operand, lacks an operand argument or has an argument of the wrong kind.
	 */
	public Operand parseOperand(String text, ExpressionVO ownerExpression) {
		String trimmed = text == null ? "" : text.trim();

		// Any text not starting with "$" is a constant, and a null text becomes the constant "".
		if (!trimmed.startsWith("$")) {
			Operand constant = new ConstantOperand(unquote(trimmed));
			prepare(constant, ownerExpression);
			return constant;
		}

		int braceIndex = trimmed.indexOf('{');
		// The brace must be at index 2 or later, so there is at least one token character: "${a}"
		// is rejected, "$F{a}" is accepted.
		if (braceIndex < 2 || !trimmed.endsWith("}")) {
			return null;
		}
		String token = trimmed.substring(1, braceIndex);
		// Arguments are taken between the first "{" and the final "}".
		List<String> arguments = splitArguments(trimmed.substring(braceIndex + 1, trimmed.length() - 1));

		Class<? extends Operand> operandClass = findOperandClass(token, arguments);
		if (operandClass == null) {
			return null;
		}

		try {
			// Needs a no-argument constructor. Without one, or when it throws, the exception is
			// caught below and null is returned.
			Operand operand = operandClass.getDeclaredConstructor().newInstance();
			prepare(operand, ownerExpression);

			for (Field field : getArgumentFields(operandClass)) {
				int index = field.getAnnotation(FormulaOperandArg.class).value();
				if (index >= arguments.size()) {
					// An operand argument cannot be left out; other arguments keep their default.
					if (Operand.class.isAssignableFrom(field.getType())) {
						return null;
					}
				} else if (!setArgument(operand, field, arguments.get(index), ownerExpression)) {
					// One bad argument, including a nested operand that fails to parse, rejects
					// the whole operand.
					return null;
				}
			}
			return operand;
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
