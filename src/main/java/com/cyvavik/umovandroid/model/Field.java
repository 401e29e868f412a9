/*
 * Holds the configuration of one form field as a mutable, serializable bean. This covers its type
 * code, visibility, editability, sizes, list source, labels and many display and behaviour flags.
 * Most members only store and return a value. The logic lies in the predicates that decode the
 * integer applyMask and inputMethod codes, the type string and the two enums, so callers ask for
 * example isApplyCPFMask() instead of comparing raw numbers. getDescription prefers the
 * section-field label over the stored description. The two convenience constructors fill only the
 * handful of values a synthetic field needs and leave everything else at its default.
 */
package com.cyvavik.umovandroid.model;

import android.text.TextUtils;

import com.cyvavik.umovandroid.type.FieldPersistenceRulesType;
import com.cyvavik.umovandroid.type.FieldSingleValue;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;

import java.io.Serializable;

public class Field extends BaseEntity implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty string rather than null, which the string switch in
	 * saveFileOnStorageWhenSaveFieldHistorical relies on, since switching on a null String throws
	 * NullPointerException.
	 */
	private String fieldType = "";
	private boolean visible;
	private boolean editable;
	private int showAtItemList;
	private boolean showAtCheckData;
	private String originalDescription = "";
	private String listType = "";
	private String listData = "";
	/**
	 * Integer mask code read by the isApply* and use*Mask predicates. Codes 1 to 9 each have
	 * exactly one matching predicate, and any other value, including the default 0, makes all of
	 * them false.
	 */
	private int applyMask;
	private String alternativeId = "";
	private String subType = "";
	/**
	 * Integer input-method code tested by the predicates further down; the default 0 satisfies
	 * none of them.
	 */
	private int inputMethod;
	private int page;
	private String tip = "";
	private int orderIndex;
    private int fieldSizeMinimum;
	private int fieldSize;
	private int decimalSize;
	/**
	 * Compared against FieldPersistenceRulesType.PERSISTENCE_WITHOUT_MASK.getType() in
	 * isPersistenceRulesWithoutMask, so it must use that enum's numbering.
	 */
	private int persistenceRules;
    private boolean mustSaveHistorical;
	private boolean acceptNull;
    private boolean roundingNumericField;
    private boolean keepsLeadingZeros;
    private boolean lineBreak;
    private boolean fakeField;
    private boolean dialingShortcut;
    private boolean openCameraWithScanApp;
    /**
     * Read through mustValidateOnlyIfVisible rather than an is-prefixed getter.
     */
    private boolean validateOnlyIfVisible;
	private long sectionId;
	/**
	 * When non-null and non-empty, this replaces originalDescription as the text returned by
	 * getDescription. It has no default, so a fresh field falls back to the description.
	 */
	private String labelOfSectionField;
	private String fieldOrdinationOnGrid;
    private Long connectorId;
	private String trueBooleanValue = "";
	private String falseBooleanValue = "";
    private boolean hideIfWithoutContent;

    private boolean showAsEditableOnItemsList;
    private boolean executeExpressionsFromSectionFieldOnItemsList;
    private boolean hasEditPhoto;
    private boolean showCheckIconOnNotEditableMultipleList;
    private boolean userMustWaitForGeopositionToLeaveFieldsScreen;
    private boolean shuffleListField;
    private boolean shareField;
    /**
     * Starts at the enum's no-value constant, so a fresh field reports no single value until
     * setSingleValue is called.
     */
    private FieldSingleValue singleValue = FieldSingleValue.NO_SINGLE_VALUE;
    private boolean showSingleValueValidationAsToast;
    private String additionalSettings;
    /**
     * Starts at the no-structural-function constant. If a setter stores null, the payment-split
     * and WhatsApp checks simply match neither constant, because they compare with ==.
     */
    private FieldStructuralFunctionsType structuralFunction = FieldStructuralFunctionsType.WITHOUT_STRUCTURAL_FUNCTION;
    private boolean showNoneOfPreviousOption;
    private int datasetColumnOrderOnListField;
    private long referenceSectionForSectionFieldType;
    private String fontSizeLabelField;
    private int fontTypeLabelField;
    /**
     * May stay null; getFormattedCurrencySymbol turns null or empty into an empty string.
     */
    private String financialSymbol;
    private String webOpeningMode;

    public Field() {
    }

    /**
     * True for input-method codes 7, 8 and 9. Code 7 also satisfies isInputMethodWithOnlyBarcode
     * and code 8 satisfies inputMethodWithOnlyQRCode, so callers testing several of these
     * predicates can see more than one return true.
     */
    public boolean fieldWithSomeBarcodeScannerInputMethodButNoManualInput() {
        return getInputMethod() == 7 || getInputMethod() == 8 || getInputMethod() == 9;
    }

    public String getAdditionalSettings() {
        return additionalSettings;
    }

    public String getAlternativeId() {
        return alternativeId;
    }

    public int getApplyMask() {
        return applyMask;
    }

    public Long getConnectorId() {
        return connectorId;
    }

    public int getDatasetColumnOrderOnListField() {
        return datasetColumnOrderOnListField;
    }

    public int getDecimalSize() {
        return decimalSize;
    }

    /**
     * Returns the section-field label when TextUtils.isEmpty says it has text, otherwise
     * originalDescription. Because setDescription writes originalDescription, a value just passed
     * to setDescription is hidden whenever a label is set: label "Total" with description "Amount"
     * yields "Total".
     */
    public String getDescription() {
        if (!TextUtils.isEmpty(getLabelOfSectionField())) {
            return getLabelOfSectionField();
        } else {
            return getOriginalDescription();
        }
    }

    public String getFalseBooleanValue() {
        return falseBooleanValue;
    }

    public String getFieldOrdinationOnGrid() {
        return fieldOrdinationOnGrid;
    }

    public int getFieldSize() {
        return fieldSize;
    }

    public int getFieldSizeMinimum() {
        return fieldSizeMinimum;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getFinancialSymbol() {
        return financialSymbol;
    }

    public String getFontSizeLabelField() {
        return fontSizeLabelField;
    }

    public int getFontTypeLabelField() {
        return fontTypeLabelField;
    }

    /**
     * Trims the symbol and appends one space so it can be put in front of a number: " $ " becomes
     * "$ ". Null or empty gives "". A symbol made only of spaces is not empty to
     * TextUtils.isEmpty, so it yields a single space.
     */
    public String getFormattedCurrencySymbol() {
        if (TextUtils.isEmpty(financialSymbol)) {
            return "";
        } else {
            return financialSymbol.trim() + " ";
        }
    }

    public int getInputMethod() {
        return inputMethod;
    }

    public String getLabelOfSectionField() {
        return labelOfSectionField;
    }

    public String getListData() {
        return listData;
    }

    public String getListType() {
        return listType;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public String getOriginalDescription() {
        return originalDescription;
    }

    public int getPage() {
        return page;
    }

    public int getPersistenceRules() {
        return persistenceRules;
    }

    public long getReferenceSectionForSectionFieldType() {
        return referenceSectionForSectionFieldType;
    }

    public long getSectionId() {
        return sectionId;
    }

    public int getShowAtItemList() {
        return showAtItemList;
    }

    public FieldSingleValue getSingleValue() {
        return singleValue;
    }

    public FieldStructuralFunctionsType getStructuralFunction() {
        return structuralFunction;
    }

    public String getSubType() {
        return subType;
    }

    public String getTip() {
        return tip;
    }

    public String getTrueBooleanValue() {
        return trueBooleanValue;
    }

    public String getWebOpeningMode() {
        return webOpeningMode;
    }

    /**
     * Only strictly positive sizes count; zero and negative values both mean no decimals.
     */
    public boolean hasDecimalSize() {
        return decimalSize > 0;
    }

    /**
     * True for codes 2 and 8; code 8 also counts as a scanner method with no manual input.
     */
    public boolean inputMethodWithOnlyQRCode() {
        return getInputMethod() == 2 || getInputMethod() == 8;
    }

    public boolean isAcceptNull() {
        return acceptNull;
    }

    /**
     * Covers only the CNPJ, CPF and phone masks (codes 3, 2 and 4). Password, case, monetary and
     * decimal masks give false here: applyMask 5, for example, returns false.
     */
    public boolean isApplyAnyMask() {
        return isApplyCNPJMask() || isApplyCPFMask() || isApplyPhoneMask();
    }

    public boolean isApplyCNPJMask() {
        return (getApplyMask() == 3);
    }

    public boolean isApplyCPFMask() {
        return (getApplyMask() == 2);
    }

    public boolean isApplyLowercaseMask() {
        return (getApplyMask() == 9);
    }

    public boolean isApplyMaskUSCurrency() {
        return (getApplyMask() == 6);
    }

    public boolean isApplyPasswordMask() {
        return (getApplyMask() == 1);
    }

    public boolean isApplyPhoneMask() {
        return (getApplyMask() == 4);
    }

    public boolean isApplyUppercaseMask() {
        return (getApplyMask() == 8);
    }

    public boolean isDialingShortcut() {
        return dialingShortcut;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isEmojiQualificationInputMethodType() {
        return getInputMethod() == 1;
    }

    public boolean isExecuteExpressionsFromSectionFieldOnItemsList() {
        return executeExpressionsFromSectionFieldOnItemsList;
    }

    public boolean isFakeField() {
        return fakeField;
    }

    public boolean isHasEditPhoto() {
        return hasEditPhoto;
    }

    public boolean isInputMethodWithDraw() {
        return getInputMethod() == 3;
    }

    public boolean isInputMethodWithOnlyBarcode() {
        return getInputMethod() == 1 || getInputMethod() == 7;
    }

    public boolean isKeepsLeadingZeros() {
        return keepsLeadingZeros;
    }

    public boolean isLineBreak() {
        return lineBreak;
    }

    public boolean isMustSaveHistorical() {
        return mustSaveHistorical;
    }

    public boolean isOpenCameraWithScanApp() {
        return openCameraWithScanApp;
    }

    /**
     * Compares the raw int with the enum's type value rather than an enum constant, so
     * persistenceRules loaded from elsewhere must share FieldPersistenceRulesType's numbering.
     */
    public boolean isPersistenceRulesWithoutMask() {
        return getPersistenceRules() == FieldPersistenceRulesType.PERSISTENCE_WITHOUT_MASK.getType();
    }

    public boolean isRoundingNumericField() {
        return roundingNumericField;
    }

    public boolean isShareField() {
        return shareField;
    }

    public boolean isShowAsEditableOnItemsList() {
        return showAsEditableOnItemsList;
    }

    public boolean isShowAtCheckData() {
        return showAtCheckData;
    }

    public boolean isShowCheckIconOnNotEditableMultipleList() {
        return showCheckIconOnNotEditableMultipleList;
    }

    public boolean isShowNoneOfPreviousOption() {
        return showNoneOfPreviousOption;
    }

    public boolean isShowSingleValueValidationAsToast() {
        return showSingleValueValidationAsToast;
    }

    public boolean isShuffleListField() {
        return shuffleListField;
    }

    public boolean isStructuralFunctionPaymentSplit() {
        return getStructuralFunction() == FieldStructuralFunctionsType.PAYMENT_SPLIT_STRUCTURAL_FUNCTION;
    }

    public boolean isUserMustWaitForGeopositionToLeaveFieldsScreen() {
        return userMustWaitForGeopositionToLeaveFieldsScreen;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * True for either of the two WhatsApp-related structural functions, so one field can play
     * either role.
     */
    public boolean isWhatsAppStructuralFunctionField() {
        return getStructuralFunction() == FieldStructuralFunctionsType.SEND_WHATSAPP_RECIPIENT || getStructuralFunction() == FieldStructuralFunctionsType.SEND_WHATSAPP_CONTENT;
    }

    public boolean mustHideIfWithoutContent() {
        return hideIfWithoutContent;
    }

    public boolean mustValidateOnlyIfVisible() {
        return validateOnlyIfVisible;
    }

    /**
     * Returns true only for the type codes "I", "AR" and "DC", matched case-sensitively, and false
     * for every other code, including the initial empty value. Because a switch on a null String
     * throws NullPointerException, fieldType must not have been set to null before this is called.
     */
    public boolean saveFileOnStorageWhenSaveFieldHistorical() {
        switch (fieldType) {
            case "I":
            case "AR":
            case "DC":
                return true;

            default:
                return false;
        }
    }

    /**
     * Builds a field from five values. The description goes to originalDescription through
     * setDescription. Every other field of this class keeps its declared or Java default (false,
     * 0, empty string, null or the enum no-value constant), including acceptNull.
     */
    public Field(boolean fakeField, String description, boolean editable, int fieldSize, String fieldType) {
        super();

        setFakeField(fakeField);
        setDescription(description);
        setEditable(editable);
        setFieldSize(fieldSize);
        setFieldType(fieldType);
    }

    /**
     * Same as the five-argument constructor but also sets acceptNull, which the shorter one leaves
     * false.
     */
    public Field(boolean fakeField, String description, boolean editable, int fieldSize, String fieldType, boolean acceptNull) {
        super();

        setFakeField(fakeField);
        setDescription(description);
        setEditable(editable);
        setFieldSize(fieldSize);
        setFieldType(fieldType);
        setAcceptNull(acceptNull);
    }

    public void setAcceptNull(boolean acceptNull) {
		this.acceptNull = acceptNull;
	}

    public void setAdditionalSettings(String additionalSettings) {
        this.additionalSettings = additionalSettings;
    }

    public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

    public void setApplyMask(int applyMask) {
		this.applyMask = applyMask;
	}

    public void setConnectorId(Long connectorId) {
        this.connectorId = connectorId;
    }

    public void setDatasetColumnOrderOnListField(int datasetColumnOrderOnListField) {
        this.datasetColumnOrderOnListField = datasetColumnOrderOnListField;
    }

    public void setDecimalSize(int decimalSize) {
		this.decimalSize = decimalSize;
	}

    /**
     * Writes originalDescription, the same field setOriginalDescription writes; getDescription may
     * still return the section label instead.
     */
    public void setDescription(String originalDescription) {
        this.originalDescription = originalDescription;
    }

    public void setDialingShortcut(boolean dialingShortcut) {
        this.dialingShortcut = dialingShortcut;
    }

    public void setEditable(boolean editable) {
		this.editable = editable;
	}

    public void setExecuteExpressionsFromSectionFieldOnItemsList(boolean executeExpressionsFromSectionFieldOnItemsList) {
        this.executeExpressionsFromSectionFieldOnItemsList = executeExpressionsFromSectionFieldOnItemsList;
    }

    public void setFakeField(boolean fakeField) {
        this.fakeField = fakeField;
    }

    public void setFalseBooleanValue(String falseBooleanValue) {
		this.falseBooleanValue = falseBooleanValue;
	}

    public void setFieldOrdinationOnGrid(String fieldOrdinationOnGrid) {
        this.fieldOrdinationOnGrid = fieldOrdinationOnGrid;
    }

	public void setFieldSize(int fieldSize) {
		this.fieldSize = fieldSize;
	}

    public void setFieldSizeMinimum(int fieldSizeMinimum) {
        this.fieldSizeMinimum = fieldSizeMinimum;
    }

    public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

    public void setFinancialSymbol(String financialSymbol) {
        this.financialSymbol = financialSymbol;
    }

    public void setFontSizeLabelField(String fontSizeLabelField) {
        this.fontSizeLabelField = fontSizeLabelField;
    }

    public void setFontTypeLabelField(int fontTypeLabelField) {
        this.fontTypeLabelField = fontTypeLabelField;
    }

    public void setHasEditPhoto(boolean hasEditPhoto) {
        this.hasEditPhoto = hasEditPhoto;
    }

    public void setHideIfWithoutContent(boolean hideIfWithoutContent) {
        this.hideIfWithoutContent = hideIfWithoutContent;
    }

    public void setInputMethod(int inputMethod) {
		this.inputMethod = inputMethod;
	}

    public void setKeepsLeadingZeros(boolean keepsLeadingZeros) {
        this.keepsLeadingZeros = keepsLeadingZeros;
    }

    public void setLabelOfSectionField(String labelOfSectionField) {
        this.labelOfSectionField = labelOfSectionField;
    }

    public void setLineBreak(boolean lineBreak) {
        this.lineBreak = lineBreak;
    }

    public void setListData(String listData) {
		this.listData = listData;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}

    public void setMustSaveHistorical(boolean mustSaveHistorical) {
        this.mustSaveHistorical = mustSaveHistorical;
    }

    public void setOpenCameraWithScanApp(boolean openCameraWithScanApp) {
        this.openCameraWithScanApp = openCameraWithScanApp;
    }

    public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}

	public void setOriginalDescription(String originalDescription) {
		this.originalDescription = originalDescription;
	}

	public void setPage(int page) {
		this.page = page;
	}

    public void setPersistenceRules(int persistenceRules) {
        this.persistenceRules = persistenceRules;
    }

    public void setReferenceSectionForSectionFieldType(long referenceSectionForSectionFieldType) {
        this.referenceSectionForSectionFieldType = referenceSectionForSectionFieldType;
    }

    public void setRoundingNumericField(boolean roundingNumericField) {
        this.roundingNumericField = roundingNumericField;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public void setShareField(boolean shareField) {
        this.shareField = shareField;
    }

    public void setShowAsEditableOnItemsList(boolean showAsEditableOnItemsList) {
        this.showAsEditableOnItemsList = showAsEditableOnItemsList;
    }

    public void setShowAtCheckData(boolean showAtCheckData) {
		this.showAtCheckData = showAtCheckData;
	}

	public void setShowAtItemList(int showAtItemList) {
		this.showAtItemList = showAtItemList;
	}

    public void setShowCheckIconOnNotEditableMultipleList(boolean showCheckIconOnNotEditableMultipleList) {
        this.showCheckIconOnNotEditableMultipleList = showCheckIconOnNotEditableMultipleList;
    }

    public void setShowNoneOfPreviousOption(boolean showNoneOfPreviousOption) {
        this.showNoneOfPreviousOption = showNoneOfPreviousOption;
    }

    public void setShowSingleValueValidationAsToast(boolean showSingleValueValidationAsToast) {
        this.showSingleValueValidationAsToast = showSingleValueValidationAsToast;
    }

    public void setShuffleListField(boolean shuffleListField) {
        this.shuffleListField = shuffleListField;
    }

    public void setSingleValue(FieldSingleValue singleValue) {
        this.singleValue = singleValue;
    }

    public void setStructuralFunction(FieldStructuralFunctionsType structuralFunction) {
        this.structuralFunction = structuralFunction;
    }

    public void setSubType(String subType) {
		this.subType = subType;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

    public void setTrueBooleanValue(String trueBooleanValue) {
		this.trueBooleanValue = trueBooleanValue;
	}

    public void setUserMustWaitForGeopositionToLeaveFieldsScreen(boolean userMustWaitForGeopositionToLeaveFieldsScreen) {
        this.userMustWaitForGeopositionToLeaveFieldsScreen = userMustWaitForGeopositionToLeaveFieldsScreen;
    }

    public void setValidateOnlyIfVisible(boolean validateOnlyIfVisible) {
        this.validateOnlyIfVisible = validateOnlyIfVisible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setWebOpeningMode(String webOpeningMode) {
        this.webOpeningMode = webOpeningMode;
    }

    public boolean useDecimalNumericMask() {
        return getApplyMask() == 7;
    }

    public boolean useMonetaryMask() {
        return (getApplyMask() == 5);
    }

    /**
     * True for mask codes 5, 6 and 7. For example, applyMask 6 fails useMonetaryMask but passes
     * here through isApplyMaskUSCurrency.
     */
    public boolean useMonetaryOrDecimalMask() {
        return useMonetaryMask() || isApplyMaskUSCurrency() || useDecimalNumericMask();
    }

    /**
     * Delegates to the superclass clone and narrows the result to Field. The exception is checked
     * and still declared, so callers must handle it even though Field implements Cloneable.
     */
    @Override
    public Field clone() throws CloneNotSupportedException {
        return (Field) super.clone();
    }
}
