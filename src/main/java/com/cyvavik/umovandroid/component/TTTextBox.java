/*
 * Wraps an EditText as a form component whose text is the stored answer of a section field.
 * createView finds the EditText, editTextSettings sets input type, length filter, focus handling
 * and masks, and updateEditText pushes storedAnswer into the view. Answers flow two ways:
 * setAnswer and expression values write storedAnswer and repaint on the main thread, while
 * getAnswer reads the view back and strips currency and decimal formatting. The componentUpdated
 * flag, shared by updateEditText and getAnswer, decides whether the view or storedAnswer is
 * current. Three flags survive parceling, written and read in the same order.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.component.textwatcher.EditTextTextWatcher;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.util.NumberFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.util.AnswerUtils;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.util.mask.MaskListener;
import com.cyvavik.umovandroid.util.mask.MaskLowercase;
import com.cyvavik.umovandroid.util.mask.MaskUppercase;
import com.cyvavik.umovandroid.view.lib.ViewController;

import java.math.BigDecimal;
import java.util.Locale;

public class TTTextBox extends TTComponent {

    /**
     * Last answer known to the component, shown when the view is built or refreshed and returned
     * by getAnswer while a posted view update is still pending. It starts empty, so
     * setLoadedAnswer does nothing until an answer is stored.
     */
    private String storedAnswer = "";
    protected EditText editText;
    /**
     * Each matching applyMask method replaces this helper, so the last matching one in
     * manageFieldMask wins. It stays null when no mask applies, which hasMaskListener checks.
     */
    private MaskListener maskListener;
    /**
     * Exposed through isDoNotifyValueChangedOnTextChanged; setExpressionValueForEachFieldType
     * turns it off for the duration of an expression write.
     */
    private boolean doNotifyValueChangedOnTextChanged = true;
    private EditTextTextWatcher textWatcher;
    private InputMethodManager inputMethodManager;
    /**
     * Set to true by every setAnswer call; only its setter clears it.
     */
    private boolean valueChangedByExpressionOrFieldHistorical;

    private boolean mustShowReloadValue;
    protected ImageView reloadValue;
    private Runnable reloadValueRunnable;
    protected ImageButton clearEditTextValueButton;
    protected ImageButton uMovReaderConfirmValue;
    private UMovUtils utils;

    public TTTextBox(Field field, int layout, TaskExecutionManager taskExecutionManager) {
        super(field, layout, taskExecutionManager);
        utils = new UMovUtils(UMovApplication.getInstance().getApplicationContext());
    }

    /**
     * Restricts keys to digits and the punctuation of the document format. The MaskListener is
     * attached only when fieldSize is at least 18, so smaller fields get the key restriction
     * alone. applyMaskCPF below follows the same pattern with a threshold of 14.
     */
    private void applyMaskCNPJ(Field field) {
        if (field.isApplyCNPJMask() && isAlphaNumericField()) {
            this.setDigitsAllowedOfEditText("0123456789.-/");
            if (field.getFieldSize() >= 18){
                maskListener = new MaskListener(MaskListener.cnpjMask, editText, false);
            }
        }
    }

    private void applyMaskCPF(Field field) {
        if (field.isApplyCPFMask() && isAlphaNumericField()) {
            this.setDigitsAllowedOfEditText("0123456789.-/");
            if (field.getFieldSize() >= 14){
                maskListener = new MaskListener(MaskListener.cpfMask, editText, false);
            }
        }
    }

    /**
     * Rebuilds the filter array from its first entry, the length filter installed by
     * editTextSettings, plus the lowercase filter. applyMaskUppercase does the same and runs
     * first, so a field flagged for both ends with only the lowercase filter.
     */
    private void applyMaskLowercase(Field field) {
        if (field.isApplyLowercaseMask() && isAlphaNumericField()) {
            InputFilter[] filters = editText.getFilters();
            filters = new InputFilter[]{filters[0], new MaskLowercase()};
            editText.setFilters(filters);
        }
    }

    private void applyMaskPassword() {
        if (field.isApplyPasswordMask()) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Unlike the CPF and CNPJ masks, the phone listener is attached regardless of fieldSize;
     * appyPhoneMaskLenght later swaps it for a pattern that matches the typed length.
     */
    private void applyMaskPhone(Field field) {
        if (field.isApplyPhoneMask() && isAlphaNumericField()){
            this.setDigitsAllowedOfEditText("0123456789-() ");
            maskListener = new MaskListener(MaskListener.landlinePhoneMask, editText, false);
        }
    }

    private void applyMaskUppercase(Field field) {
        if (field.isApplyUppercaseMask() && isAlphaNumericField()) {

            InputFilter[] filters = editText.getFilters();
            filters = new InputFilter[]{filters[0], new MaskUppercase()};
            editText.setFilters(filters);
        }
    }

    /**
     * Numeric masks limit the keys to plain digits, so separators cannot be typed by hand.
     */
    private void applyMonetaryOrDecimalMask(Field field) {
        if (field.useMonetaryOrDecimalMask()) {
            this.setDigitsAllowedOfEditText("0123456789");
            maskListener = new MaskListener(editText, field);
        }
    }

    /**
     * With input method code 5 the soft keyboard is kept hidden. The first focus sets the window
     * to always-hidden, and every touch focuses the field and closes the keyboard. The touch
     * listener returns true, which consumes the event so the EditText's own touch handling never
     * runs.
     */
    private void configureEditTextWhenReadingDeviceInputMethod(final Activity activity, final boolean requestFocus){
        if (isReadingDeviceInputMethod()) {
            if (requestFocus) {
                if (editText.requestFocus()) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }

            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (editText.requestFocus()) {
                        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        utils.closeKeyboard(editText, inputMethodManager);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Used for non-editable fields and for scanner-only fields: italic type marks the value as
     * read-only, and removing focusability keeps the box out of focus traversal.
     */
    private void disableEditText(){
        editText.setFocusable(false);
        editText.setTypeface(editText.getTypeface(), Typeface.ITALIC);
        editText.setEnabled(false);
    }

    /**
     * With the new numeric behaviour the text is parsed to BigDecimal and stored as its toString,
     * and an unparsable value becomes empty. Otherwise NumberFormatter renders it with the field's
     * decimal count.
     */
    private String getDecimalStorableFormat(String answer) {
        String formatedAnswer;
        if (getFeatureToggle().isEnableNewNumericSectionFieldBehavior()) {
            BigDecimal numberAmount = utils.parseToBigDecimal(getField(), answer);
            if (numberAmount == null) {
                formatedAnswer = "";
            } else {
                formatedAnswer = numberAmount.toString();
            }

        } else {
            NumberFormatter f = new NumberFormatter(answer);
            formatedAnswer = f.toString(field.getDecimalSize(), false);
        }
        return formatedAnswer;
    }

    /**
     * Formats with maximum decimals only when the field has decimals or its mask listener is
     * monetary or decimal, and only for non-empty text. An empty result, or an integer field
     * without such a mask, is returned unchanged.
     */
    private String getFormattedValueFromValueExpression(String resultExpressionTextValue) {

        boolean useMaxDecimalDigits = ((field.getDecimalSize() > 0) || (hasMaskListener()? maskListener.isUseMonetaryOrDecimalMask(): false)) && !TextUtils.isEmpty(resultExpressionTextValue);
        if (useMaxDecimalDigits) {
            NumberFormatter formater = new NumberFormatter(resultExpressionTextValue);
            return formater.toString(field.getDecimalSize(), true, field.isRoundingNumericField());
        } else {
            return resultExpressionTextValue;
        }
    }

    /**
     * Called on every focus change and once after setup. For the reading-device input method
     * without requested focus, the keyboard stays hidden. When focus is requested and showing is
     * allowed, the keyboard is toggled, but only for editable fields.
     */
    private void manageInputMode(Activity activity, boolean requestFocus, boolean doShowKeyboard) {
        if (isReadingDeviceInputMethod() && !requestFocus) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        if (requestFocus) {
            if (doShowKeyboard){
                if (field.isEditable()){
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        }
    }

    /**
     * Chooses the phone pattern from the formatted length. Fifteen characters, or doForceMask,
     * select the pattern with five digits before the hyphen; fourteen select the one with four.
     * Any other length leaves maskListener as it is. The watcher is detached while the mask
     * rewrites the text, so that rewrite does not re-enter textWatcher.
     */
    public void appyPhoneMaskLenght(String txtPhone, boolean doForceMask) {

        if ((field.isApplyPhoneMask() && !TextUtils.isEmpty(txtPhone) && txtPhone.length() == 15) || (field.isApplyPhoneMask() && doForceMask)){

            editText.removeTextChangedListener(textWatcher);
            maskListener = new MaskListener("(##) #####-####", editText, false);
            maskListener.onTextChangedMask(txtPhone);
            editText.addTextChangedListener(textWatcher);

        } else if (field.isApplyPhoneMask() && !TextUtils.isEmpty(txtPhone) && txtPhone.length() == 14){

            editText.removeTextChangedListener(textWatcher);
            maskListener = new MaskListener("(##) ####-####", editText, false);
            maskListener.onTextChangedMask(txtPhone);
            editText.addTextChangedListener(textWatcher);

        }
    }


    /**
     * Returns the value without its currency prefix. The new numeric path parses to BigDecimal and
     * yields its plain toString, or empty when the value cannot be parsed. The old path only
     * strips R$ for applyMask 5 or US$ for 6, leaving the separators for
     * getCurrencyStorableFormat.
     */
    protected String cleanAnswerCurrencySymbol(String value){
        String cleanedValue;

        if (getFeatureToggle().isEnableNewNumericSectionFieldBehavior()) {
            BigDecimal bigDecimal = utils.parseToBigDecimal(getField(), value);
            if (bigDecimal == null) {
                cleanedValue = "";
            } else {
                cleanedValue = bigDecimal.toString();
            }
        } else {
            cleanedValue = value;
            if (this.field != null && 5 == this.field.getApplyMask()) {
                cleanedValue = cleanedValue.replace("R$", "");
            } else if (this.field != null && 6 == this.field.getApplyMask()) {
                cleanedValue = cleanedValue.replace("US$", "");
            }
        }

        return cleanedValue;
    }

    /**
     * Assumes maskListener is set; the watcher is detached so clearing the text does not run
     * textWatcher.
     */
    public void clearMonetaryOrDecimalEditText() {
        editText.removeTextChangedListener(textWatcher);
        maskListener.clearEditText();
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Restores the three flags from a component rebuilt from a Parcel; the cast requires the
     * source to be a TTTextBox.
     */
    @Override
    public void copyPropertiesFromRestauredComponent(TTComponent component) {
        super.copyPropertiesFromRestauredComponent(component);
        this.doNotifyValueChangedOnTextChanged = ((TTTextBox) component).doNotifyValueChangedOnTextChanged;
        this.valueChangedByExpressionOrFieldHistorical = ((TTTextBox) component).valueChangedByExpressionOrFieldHistorical;
        this.mustShowReloadValue = ((TTTextBox) component).mustShowReloadValue;
    }

    /**
     * Focus is never requested for the reading-device input method, so editTextSettings and
     * setFocus receive false in that case. updateEditText runs after the settings, so the stored
     * answer passes through the already attached watcher.
     */
    @Override
    public View createView(final Activity activity, final boolean requestFocus) {
        View view = super.createView(activity);

        if (isComponentViewCreated()){
            editText = (EditText) (view.findViewById(R.id.ttTextBoxEditText));
            editTextSettings(activity, requestFocus && !isReadingDeviceInputMethod());
            updateEditText();
            setFocus(editText, requestFocus && !isReadingDeviceInputMethod());
        }
        return view;
    }

    /**
     * The write order must match the reads in the Parcel constructor: notify flag, expression
     * flag, reload flag, each written as 1 or 0.
     */
    @Override
    protected void doBackupComponentProperties(Parcel dest) {
        dest.writeInt(this.doNotifyValueChangedOnTextChanged ? 1 : 0);
        dest.writeInt(this.valueChangedByExpressionOrFieldHistorical ? 1 : 0);
        dest.writeInt(this.mustShowReloadValue ? 1 : 0);
    }

    /**
     * setFilters replaces any earlier filters with the length filter before the mask methods
     * append theirs. Masks and input mode are applied on every focus change, and also through a
     * runnable posted to the UI thread, so they take effect even if focus never changes.
     */
    protected void editTextSettings(final Activity activity, final boolean requestFocus) {
        textWatcher = new EditTextTextWatcher(this);

        configureEditTextWhenReadingDeviceInputMethod(activity, requestFocus);

        if (isAlphaNumericField()) {
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        } else if (isNumericField()) {

            editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setKeyListener(new DigitsKeyListener(true, field.getDecimalSize() > 0));
        }

        // Define o tamanho máximo do campo
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getTextBoxMaxLenght())});

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                manageFieldMask(getSectionField());
                manageInputMode(activity, requestFocus, requestFocus);
            }
        });

        if (!field.isEditable()) {
            disableEditText();
        }

        if (field.fieldWithSomeBarcodeScannerInputMethodButNoManualInput()) {
            disableEditText();
        }

        if (field.isLineBreak()) {
            editText.setSingleLine(true);
        }

        editText.addTextChangedListener(textWatcher);

        ViewController.getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                manageFieldMask(getSectionField());

                manageInputMode(activity, requestFocus, requestFocus);
            }
        });
    }

    /**
     * Compares the raw length with getTextBoxMaxLenght, so separators and currency symbols count
     * toward the limit.
     */
    protected boolean exceededSize(String newAnswer) {
        if (newAnswer.length() > this.getTextBoxMaxLenght()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any mask code other than 5 or 6 returns -1, which the caller adds to the length unchanged.
     */
    protected int getAddLenghtAccordingToMaskCurrencyType(){
        if (5 == field.getApplyMask()) {
            // Mask real
            return 1; // add R$, 1 char
        } else if (6 == field.getApplyMask()){
            // Mask dollar
            return 2; // add US 2chars
        }
        return -1;
    }

    /**
     * Reserves room for thousands separators as fieldSize divided by three, rounded down. For
     * example 10 gives (10 - 1) / 3 = 3 and 7 gives 2, while sizes up to 3 get 1.
     */
    protected int getAddLenghtAccordingToSize(int fieldSize){
        if (fieldSize>3) {
            return (fieldSize - fieldSize % 3) / 3; // add comma to thousands
        } else {
            return 1;
        }
    }

    /**
     * Reads the view only when componentUpdated shows no posted update is pending; otherwise it
     * uses the last storedAnswer. Currency formatting is stripped first. Decimal normalization
     * follows when the new numeric behaviour and the decimal mask apply, or when the field has
     * decimals or drops leading zeros. With the old behaviour, a US currency field showing
     * 1,234.50 becomes 1234.50 before getDecimalStorableFormat. The cleaned value is written back
     * to storedAnswer.
     */
    @Override
    public String getAnswer() {
        if ((editText != null) && componentUpdated) {
            storedAnswer = editText.getText().toString();
        }

        if ((editText != null) && isNumericField() && (field.useMonetaryMask() || field.isApplyMaskUSCurrency())) {
            storedAnswer = getCurrencyStorableFormat(storedAnswer);
        }
        if (isNumericField() && field.useDecimalNumericMask() && getFeatureToggle().isEnableNewNumericSectionFieldBehavior()) {
            storedAnswer = getDecimalStorableFormat(storedAnswer);
        } else if (isNumericField() && (field.getDecimalSize() > 0 || !field.isKeepsLeadingZeros())) {
            storedAnswer = getDecimalStorableFormat(storedAnswer);
        }

        return this.validateAnswer(storedAnswer);
    }

    @Override
    public String getAnswerExternalValue() {
          return "";
    }

    public ImageButton getClearEditTextValueImageButton() {
        return clearEditTextValueButton;
    }

    /**
     * In the old path, whichever separator appears first is treated as the thousands mark:
     * 1,234,567.89 gives 1234567.89 and 1.234.567,89 gives 1234567,89. With only a dot, US or
     * Spanish decimal masks keep it as the decimal point, so 0.35 stays 0.35. Every other case
     * drops dots, so 1.235 gives 1235 and 12,54 stays 12,54.
     */
    protected String getCurrencyStorableFormat(String answerExternalFormat){
        String cleanedAnswer = cleanAnswerCurrencySymbol(answerExternalFormat);

        String formatedAnswer;
        if (getFeatureToggle().isEnableNewNumericSectionFieldBehavior()) {
            formatedAnswer = cleanedAnswer;
        } else {
            if (cleanedAnswer.contains(",") && cleanedAnswer.contains(".")) {
                if (cleanedAnswer.indexOf(",") < cleanedAnswer.indexOf(".")) { // case 1,234,567.89
                    formatedAnswer = cleanedAnswer.replace(",", "");

                } else { // case 1.234.567,89
                    formatedAnswer = cleanedAnswer.replace(".", "");
                }

            } else if ((field.isApplyMaskUSCurrency() || isApplyMaskDecimalCurrencyForESLocale()) && cleanedAnswer.contains(".")){
                // case 0.35 for US or ES
                formatedAnswer = cleanedAnswer.replace(",", "");

            } else { // case 1.235 or 12,54
                formatedAnswer = cleanedAnswer.replace(".", "");
            }
        }
        return formatedAnswer;
    }

    /**
     * Numeric fields that drop leading zeros and have no decimal mask are rendered with maximum
     * decimals and the field's rounding. Other numeric fields are returned unchanged, and text is
     * passed through the field's static mask.
     */
    @Override
    public String getFormattedResult(String answer) {
        if (isNumericField()) {
            if (!field.isKeepsLeadingZeros() && !field.useDecimalNumericMask()) {
                if (getFeatureToggle().isEnableNewNumericSectionFieldBehavior()) {
                    return getFormattedValueFromValueExpression(answer);
                } else {
                    NumberFormatter f = new NumberFormatter(answer);
                    return f.toString(field.getDecimalSize(), true, field.isRoundingNumericField());
                }
            }

            // configura para manter a quantidade de zeros
            return answer;
        } else {
            // aplica a máscara se for texto
            return MaskListener.applyMask(this.getField(), answer);
        }
    }

    @Override
    public boolean hasValidContent() {
        return true;
    }

    public MaskListener getMaskListener() {
        return maskListener;
    }

    public ImageView getReloadValue() {
        return reloadValue;
    }

    public Runnable getReloadValueRunnable() {
        return reloadValueRunnable;
    }

    /**
     * For example, a monetary field with applyMask 5, fieldSize 10 and 2 decimals gets 10 + 1 + 3
     * + 2 = 16 characters; with fieldSize 3 it gets 3 + 1 + 1 + 2 + 1 = 8. A plain numeric field
     * of size 5 with 2 decimals gets 5 + 1 + 2 = 8, the extra one being the decimal separator.
     * Alphanumeric fields keep fieldSize.
     */
    protected int getTextBoxMaxLenght() {
        // Numeric fields reserve room for currency symbols, separators and decimals
        int editTextSize = field.getFieldSize();
        if (isNumericField()) {
            if (field.useMonetaryOrDecimalMask() && 7 != field.getApplyMask()) {
                editTextSize = field.getFieldSize() + getAddLenghtAccordingToMaskCurrencyType() + getAddLenghtAccordingToSize(field.getFieldSize()) + field.getDecimalSize();
                if (field.getFieldSize() == 3) {
                    editTextSize++;
                } else if (field.getFieldSize() == 4 && 7 == field.getApplyMask()) {
                    editTextSize--;
                }
            } else if (field.getDecimalSize() > 0) {
                editTextSize = field.getFieldSize() + 1 + field.getDecimalSize();
            }
        }

        return editTextSize;
    }

    public ImageButton getuMovReaderConfirmValue() {
        return uMovReaderConfirmValue;
    }

    public boolean hasMaskListener() {
        return maskListener != null;
    }

    /**
     * Type codes A and RA count as alphanumeric and N and RN as numeric; the R-prefixed pair is
     * also what isReaderField reports.
     */
    protected boolean isAlphaNumericField() {
        return super.getSectionField().getFieldType().equals("A") || super.getSectionField().getFieldType().equals("RA");
    }

    /**
     * True only for decimal-mask fields when the default language code starts with es.
     * getCurrencyStorableFormat then treats a lone dot as the decimal point.
     */
    public boolean isApplyMaskDecimalCurrencyForESLocale() {
        return field.useDecimalNumericMask() && Locale.getDefault().getLanguage().startsWith("es");
    }

    public boolean isDoNotifyValueChangedOnTextChanged() {
        return doNotifyValueChangedOnTextChanged;
    }

    @Override
    public boolean isMediaType() {
        return false;
    }

    public boolean isMustShowReloadValue() {
        return mustShowReloadValue;
    }

    protected boolean isNumericField() {
        return super.getSectionField().getFieldType().equals("N") || super.getSectionField().getFieldType().equals("RN");
    }

    public boolean isReaderField() {
        return super.getSectionField().getFieldType().equals("RA") || super.getSectionField().getFieldType().equals("RN");
    }

    protected boolean isReadingDeviceInputMethod(){
        return 5 == field.getInputMethod();
    }

    public boolean isValueChangedByExpressionOrFieldHistorical() {
        return valueChangedByExpressionOrFieldHistorical;
    }

    /**
     * Order decides conflicts: the later of the CPF, CNPJ, phone and monetary masks replaces both
     * maskListener and the allowed digits, and the lowercase filter overrides the uppercase one.
     */
    protected void manageFieldMask(Field field) {
        this.applyMaskPassword();
        this.applyMaskCPF(field);
        this.applyMaskCNPJ(field);
        this.applyMaskPhone(field);
        this.applyMonetaryOrDecimalMask(field);
        this.applyMaskUppercase(field);
        this.applyMaskLowercase(field);
    }

    @Override
    public void onEditingEnded() {}

    /**
     * Assumes a mask listener exists. The watcher is detached while the mask rewrites the text, so
     * the change does not re-enter textWatcher; the currency and decimal variants below work the
     * same way and also pass the field.
     */
    public void onTextChangedMask(CharSequence s) {
        editText.removeTextChangedListener(textWatcher);
        maskListener.onTextChangedMask(s);
        editText.addTextChangedListener(textWatcher);
    }

    public void onTextChangedMaskCurrency(String txtMT) {
        editText.removeTextChangedListener(textWatcher);
        maskListener.onTextChangedMaskCurrency(txtMT, field);
        editText.addTextChangedListener(textWatcher);
    }

    public void onTextChangedMaskDecimal(String txtMT) {
        editText.removeTextChangedListener(textWatcher);
        maskListener.onTextChangedMaskDecimal(txtMT, field);
        editText.addTextChangedListener(textWatcher);
    }

    @Override
    public void refreshContent() {}

    /**
     * Every call marks the value as programmatically changed, even when it is rejected. An answer
     * longer than the box limit clears the box and throws FieldManipulationException with code 3;
     * otherwise the formatted answer is stored and shown.
     */
    @Override
    public void setAnswer(String newAnswer) throws FieldManipulationException {
        this.valueChangedByExpressionOrFieldHistorical = true;
        String formatedAnswer = AnswerUtils.INSTANCE.formatAnswer(newAnswer);
        if (this.exceededSize(formatedAnswer)){
            this.storedAnswer = "";
            updateEditText();
            throw new FieldManipulationException(3);
        }else{
            this.storedAnswer = formatedAnswer;
            updateEditText();
        }
    }

    /**
     * Catches and prints the size exception, so an oversized answer leaves the box empty.
     */
    public void setAnswerWithoutSectionField(String answer){
        try {
            this.setAnswer(answer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDigitsAllowedOfEditText(String digitsAllowed) {
        editText.setKeyListener(DigitsKeyListener.getInstance(digitsAllowed));
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue expressionValueFormated)
            throws FieldManipulationException {
        this.setLastValueSettedByValueExpressions(expressionValueFormated.toJsonString());
        // Value-change notifications are suppressed while an expression writes the value. The
        // flag is restored even if setAnswer throws.
        this.doNotifyValueChangedOnTextChanged = false;
        try {
            this.setAnswer(getFormattedValueFromValueExpression(expressionValueFormated.toString()));
        } finally {
            this.doNotifyValueChangedOnTextChanged = true;
        }
    }

    /**
     * Replays the stored answer through setAnswer so that it is formatted and shown. An empty
     * answer is skipped, and an oversized one clears the box.
     */
    public void setLoadedAnswer() {
        if (!TextUtils.isEmpty(storedAnswer)) {
            try {
                this.setAnswer(storedAnswer);
            } catch (Exception e) {
                e.printStackTrace(); // Answer size exceeded
            }
        }
    }

    public void setMustShowReloadValue(boolean mustShowReloadValue) {
        this.mustShowReloadValue = mustShowReloadValue;
    }

    @Override
    public void setNextFocusTo(int id) {
        editText.setNextFocusDownId(id);
    }

    public void setReloadValueRunnable(Runnable reloadValueRunnable) {
        this.reloadValueRunnable = reloadValueRunnable;
    }

    public void setValueChangedByExpressionOrFieldHistorical(boolean valueChangedByExpressionOrFieldHistorical) {
        this.valueChangedByExpressionOrFieldHistorical = valueChangedByExpressionOrFieldHistorical;
    }

    /**
     * Synchronized, so only one caller at a time changes componentUpdated and posts. On the main
     * thread the text is set at once. On other threads componentUpdated stays false until the
     * posted runnable sets the text, so getAnswer returns storedAnswer in the meantime instead of
     * the stale view text. Nothing happens before the view exists.
     */
    protected synchronized void updateEditText(){
        if (super.isComponentViewCreated() && (editText != null)){
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                // do UI thread
                editText.setText(storedAnswer);
                componentUpdated = true;
            } else {
                // do my thread work...
                this.componentUpdated = false;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        editText.setText(storedAnswer);
                        componentUpdated = true;
                    }
                });
            }
        }
    }

    @Override
    protected void writeComponentTypeToParcel(Parcel dest) {
        dest.writeInt(ComponentBaseType.TEXTBOX_BASE_COMPONENT.getType());
    }

    /**
     * Reads the three flags in the same order doBackupComponentProperties writes them, after the
     * base constructor has consumed its own part.
     */
    public TTTextBox(Parcel source) {
        super(source);
        this.doNotifyValueChangedOnTextChanged = source.readInt() == 1;
        this.valueChangedByExpressionOrFieldHistorical = source.readInt() == 1;
        this.mustShowReloadValue = source.readInt() == 1;
    }
}
