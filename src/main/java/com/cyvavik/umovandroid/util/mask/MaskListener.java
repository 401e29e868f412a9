/*
 * Formats text typed into an EditText and stored field values, either with fixed '#'-placeholder
 * patterns (phone, CPF, CNPJ) or as monetary and decimal numbers. A feature toggle, read once at
 * construction, picks between two numeric paths. The newer path parses through the utilities and
 * formats with monetaryOrDecimalFormat. The legacy path strips separators and divides the raw
 * digits by a power of ten before formatting. Legacy handlers and onTextChangedMask share the
 * ignoreTextChange flag, so the callback caused by their own setText is skipped once. The numeric
 * methods need the (EditText, Field) constructor, which alone sets field and
 * monetaryOrDecimalFormat.
 */
package com.cyvavik.umovandroid.util.mask;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.EditText;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class MaskListener {

    /**
     * Pattern used only by onTextChangedMask; the Field constructor leaves it empty, and mask()
     * with an empty pattern yields "".
     */
    private String maskPattern = "";
    /**
     * Unmasked text recorded when the echo of this class's own setText arrives, used to tell
     * typing from deleting.
     */
    private String previousText = "";
    /**
     * Set just before this class writes to the EditText and cleared by the next handler call, so
     * that self-triggered call does nothing.
     */
    private boolean ignoreTextChange;
    private EditText editText;
    private boolean useMonetaryOrDecimalMask;
    /**
     * Rebuilt on every getCurrencyFormat call and read directly by the legacy branch of
     * onTextChangedMaskCurrency.
     */
    private NumberFormat currencyFormat;
    private Field field;
    /**
     * Shared instance: removeDecimalPlacesIfNecessary reapplies its pattern, which changes later
     * legacy decimal formatting.
     */
    private DecimalFormat decimalFormat;
    private NumberFormat monetaryOrDecimalFormat;
    private FeatureToggle featureToggle;
    private UMovUtils utils;


    /**
     * getPhoneMaskType picks the landline pattern for exactly 10 digits and the cell pattern
     * otherwise.
     */
    public static String landlinePhoneMask = "(##) ####-####";
    public static String cellPhoneMask = "(##) #####-####";
    public static String cnpjMask = "##.###.###/####-##";
    public static String cpfMask = "###.###.###-##";

    public MaskListener(String maskPattern, EditText editText, boolean useMonetaryOrDecimalMask) {
        this.maskPattern = maskPattern;
        this.editText = editText;
        this.useMonetaryOrDecimalMask = useMonetaryOrDecimalMask;
        // The toggle is captured here, so later changes to it don't affect this instance.
        this.featureToggle =  new FeatureToggleService(UMovApplication.getInstance()).getFeatureToggle();
        this.utils =  new UMovUtils(UMovApplication.getInstance());
    }

    /**
     * Checks run in order and later matches overwrite earlier ones: CPF wins over CNPJ, phone over
     * both, and password replaces everything with six asterisks. Case masks then apply to whatever
     * result remains. Example: CPF mask on "12345678901" gives "123.456.789-01".
     */
    public static String applyMask(Field field, String value) {
        String unmaskedValue = unmask(value);
        String returnValue = value;

        if (field.isApplyCNPJMask())
            returnValue = mask(cnpjMask, unmaskedValue);

        if (field.isApplyCPFMask())
            returnValue = mask(cpfMask, unmaskedValue);

        if (field.isApplyPhoneMask())
            returnValue = mask(getPhoneMaskType(unmaskedValue), unmaskedValue);


        if (field.isApplyPasswordMask())
            returnValue = "******";

        if (field.isApplyLowercaseMask())
            returnValue = MaskLowercase.INSTANCE.mask(returnValue);

        if (field.isApplyUppercaseMask())
            returnValue = MaskUppercase.INSTANCE.mask(returnValue);

        return returnValue;
    }

    /**
     * Codes 5 and 6 get fixed locales; any other code falls back to the device's default locale.
     */
    private NumberFormat getCurrencyFormatAccordingMask(Field field) {
        NumberFormat currencyFormat;


        int mask = field.getApplyMask();

        // 5: Brazilian real, 6: US dollar
        switch (mask) {
            case 5:
                currencyFormat = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
                break;
            case 6:
                currencyFormat = NumberFormat.getCurrencyInstance(new Locale("en", "US"));
                break;
            default:
                currencyFormat = NumberFormat.getCurrencyInstance();

        }

        return currencyFormat;

    }

    /**
     * Symbol includes a trailing space; codes other than 5 and 6 get an empty symbol.
     */
    private String getCurrencySymbol(Field field) {
        String currencySymbol = "";

        int mask = field.getApplyMask();

        switch (mask) {
            case 5:
                currencySymbol = "R$ ";
                break;
            case 6:
                currencySymbol = "US$ ";
                break;

        }

        return currencySymbol;

    }

    /**
     * Sizes 1, 3 and 4 map to matching placeholders and divisors; every other size, including 0
     * and 2, gets "##" and 100.
     */
    private Pair<String, Integer> getDividerAccordingDecimalsLenghtOfField(int decimalSize) {

        String valueToFindCharacterOf = "##";
        Integer divideBy = 100;

        switch (decimalSize) {
            case 1:
                valueToFindCharacterOf = "#";
                divideBy = 10;
                break;
            case 3:
                valueToFindCharacterOf = "###";
                divideBy = 1000;
                break;
            case 4:
                valueToFindCharacterOf = "####";
                divideBy = 10000;
                break;
        }

        return new Pair<>(valueToFindCharacterOf, divideBy);
    }

    /**
     * Minimum and maximum fraction digits are both the field's decimal size, so 2 renders 5 as
     * "5.00" in an English default locale.
     */
    private NumberFormat getMonetaryOrDecimalFormat() {

        NumberFormat monetaryFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        monetaryFormat.setMinimumFractionDigits(field.getDecimalSize());
        monetaryFormat.setMaximumFractionDigits(field.getDecimalSize());

        return monetaryFormat;

    }

    private static String getPhoneMaskType(String value) {

        return value.length() == 10 ? landlinePhoneMask : cellPhoneMask;
    }

    /**
     * Literal pattern characters are copied, and each '#' consumes the next text character. When
     * the text runs out, charAt throws and the partial result is returned, so trailing literals
     * are dropped. Example: "(##) ####-####" with "119" gives "(11) 9". Extra text beyond the
     * placeholders is ignored.
     */
    public static String mask(String mask, String text) {

        if (text.isEmpty()) return "";

        String maskApplied = "";
        int index_string = 0;
        char[] maskArray = mask.toCharArray();

        try {
            for (char aMaskArray : maskArray) {
                if (aMaskArray != '#') {
                    maskApplied = maskApplied + aMaskArray;
                } else {
                    maskApplied = maskApplied + (text.charAt(index_string));
                    index_string = index_string + 1;
                }
            }
        } catch (Exception e) {
            return maskApplied;
        }
        return maskApplied;
    }

    private String removeDecimalPlacesIfNecessary(String value, Field field) {
        String valueTtoReturn = value;
        // Only decimal size 0 is rewritten; Double.parseDouble throws NumberFormatException on
        // non-numeric text, which the callers' catch blocks absorb.
        if (field.getDecimalSize() == 0) {
            //removing decimal places from number value.
            decimalFormat.applyPattern("0.");
            valueTtoReturn = decimalFormat.format(Double.parseDouble(value));
        }
        return valueTtoReturn;
    }

    public static String unmask(String s) {

        // Keeps '+', so "+55 (11) 91234-5678" becomes "+5511912345678".
        return unmask(s, true);
    }

    public static String unmaskCurrency(String removeRealAndDollars) {

        // Each bracket is a character class, so every R, U, S, '$', space, comma and dot is
        // removed anywhere in the string. A minus sign survives. Example: "R$ 1.234,56" becomes
        // "123456".
        return removeRealAndDollars.replaceAll("[R$ ]", "")
                .replaceAll("[US$ ]", "")
                .replaceAll("[,]", "")
                .replaceAll("[.]", "");

    }

    public String applyCurrencyMask(Field field, FieldHistorical fieldValue) {

        String newValue = fieldValue.getValue();

        // Values of fields without a monetary or decimal mask are returned unchanged.
        if (field.useMonetaryOrDecimalMask()) {
            newValue = applyMaskCurrency(newValue, field);
        }

        return newValue;

    }

    public String applyDecimalMask(Field field, FieldHistorical fieldValue) {

        String newValue = fieldValue.getValue();

        if (field.useDecimalNumericMask()) {
            newValue = applyMaskDecimal(newValue, field);
        }

        return newValue;

    }

    protected String applyMaskCurrency(String original, Field field) {

        // New path: the currency symbol is prefixed only for monetary fields and only when
        // formatting produced text.
        if (featureToggle.isEnableNewNumericSectionFieldBehavior()) {
            String formattedValue =  getFormattedDecimalValue(original);

            if (field.useMonetaryMask() && !TextUtils.isEmpty(formattedValue))
                return field.getFormattedCurrencySymbol() + formattedValue;
            else
                return formattedValue;

        } else {

            String resultString = "";
            // Legacy path alternates: when the flag is set, this call clears it and returns ""
            // instead of a formatted value.
            if (ignoreTextChange) {
                ignoreTextChange = false;
                return resultString;
            }

            ignoreTextChange = true;

            String cleanRemainString = original.toString();

            // Remove masks if original contains other characters besides numbers
            boolean containsDelimitator = cleanRemainString.contains(".") || cleanRemainString.contains(",");

            // Text without dot or comma is used as is, so a value like "R$ 12" fails to parse and
            // yields "".
            if (containsDelimitator)
                cleanRemainString = unmaskCurrency(cleanRemainString);

            try {

                // Digits are treated as cents: "12345" becomes 123.45, and for code 5 formats as
                // "R$ 123,45".
                BigDecimal parsed = new BigDecimal(cleanRemainString).divide(new BigDecimal(100));
                resultString = getCurrencyFormat(field).format(parsed);
                // Strips any character outside digits, comma, dot, R, U, S, '$', space and minus.
                resultString = resultString.replaceAll("[^\\d\\,\\.,R$ ,US$ ,\\-]", "");
            } catch (NumberFormatException e) {
                resultString = "";
            }

            return resultString;

        }

    }

    protected String applyMaskDecimal(String original, Field field) {


        if (featureToggle.isEnableNewNumericSectionFieldBehavior()) {
            return getFormattedDecimalValue(original);
        } else {

            String resultString = "";
            if (ignoreTextChange) {
                ignoreTextChange = false;
                return resultString;
            }

            ignoreTextChange = true;

            String cleanRemainString = original;

            // Remove masks if original contains other characters besides numbers
            boolean containsDelimitator = cleanRemainString.contains(".") || cleanRemainString.contains(",");

            if (containsDelimitator)
                cleanRemainString = unmaskCurrency(cleanRemainString);

            try {

                // Divisor follows decimal size: with size 3, "12345" becomes 12.345.
                BigDecimal parsed = new BigDecimal(cleanRemainString).divide(new BigDecimal(getDividerAccordingDecimalsLenghtOfField(field.getDecimalSize()).second));
                resultString = getDecimalFormat(field).format(parsed);
                resultString = resultString.replaceAll("[^\\d\\,\\.,R$ ,US$ ,\\-]", "");

            } catch (NumberFormatException ex) {

                // Unparsable input gives an empty result rather than an exception.
                ex.printStackTrace();
                resultString = "";

            }

            return resultString;

        }

    }

    public void clearEditText() {
        editText.setText("");
    }

    public NumberFormat getCurrencyFormat(Field field) {

        // A fresh format replaces the stored one on every call.
        currencyFormat = getCurrencyFormatAccordingMask(field);

        //Modify the currency symbol
        DecimalFormatSymbols symbols = ((DecimalFormat) currencyFormat).getDecimalFormatSymbols();
        // The symbol swap plus explicit prefixes make negatives render as symbol then minus, e.g.
        // "US$ -1.50".
        symbols.setCurrencySymbol(getCurrencySymbol(field));

        ((DecimalFormat) currencyFormat).setDecimalFormatSymbols(symbols);
        ((DecimalFormat) currencyFormat).setNegativePrefix(getCurrencySymbol(field) + "-");
        ((DecimalFormat) currencyFormat).setPositivePrefix(getCurrencySymbol(field));

        return currencyFormat;

    }

    protected DecimalFormat getDecimalFormat(Field field, Locale locale) {

        Pair<String, Integer> values = getDividerAccordingDecimalsLenghtOfField(field.getDecimalSize());
        String zeroOnDecimalPlaces = getZeroOnDecimalPlace(field);

        // Required zeros followed by optional places: size 2 gives "###0.00##", and size 0 gives
        // "###0.##".
        String pattern = "###0." + zeroOnDecimalPlaces + values.first;

        // Overwrites the shared decimalFormat as well as returning it.
        decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        decimalFormat.applyPattern(pattern);

        return decimalFormat;

    }

    public String getFormattedDecimalValue(String value) {

        BigDecimal bigDecimal = utils.parseToBigDecimal(field, value);

        // A null parse result, meaning the utilities could not read the value, becomes an empty
        // string.
        if (bigDecimal == null) {
            return "";
        } else
            return monetaryOrDecimalFormat.format(bigDecimal);

    }

    public String getZeroOnDecimalPlace(Field field) {

        StringBuilder zeroOnDecimalPlaces = new StringBuilder();

        for (int i = 0; i < field.getDecimalSize(); i++) {
            zeroOnDecimalPlaces.append("0");
        }

        return zeroOnDecimalPlaces.toString();
    }

    public boolean isUseMonetaryOrDecimalMask() {
        return this.useMonetaryOrDecimalMask;
    }

    public void onTextChangedMask(CharSequence s) {

        // The '+' is kept here.
        String newText = unmask(s.toString());

        // This is the echo of the setText below; record its digits and stop, so the text isn't
        // reformatted in a loop.
        if (ignoreTextChange) {
            previousText = newText;
            ignoreTextChange = false;
            return;
        }

        String formattedText;

        // Re-mask only when digits were added, e.g. previous "119" plus "1" gives "(11) 91". On
        // deletion, the raw text stays so literals can be erased.
        if (newText.length() > previousText.length()) {
            formattedText = mask(maskPattern, newText);
        } else {
            formattedText = s.toString();
        }

        ignoreTextChange = true;

        editText.setText(formattedText);
        // Cursor goes to the end after each rewrite.
        editText.setSelection(formattedText.length());
    }


    public void onTextChangedMaskCurrency(String fieldValue, Field field) {


        if (featureToggle.isEnableNewNumericSectionFieldBehavior()) {

                try {

                    // With decimal size 0, fraction digits are dropped before formatting.
                    fieldValue = removeDecimalPlacesIfNecessary(fieldValue, field);

                    String formattedValue = getFormattedDecimalValue(fieldValue);

                    if(field.useMonetaryMask() && !TextUtils.isEmpty(formattedValue))
                        formattedValue = field.getFormattedCurrencySymbol() + formattedValue;

                    this.editText.setText(formattedValue);
                    this.editText.setSelection(formattedValue.length());

                }catch (Exception e){
                    // On any failure, the stack trace is printed and the EditText is left
                    // untouched.
                    e.printStackTrace();

            }
            
        } else {

            String resultString;

            if (ignoreTextChange) {
                ignoreTextChange = false;
                return;
            }

            ignoreTextChange = true;

            String cleanRemainString = fieldValue;

            // Remove masks if fieldValue contains other characters besides numbers
            boolean containsDelimitator = cleanRemainString.contains(".") || cleanRemainString.contains(",");

            if (containsDelimitator) {
                cleanRemainString = unmaskCurrency(cleanRemainString);
                // For fields of size 3 whose cleaned digits exceed three, the EditText's current
                // digits lose their last character unless they start with '0'. Example: "9991"
                // becomes "999".
                if(cleanRemainString.length() > 3 && field.getFieldSize() == 3){
                    String str = unmaskCurrency(this.editText.getText().toString());
                    char firstChar = str.charAt(0);
                    if(firstChar != '0') {
                        cleanRemainString = str.substring(0, str.length() - 1);
                    }
                }


            }

            try {

                BigDecimal parsed = new BigDecimal(cleanRemainString).divide(new BigDecimal(100));
                // Uses the stored currencyFormat, set by the Field constructor or the most recent
                // getCurrencyFormat call.
                resultString = currencyFormat.format(parsed);
                resultString = resultString.replaceAll("[^\\d\\,\\.\\-,R$ ,US$ ]", "");

                this.editText.setText(resultString);
                this.editText.setSelection(this.editText.getText().length());

            } catch (NumberFormatException ignore) {
                // No setText happened, so the flag is cleared; otherwise the next real edit would
                // be skipped.
                ignoreTextChange = false;
            }

        }

    }

    public void onTextChangedMaskDecimal(String fieldValue, Field field) {

        if (featureToggle.isEnableNewNumericSectionFieldBehavior()) {

            try {

                // Same zero-decimal stripping as the currency handler, without any symbol prefix.
                fieldValue = removeDecimalPlacesIfNecessary(fieldValue, field);
                String formattedValue = getFormattedDecimalValue(fieldValue);

                this.editText.setText(formattedValue);
                this.editText.setSelection(formattedValue.length());

            }catch (Exception e){
                e.printStackTrace();
            }


        } else {

            if (ignoreTextChange) {
                ignoreTextChange = false;
                return;
            }

            ignoreTextChange = true;

            String cleanRemainString = fieldValue;

            // Remove masks if fieldValue contains other characters besides numbers
            boolean containsDelimitator = cleanRemainString.contains(".") || cleanRemainString.contains(",");

            if (containsDelimitator)
                cleanRemainString = unmaskCurrency(cleanRemainString);

            try {

                BigDecimal parsed = new BigDecimal(cleanRemainString).divide(new BigDecimal(getDividerAccordingDecimalsLenghtOfField(field.getDecimalSize()).second));
                // decimalFormat may carry the "0." pattern if removeDecimalPlacesIfNecessary ran
                // earlier.
                String resultString = decimalFormat.format(parsed);
                resultString = resultString.replaceAll("[^\\d\\,\\.,R$ ,US$ ,\\-]", "");

                this.editText.setText(resultString);
                this.editText.setSelection(this.editText.getText().length());

            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                // Cleared for the same reason as in the currency handler: no echo callback will
                // come.
                ignoreTextChange = false;
            }

        }

    }

    /**
     * When keepPlusSignal is false, '+' is removed as well. Dots, dashes, slashes, parentheses and
     * spaces are removed in both cases.
     */
    public static String unmask(String s, boolean keepPlusSignal) {

        if (!keepPlusSignal) {
            return s.replaceAll("[.]", "")
                    .replaceAll("[-]", "")
                    .replaceAll("[/]", "")
                    .replaceAll("[(]", "")
                    .replaceAll("[)]", "")
                    .replaceAll("[ ]", "")
                    .replaceAll("[+]", "");
        } else
            return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "").replaceAll("[ ]", "");
    }

    public DecimalFormat getDecimalFormat(Field field) {
        // Built only when absent; the Field constructor always sets it, so this returns the cached
        // instance with whatever pattern it last received.
        if(decimalFormat == null){
            decimalFormat =  getDecimalFormat(field, Locale.getDefault());
        }

        return decimalFormat;
    }

    public MaskListener(EditText editText, Field field) {
        this("", editText, true);

        // field must be assigned before the formats below are built, since each reads its decimal
        // size or mask code.
        this.field = field;
        this.monetaryOrDecimalFormat = getMonetaryOrDecimalFormat();
        this.currencyFormat = getCurrencyFormat(this.field);
        this.decimalFormat = getDecimalFormat(this.field, Locale.getDefault());

    }
}
