/*
 * Evaluates one binary operator over two operands whose values may be numbers, dates, times,
 * h:mm:ss durations or blanks. calculate is the entry point: it can first turn valid blanks into
 * zero, then tries a fixed chain of type checks (concatenation, date with integer, time with
 * integer, two dates, two times, durations). The first match picks a resolver, and anything else
 * goes to BigDecimal arithmetic. Results and errors come back as ArithmeticalResult objects, with
 * error texts looked up through LanguageService. A feature toggle read in the constructor changes
 * how concatenation formats dates.
 */
package com.cyvavik.umovandroid.lib.expressions;

import android.content.Context;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.result.ArithmeticalResult;
import com.cyvavik.umovandroid.lib.language.LanguageExpressionsRetriever;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.util.AnswerUtils;

import org.joda.time.format.PeriodFormatterBuilder;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArithmeticalCalculator extends Calculator {
    private Context context;
    /**
     * Read in the constructor and consulted only by concatValues.
     */
    private FeatureToggle featureToggle;

    public ArithmeticalCalculator(Context context){
        this.context = context;
        FeatureToggleService featureToggleService = new FeatureToggleService(context);
        this.featureToggle = featureToggleService.getFeatureToggle();
    }

    /**
     * Formats a signed second count as h:mm:ss, with a leading "-" for negative values; e.g. -3725
     * gives "-01:02:05": hours, minutes and seconds are each padded to two digits, and the hours
     * carry whole days too (90000 gives "25:00:00").
     */
    private String buildResultToOperationWithDurationField(int secondsResult) {
        boolean isDurationNegatived = isDurationNegatived(secondsResult);
        // The sign is removed as text so the Period is built from the magnitude; it is put back in
        // front after formatting.
        String secondsResultWithoutMinusSigne = String.valueOf(secondsResult).replace("-", "");

        Period durationTime = Period.seconds(Integer.valueOf(secondsResultWithoutMinusSigne));
        String durationTimeFormatted = new PeriodFormatterBuilder()
                .printZeroAlways()
                .minimumPrintedDigits(2)
                .appendHours()
                .appendSuffix(":")
                .appendMinutes()
                .appendSuffix(":")
                .appendSeconds()
                .toFormatter()
                .print(durationTime.normalizedStandard(PeriodType.time()));

        StringBuilder resultString = new StringBuilder();
        if (isDurationNegatived){
            resultString.append("-");
            resultString.append(durationTimeFormatted);
        } else {
            resultString.append(durationTimeFormatted);
        }
        return resultString.toString();
    }

    /**
     * Only + and - pass. With any other operator, calculate skips this branch and keeps testing
     * later ones, ending on the numeric path.
     */
    private boolean canResolveOperationBetweenDateAndIntegerOrTimeAndIntegerWithOperator (String operator){
        return (operator.equals(ArithmeticalOperator.PLUS) || operator.equals(ArithmeticalOperator.LESS));
    }

    /**
     * Same test as the date-integer one. Which of + and - is then handled depends on the resolver;
     * the two-dates resolver accepts only -.
     */
    private boolean canResolveOperationBetweenTwoDatesOrTwoTimes(String operator){
        return (operator.equals(ArithmeticalOperator.LESS) || operator.equals(ArithmeticalOperator.PLUS));
    }

    /**
     * Looks up a localized message, building a new LanguageService on every call.
     */
    private String getMessage(String code, Object[] params){
        LanguageService languageService = new LanguageService(this.context);
        LanguageExpressionsRetriever languageExpressionsRetriever = languageService.getLanguageExpressionsRetriever();
        // When no retriever is available, an anonymous one whose findExpression finds nothing is
        // used instead, so the getValue calls below still have a receiver.
        if (languageExpressionsRetriever == null){
            languageExpressionsRetriever = new LanguageExpressionsRetriever() {
                @Override
                protected String findExpression(String code) {
                    return null;
                }
            };
        }

        // Null params selects the one-argument getValue; otherwise the array is passed along for
        // substitution.
        if (params == null){
            return languageExpressionsRetriever.getValue(code);
        } else {
            return languageExpressionsRetriever.getValue(code, params);
        }
    }

    /**
     * Converts a duration string to total seconds. The fields at positions 0, 1 and 2 are taken as
     * hours, minutes and seconds, so parts 01, 02 and 05 give 3600 + 120 + 5 = 3725. A part that
     * is not a decimal integer makes Integer.valueOf throw NumberFormatException.
     */
    private int getSecondsResult(String duration) {
        final AnswerUtils answerUtils = AnswerUtils.instance;

        String   hours = answerUtils.formatDurationField(duration, 0);
        String minutes = answerUtils.formatDurationField(duration, 1);
        String seconds = answerUtils.formatDurationField(duration, 2);

        int secondsInteger = getSecondsToHours(hours) + getSecondsToMinutes(minutes) + Integer.valueOf(seconds);
        return secondsInteger;
    }

    private int getSecondsToHours(String hours) {
        return (Integer.valueOf(hours) * 3600);
    }

    private int getSecondsToMinutes(String minutes) {
        return (Integer.valueOf(minutes) * 60);
    }

    /**
     * Keeps only hour and minute: year, month, day, seconds and milliseconds are set to fixed
     * values, so two calendars treated this way differ only by time of day, at minute precision. A
     * default Calendar is lenient, so day 0 rolls back into the previous month; this happens
     * identically on both sides and cancels out.
     */
    private void ignoreDateOnCalendar(Calendar calendar) {
        calendar.set(Calendar.YEAR, 0);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Zeroes both hour fields plus minute, second and millisecond, leaving year, month and day as
     * they were.
     */
    private void ignoreTimeOnCalendar(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * True exactly when the value is below zero, since only negative ints print a minus sign.
     */
    private boolean isDurationNegatived(int secondsResult) {
        String secondsStringValue = String.valueOf(secondsResult);
        return secondsStringValue.contains("-");
    }

    /**
     * MathContext.UNLIMITED demands an exact result, which division cannot give when the quotient
     * has no finite decimal form (1 / 3 throws). The DECIMAL128 retry then rounds to 34
     * significant digits, giving 0.3333333333333333333333333333333333.
     */
    private ArithmeticalResult resolveOperationWithNumericValues(BigDecimal n1, String operator, BigDecimal n2) {
        if (operator.equals(ArithmeticalOperator.PLUS)) {
            try {
                return ArithmeticalResult.createValidResult(n1.add(n2, MathContext.UNLIMITED));
            } catch (Exception e) {
                return ArithmeticalResult.createValidResult(n1.add(n2, MathContext.DECIMAL128));
            }
        } else if (operator.equals(ArithmeticalOperator.LESS)) {
            try {
                return ArithmeticalResult.createValidResult(n1.subtract(n2, MathContext.UNLIMITED));
            } catch (Exception e) {
                return ArithmeticalResult.createValidResult(n1.subtract(n2, MathContext.DECIMAL128));
            }
        } else if (operator.equals(ArithmeticalOperator.MULTIPLY_1) || operator.equals(ArithmeticalOperator.MULTIPLY_2)) {
            try {
                return ArithmeticalResult.createValidResult(n1.multiply(n2, MathContext.UNLIMITED));
            } catch (Exception e) {
                return ArithmeticalResult.createValidResult(n1.multiply(n2, MathContext.DECIMAL128));
            }
        } else if (operator.equals(ArithmeticalOperator.DIVIDE)) {
            // division by zero yields a blank result
            if (n2.doubleValue() == 0) {
                return ArithmeticalResult.createValidAndBlankResult();
            } else {
                try {
                    return ArithmeticalResult.createValidResult(n1.divide(n2, MathContext.UNLIMITED));
                } catch (Exception e) {
                    try {
                        return ArithmeticalResult.createValidResult(n1.divide(n2, MathContext.DECIMAL128));
                    } catch (Exception e2) {
                        // If even the rounded division fails, the result is blank rather than an
                        // error.
                        return ArithmeticalResult.createValidAndBlankResult();
                    }
                }
            }
        } else {
            // An operator other than + - * x / yields an invalid result whose text is the
            // localized label followed by the operator.
            return ArithmeticalResult.createInvalidResult(getMessage("expressions.unknowOperatorLabel", null) + " " + operator);
        }
    }

    /**
     * Adds two times of day as a count of minutes. Seconds and dates are dropped and the sum is
     * not wrapped at 24 hours, so 13:30 plus 12:45 gives (13 + 12) * 60 + 30 + 45 = 1575.
     */
    public long addictionBetweenTwoTimes (ExpressionValue value, ExpressionValue previousValue) {
        long valueTimeAdded = value.toDate().getTime();
        long previousTimeAdded = previousValue.toDate().getTime();

        Calendar valueCalendar = Calendar.getInstance();
        valueCalendar.setTime(new Date(valueTimeAdded));
        ignoreDateOnCalendar(valueCalendar);

        Calendar previousValueCalendar = Calendar.getInstance();
        previousValueCalendar.setTime(new Date(previousTimeAdded));
        ignoreDateOnCalendar(previousValueCalendar);

        int t1Hour = valueCalendar.get(Calendar.HOUR_OF_DAY);
        int t1Min = valueCalendar.get(Calendar.MINUTE);

        int t2Hour = previousValueCalendar.get(Calendar.HOUR_OF_DAY);
        int t2Min = previousValueCalendar.get(Calendar.MINUTE);
        long minTotal = ((t1Hour + t2Hour) * 60) + t1Min + t2Min;

        return minTotal;
    }

    /**
     * The order of the checks matters. Concatenation wins for any operand types, and the two-times
     * test runs before the duration test, so two time values never reach
     * resolveOperationWithDurationField.
     */
    public ArithmeticalResult calculate(Operand op1, String operator, Operand op2,
                                        boolean resolveBlankValuesAsZeros) {
        ExpressionValue value = op1.getValue();
        ExpressionValue previousValue = op2.getValue();

        // Only blanks that are also valid become the literal 0; an invalid blank stays as it is
        // and ends in the error branch below. For example, 5 + blank gives 5 with the flag set and
        // a blank result without it.
        if (resolveBlankValuesAsZeros){
            if (value.isBlankValue() && value.isValid()) {
                value = new ExpressionValue(null, "0");
            }
            if (previousValue.isBlankValue() && previousValue.isValid()) {
                previousValue = new ExpressionValue(null, "0");
            }
        }

        if (operator.equals(ArithmeticalOperator.DOUBLE_DOT)) {
            return resolveOperationWithConcatenation(value, previousValue);
        } else if (isOperationBetweenDateAndNumeric(value, previousValue) && canResolveOperationBetweenDateAndIntegerOrTimeAndIntegerWithOperator(operator)){
            return resolveOperationWithDateAndNumericValues(value, operator, previousValue);
        } else if (isOperationBetweenNumericAndDate(value, previousValue) && canResolveOperationBetweenDateAndIntegerOrTimeAndIntegerWithOperator(operator)){
            // The operands are swapped so the date always comes first: integer - date is computed
            // as the date minus that many days.
            return resolveOperationWithDateAndNumericValues(previousValue, operator, value);
        } else if (isOperationBetweenTimeAndNumeric(value, previousValue) && canResolveOperationBetweenDateAndIntegerOrTimeAndIntegerWithOperator(operator)){
            return resolveOperationWithTimeAndNumericValues(value, operator, previousValue);
        } else if (isOperationBetweenNumericAndTime(value, previousValue) && canResolveOperationBetweenDateAndIntegerOrTimeAndIntegerWithOperator(operator)){
            // Swapped as in the date case: integer - time gives the time minus that many minutes.
            return resolveOperationWithTimeAndNumericValues(previousValue, operator, value);
        } else if (isOperationBetweenTwoDates(value, previousValue) && canResolveOperationBetweenTwoDatesOrTwoTimes(operator)){
            return resolveOperationWithTwoDates(value, operator, previousValue);
        } else if (isOperationBetweenTwoTimes(value, previousValue) && canResolveOperationBetweenTwoDatesOrTwoTimes(operator)) {
            return resolveOperationWithTwoTimes(value, operator, previousValue);
        } else if (isOperationBetweenOneOrTwoDurationField(value, previousValue) && canResolveOperationBetweenTwoDatesOrTwoTimes(operator)){
            return resolveOperationWithDurationField(value, operator, previousValue);
        } else {
            BigDecimal n1 = value.toDecimal();
            BigDecimal n2 = previousValue.toDecimal();
            // Invalid operands are reported before blank ones are considered, so one invalid value
            // makes the whole result invalid even if the other is blank.
            if (value.isInvalid() || previousValue.isInvalid()) {
                String erro = getInvalidValuesErrors(value, previousValue, op1, op2);
                return ArithmeticalResult.createInvalidResult(erro);
            } else if (value.isBlankValue() || previousValue.isBlankValue()) {
                return ArithmeticalResult.createValidAndBlankResult();
            } else if ((n1 != null) && (n2 != null)) {
                return resolveOperationWithNumericValues(n1, operator, n2);
            } else {
                // Neither operand is blank or invalid, but at least one has no decimal form; the
                // message lists both descriptions around the operator.
                String message = getMessage("expressions.messages.invalidMathOperation",null);
                message = message + " (" + value.getDescription() + " " + operator + " " + previousValue.getDescription() + ")";
                return ArithmeticalResult.createInvalidResult(message);
            }
        }
    }

    /**
     * Joins the two values' text with no separator. The first operand is shown in localized date
     * form when it reads as a date that is not a time, unless the toggle disables that. The second
     * operand is localized whenever it is a year-month-day value, whatever the toggle says.
     */
    public String concatValues(ExpressionValue value, ExpressionValue previousValue) {
        DateFormatter dateFormatter = new DateFormatter();

        loadDataTypeDateTimeOnExpressionValue(value, previousValue);
        String concat1 = null;
        
        Boolean isDisableDateFormatOnConcatenationExpressionValue = featureToggle.isDisableDateFormatOnConcatenationExpressionValue();

        if (isDisableDateFormatOnConcatenationExpressionValue) {
            concat1 = value.toString();
        } else {
            if (value.toDate() != null && !value.isTimeValue()) {
                concat1 = dateFormatter.convertStringDateDBFormatToStringLocalizedFormat(value.toString());
            } else {
                concat1 = value.toString();
            }
        }

        String concat2 = null;
        if (previousValue.isYearMonthDayValue()) {
            concat2 = dateFormatter.convertStringDateDBFormatToStringLocalizedFormat(previousValue.toString());
        } else {
            concat2 = previousValue.toString();
        }

        StringBuffer result = new StringBuffer(concat1);
        result.append(concat2);

        return result.toString();
    }

    public boolean isDurationField(String s) {

        // Two or three hour digits, then two-digit minutes and seconds: 08:30:00 and 100:00:00
        // match, while 8:30:00 and 1000:00:00 do not. The anchors make find() require the whole
        // string.
        String twoOrThreeNumberWithTwoPoints = "^\\d{2,3}:\\d{2}:\\d{2}$";

        Pattern pattern = Pattern.compile(twoOrThreeNumberWithTwoPoints);

        Matcher matcher = pattern.matcher(s);

        return matcher.find();
    }

    public boolean isOperationBetweenDateAndNumeric (ExpressionValue value, ExpressionValue previousValue) {
        return ((value.isYearMonthDayValue() && previousValue.isIntegerValue()));
    }

    public boolean isOperationBetweenNumericAndDate (ExpressionValue value, ExpressionValue previousValue) {
        return ((value.isIntegerValue() && previousValue.isYearMonthDayValue()));
    }
    public boolean isOperationBetweenNumericAndTime (ExpressionValue value, ExpressionValue previousValue) {
        return ((value.isIntegerValue() && previousValue.isTimeValue()));
    }

    /**
     * True when both values are durations, or when one is a duration and the other is a duration
     * or a time value. A duration paired with an integer or a date returns false.
     */
    public boolean isOperationBetweenOneOrTwoDurationField(ExpressionValue value, ExpressionValue previousValue) {
        if (isDurationField(value.toString()) || isDurationField(previousValue.toString())){
            if (isDurationField(value.toString()) && isDurationField(previousValue.toString())){
                return true;
            } else if ((isDurationField(value.toString()) || value.isTimeValue()) && (isDurationField(previousValue.toString()) || previousValue.isTimeValue())){
                return true;
            }
        }

        return false;
    }

    public boolean isOperationBetweenTimeAndNumeric (ExpressionValue value, ExpressionValue previousValue) {
        return ((value.isTimeValue() && previousValue.isIntegerValue()));
    }

    public boolean isOperationBetweenTwoDates (ExpressionValue value, ExpressionValue previousValue){
        loadDataTypeDateTimeOnExpressionValue(value, previousValue);
        return (value.isYearMonthDayValue() && previousValue.isYearMonthDayValue());
    }

    public boolean isOperationBetweenTwoTimes (ExpressionValue value, ExpressionValue previousValue){
        loadDataTypeDateTimeOnExpressionValue(value, previousValue);
        return (value.isTimeValue() && previousValue.isTimeValue());
    }

    /**
     * The dates returned by toDate are discarded; the callers run this before reading
     * isYearMonthDayValue or isTimeValue on the same values.
     */
    public void loadDataTypeDateTimeOnExpressionValue (ExpressionValue value, ExpressionValue previousValue){
        value.toDate();
        previousValue.toDate();
    }

    public ArithmeticalResult resolveOperationWithConcatenation(
            ExpressionValue value,ExpressionValue previousValue) {
        return ArithmeticalResult.createValidResult(concatValues(value, previousValue));
    }

    /**
     * calculate calls this only with + or -; any other operator yields a blank result.
     */
    public ArithmeticalResult resolveOperationWithDateAndNumericValues(ExpressionValue value, String operator, ExpressionValue previousValue) {

        if (operator.equals(ArithmeticalOperator.PLUS)) {
            // The integer counts days here. The second createValidResult argument is false,
            // whereas the time variant passes true.
            return ArithmeticalResult.createValidResult(addDateAndLong(value, previousValue, false),false);
        } else if (operator.equals(ArithmeticalOperator.LESS)){
            return ArithmeticalResult.createValidResult(subtractDateAndLong(value, previousValue, false), false);
        } else {
            return ArithmeticalResult.createValidAndBlankResult();
        }
    }


    /**
     * Same as the date variant, but the integer counts minutes.
     */
    public ArithmeticalResult resolveOperationWithTimeAndNumericValues(ExpressionValue value, String operator, ExpressionValue previousValue) {

        if (operator.equals(ArithmeticalOperator.PLUS)) {
            return ArithmeticalResult.createValidResult(addDateAndLong(value, previousValue,true), true);
        } else if (operator.equals(ArithmeticalOperator.LESS)){
            return ArithmeticalResult.createValidResult(subtractDateAndLong(value, previousValue,true), true);
        } else {
            return ArithmeticalResult.createValidAndBlankResult();
        }
    }


    /**
     * Both sides are converted to seconds, combined, then formatted back. For example, 01:00:00 -
     * 02:30:00 gives 3600 - 9000 = -5400, shown as -01:30:00.
     */
    public ArithmeticalResult resolveOperationWithDurationField(ExpressionValue value, String operator, ExpressionValue previousValue) {

        int secondsResult;

        if (operator.equals(ArithmeticalOperator.LESS)) {
            secondsResult = (getSecondsResult(value.toString()) - getSecondsResult(previousValue.toString()));
        } else if (operator.equals(ArithmeticalOperator.PLUS)){
            secondsResult = (getSecondsResult(value.toString()) + getSecondsResult(previousValue.toString()));
        } else {
            return ArithmeticalResult.createValidAndBlankResult();
        }

        String result = buildResultToOperationWithDurationField(secondsResult);

        return ArithmeticalResult.createValidResult(result);
    }

    /**
     * Only - is handled, giving whole days from the second date to the first (negative when the
     * first is earlier). + passes the operator check in calculate but returns blank here.
     */
    public ArithmeticalResult resolveOperationWithTwoDates(ExpressionValue value, String operator, ExpressionValue previousValue) {
        if (operator.equals(ArithmeticalOperator.LESS)) {
            long timeDaysSubtracted = subtractTwoObjectDates(value, previousValue, false);
            return ArithmeticalResult.createValidResult(new Long(timeDaysSubtracted).toString());
        } else {
            return ArithmeticalResult.createValidAndBlankResult();
        }
    }

    /**
     * Both branches give minutes as text: - gives the signed difference (10:15 - 08:00 gives 135),
     * and + gives the sum from addictionBetweenTwoTimes.
     */
    public ArithmeticalResult resolveOperationWithTwoTimes(ExpressionValue value, String operator, ExpressionValue previousValue) {
        if (operator.equals(ArithmeticalOperator.LESS)) {
            long minTotal = subtractTwoObjectDates(value, previousValue, true);
            return ArithmeticalResult.createValidResult(new Long(minTotal).toString());
        } else if (operator.equals(ArithmeticalOperator.PLUS)) {
            long minTotal = addictionBetweenTwoTimes(value, previousValue);
            return ArithmeticalResult.createValidResult(new Long(minTotal).toString());
        } else {
            return ArithmeticalResult.createValidAndBlankResult();
        }
    }

    /**
     * Adds the integer to the date's instant as a fixed number of milliseconds: whole days, or
     * minutes when isTimeOperation is set (86,400,000 per day, 60,000 per minute). For example, +3
     * days adds 259,200,000 ms.
     */
    public Date addDateAndLong(ExpressionValue value, ExpressionValue previousValue, boolean isTimeOperation) {
        Date dateAdded = value.toDate();
        if (isTimeOperation) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateAdded);
            ignoreDateOnCalendar(calendar);
        }
        BigInteger valueAdded = previousValue.toInteger();
        long dateTimeAdded = dateAdded.getTime();
        final long mult;
        if (!isTimeOperation){
            mult = TimeUnit.DAYS.toMillis(1);
        } else {
            mult = TimeUnit.MINUTES.toMillis(1);
        }

        long multInTime = valueAdded.longValue() * mult;

        Date date = new Date(dateTimeAdded + multInTime);
        return date;
    }

    /**
     * Subtracts the same fixed millisecond amounts per day or per minute that addDateAndLong adds.
     */
    public Date subtractDateAndLong(ExpressionValue value, ExpressionValue previousValue, boolean isTime) {
        Date dateSubtracted = value.toDate();
        BigInteger valueSubtracted = previousValue.toInteger();
        long dateTimeSubtracted = dateSubtracted.getTime();
        final long mult;
        if (!isTime){
            mult = TimeUnit.DAYS.toMillis(1);
        } else {
            mult = TimeUnit.MINUTES.toMillis(1);
        }

        long multInTime = valueSubtracted.longValue() * mult;

        Date date = new Date(dateTimeSubtracted - multInTime);
        return date;
    }

    /**
     * Returns the difference in whole days, or whole minutes for times, after clearing the part
     * that should not count on each side.
     */
    public long subtractTwoObjectDates(ExpressionValue value, ExpressionValue previousValue,
                                          boolean isTimeOperation) {
        long valueTimeSubtracted = value.toDate().getTime();
        long previousDateSubtracted = previousValue.toDate().getTime();

        final long mult;
        if (!isTimeOperation){
            mult = TimeUnit.DAYS.toMillis(1);
        } else {
            mult = TimeUnit.MINUTES.toMillis(1);
        }

        Calendar valueCalendar = Calendar.getInstance();
        valueCalendar.setTime(new Date(valueTimeSubtracted));
        if (isTimeOperation) {
            ignoreDateOnCalendar(valueCalendar);
        } else {
            ignoreTimeOnCalendar(valueCalendar);
        }

        Calendar previousValueCalendar = Calendar.getInstance();
        previousValueCalendar.setTime(new Date(previousDateSubtracted));
        if (isTimeOperation) {
            ignoreDateOnCalendar(previousValueCalendar);
        } else {
            ignoreTimeOnCalendar(previousValueCalendar);
        }

        Date d1 = valueCalendar.getTime();
        Date d2 = previousValueCalendar.getTime();

        // Each instant is shifted by its own zone and DST offset before subtracting, so a
        // daylight-saving change between the two does not leave a 23- or 25-hour gap. For example,
        // ten days across a spring change differ by 10 days minus 1 hour in UTC but exactly 10
        // days here. Division truncates toward zero.
        long timeDaysSubtracted = ((d1.getTime() + valueCalendar.get(Calendar.ZONE_OFFSET) + valueCalendar.get(Calendar.DST_OFFSET))
                - (d2.getTime() + previousValueCalendar.get(Calendar.ZONE_OFFSET) + previousValueCalendar.get(Calendar.DST_OFFSET))) / mult;
        return timeDaysSubtracted;
    }

    /**
     * Operator tokens compared by equals in calculate and the resolvers; * and x both mean
     * multiply, and .. means concatenation.
     */
    protected interface ArithmeticalOperator{
        static final String DOUBLE_DOT  = "..";
        static final String PLUS        = "+";
        static final String LESS        = "-";
        static final String DIVIDE      = "/";
        static final String MULTIPLY_1  = "*";
        static final String MULTIPLY_2  = "x";
    }
}
