/*
 * Shows a multiple-choice list field as rows, each with a checkbox and a clickable description,
 * under a label that selects or deselects every row. Options come from the data source's buffered
 * data, reordered by DatasetColumnOrderOrShuffleOnListFieldManager into parallel code, description
 * and object-id lists; fake fields instead use lists passed to the constructor. Selection lives in
 * selectedFlags, indexed like those lists: setAnswer turns SimpleModels into flags,
 * updateCheckBoxesValues pushes flags onto the checkboxes on the main thread, and
 * getAnswerListValue reads the checkboxes back into SimpleModels. createView must run first, since
 * checkBoxContainer, selectAllLabel and activity stay null until then.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.vo.ListableObject;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TTMultipleList extends TTList {

	/**
	 * Parallel lists set by loadAvailableElements; for a real field, index i in each one is the
	 * same option and the same checkbox row.
	 */
	protected List<String> orderedCodes;
	protected List<String> orderedDescriptions;
	protected List<String> orderedObjectIds;
	protected List<List<String>> externalValues;
	/**
	 * One flag per option index; its length can differ from the number of rows, so every reader
	 * checks the index against length.
	 */
	protected boolean[] selectedFlags;
	protected LinearLayout checkBoxContainer;
	protected Context context;

	/**
	 * Rows covered by select-all: the child count, minus the trailing "none of previous" row when
	 * that option is shown.
	 */
	private int checkBoxCount;
	private TextView selectAllLabel;
	/**
	 * True when every counted row is checked; evaluateSelection uses it to choose deselectAll or
	 * selectAll.
	 */
	private boolean allSelected;
	/**
	 * Set only in createView; while null, addTextViewWhenEmptyList and refreshContent do no view
	 * work.
	 */
	private Activity activity;

	/**
	 * Used only for fake fields, through getCodes and getDescriptions.
	 */
	private List<String> descriptionList;
	private List<String> codeList;

	public TTMultipleList(Field field, Context context, TaskExecutionManager taskExecutionManager) {
		this(field, context, R.layout.ttmultiplelist_new, taskExecutionManager);
	}

	/**
	 * Construtor usado pelos campos fakes (NÃO PELOS REAIS)
	 */
	public TTMultipleList(String fieldName, Context context, List<String> descriptionList, List<String> codeList,
			TaskExecutionManager taskExecutionManager) {
		// Builds the Field from the name alone and uses the default layout; options come from the
		// two lists.
		this(new Field(true, fieldName, true, 0, "L"), context, R.layout.ttmultiplelist_new, descriptionList, codeList,
				taskExecutionManager);
	}

	/**
	 * Construtor usado pelos campos fakes (NÃO PELOS REAIS)
	 */
	public TTMultipleList(Field field, Context context, int idaLayout, List<String> descriptionList,
			List<String> codeList, TaskExecutionManager taskExecutionManager) {
		// The delegated constructor has already run loadAvailableElements before these lists are
		// stored.
		this(field, context, idaLayout, taskExecutionManager);
		this.descriptionList = descriptionList;
		// With no codes, positions become codes: three descriptions give "0", "1", "2".
		if (codeList == null) {
			this.createFakeCodes(descriptionList);
		} else {
			this.codeList = codeList;
		}
	}

	public TTMultipleList(Field field, Context context, int idaLayout, TaskExecutionManager taskExecutionManager) {
		super(field, idaLayout, context, taskExecutionManager);
		this.context = context;
		// Loads options at construction, so list sizes are known before any view exists.
		this.loadAvailableElements();
	}

	/**
	 * Appends the sentinel "-1" option after ordering, so it is always the last row, which
	 * uncheckedCheckboxSelectedWhenSelectedNonePrevious and the select-all listener rely on.
	 */
	private void addNoneOfPreviousOptionWhenConfigurated() {
		if (field.isShowNoneOfPreviousOption()) {
			orderedCodes.add("-1");
			orderedDescriptions.add(LanguageService.getValue(activity, "general.noneOfPreviousOption"));
			orderedObjectIds.add("-1");
		}
	}

	private void createFakeCodes(List<String> descriptionList) {
		this.codeList = new ArrayList<String>();
		// A null description list yields an empty code list, so the list size is zero.
		if (descriptionList == null) {
			descriptionList = new ArrayList<String>();
		}
		for (int i = 0; i < descriptionList.size(); i++) {
			this.codeList.add(String.valueOf(i));
		}
	}

	/**
	 * Unchecks only rows below checkBoxCount, leaving the "none of previous" row alone, and
	 * notifies once per row, so four rows fire four pairs of notifications.
	 */
	private void deselectAll() {
		this.selectAllLabel.setText(R.string.selectAll);
		this.allSelected = false;
		for (int i = 0; i < checkBoxCount; i++) {
			final CheckBox checkBox = this.checkBoxContainer.getChildAt(i)
					.findViewById(R.id.ttMultipleListItemCheckBox);
			checkBox.setChecked(false);
			this.updateCheckBoxImage(checkBox);
			doNotifications();
		}
	}

	private void doNotifications() {
		// Notifica o usuário
		this.notifyValueChangedByUser();

		// Dispara as expressões (depende das listas ter sido atualizadas pelo
		// metodo a cima)
		this.notifyValueChanged(true);
	}

	/**
	 * Avalia se os itens da lista estão selecionados ou não
	 */
	private void evaluateSelection() {
		if (this.allSelected) {
			this.deselectAll();
		} else {
			this.selectAll();
		}
	}

	/**
	 * Each segment becomes a model with only its alternative id set, e.g. "3@7" gives ids "3" and
	 * "7"; String.split drops trailing empty segments.
	 */
	private List<SimpleModel> getIdsSeparatedByAt(String alternativeIdWithDifferentValues) {
		String[] ids = alternativeIdWithDifferentValues.split("@");
		List<SimpleModel> modelList = new ArrayList<>(ids.length);
		for (String codeOption : ids) {
			SimpleModel optionSelected = new SimpleModel(codeOption, "", "");
			modelList.add(optionSelected);
		}
		return modelList;
	}

	/**
	 * Only a one-element list whose alternative id holds "@" is expanded; longer lists pass
	 * through unchanged.
	 */
	private List<SimpleModel> getSimpleModels(List<SimpleModel> models) {
		if (models.size() == 1) {
			SimpleModel simpleModel = models.get(0);
			String codes = simpleModel.getAlternativeId();
			if (codes.contains("@")) {
				models = getIdsSeparatedByAt(codes);
			}
		}
		return models;
	}

	private void loadAvailableElements() {
		ListableObject list = this.getDataSource().getBufferedData().toListableObject();
		// A missing buffer is replaced by an empty object, so the manager gets empty lists and the
		// field shows the empty-list message.
		if (list == null) {
			list = new ListableObject();
		}

		DatasetColumnOrderOrShuffleOnListFieldManager datasetColumnOrderOrShuffleOnListFieldManager;
		datasetColumnOrderOrShuffleOnListFieldManager = new DatasetColumnOrderOrShuffleOnListFieldManager(field,
				list.getListIdentifiers(), list.getListValues(), list.getListObjectIds(), list.getOrderColumnValues(),
				list.getExternalValuesList());

		// doOrder must run before the getters below, which return the ordered results.
		datasetColumnOrderOrShuffleOnListFieldManager.doOrder();

		this.orderedCodes = datasetColumnOrderOrShuffleOnListFieldManager.getOrderedIdentifiers();
		this.orderedDescriptions = datasetColumnOrderOrShuffleOnListFieldManager.getOrderedValues();
		this.orderedObjectIds = datasetColumnOrderOrShuffleOnListFieldManager.getOrderedObjectsIds();
		this.externalValues = datasetColumnOrderOrShuffleOnListFieldManager.getExternalValuesList();

		addNoneOfPreviousOptionWhenConfigurated();
	}

	/**
	 * Esse método roda após o metodo refreshContent porem sem disparar as
	 * expressões
	 */
	private void resetAnswer() {
		// Reads the current checkboxes and reapplies them, matching by code and description, so
		// the flags follow the reloaded order without firing expressions.
		List<SimpleModel> codes = this.getAnswerListValue();
		setAnswer(codes, true);
	}

	private void selectAll() {
		this.selectAllLabel.setText(R.string.deselectAll);
		this.allSelected = true;
		for (int i = 0; i < checkBoxCount; i++) {
			final CheckBox checkBox = this.checkBoxContainer.getChildAt(i)
					.findViewById(R.id.ttMultipleListItemCheckBox);
			checkBox.setChecked(true);
			this.updateCheckBoxImage(checkBox);
			doNotifications();
		}
	}

	private void setSelectedFlags(boolean[] selectedFans) {
		this.selectedFlags = selectedFans;
		// Flags are kept even for an empty list; they are only pushed to views when options exist.
		if (this.getListSize() > 0) {
			this.updateCheckBoxesValues();
		}

	}

	/**
	 * When the last row ("none of previous") is checked, every other row is cleared and the
	 * select-all label is dimmed to half alpha; it does not notify, so callers must.
	 */
	private void uncheckedCheckboxSelectedWhenSelectedNonePrevious() {
		if (field.isShowNoneOfPreviousOption()) {
			CheckBox checkBox = checkBoxContainer.getChildAt(checkBoxContainer.getChildCount() - 1)
					.findViewById(R.id.ttMultipleListItemCheckBox);
			if (checkBox.isChecked()) {
				for (int i = 0; i < checkBoxContainer.getChildCount() - 1; i++) {
					CheckBox checkBoxToUnCheck = checkBoxContainer.getChildAt(i)
							.findViewById(R.id.ttMultipleListItemCheckBox);
					checkBoxToUnCheck.setChecked(false);
					this.updateCheckBoxImage(checkBoxToUnCheck);
				}
				verifyIfAllFieldsIsChecked();
				selectAllLabel.setAlpha(0.5f);
			} else {
				selectAllLabel.setAlpha(1f);
			}
		}
	}

	/**
	 * Checked rows get the true icon, full alpha and either the theme's primary color or gray when
	 * not editable; unchecked rows get a white background and half alpha when not editable. It
	 * then recomputes the select-all label.
	 */
	private void updateCheckBoxImage(CheckBox checkBox) {
		if (checkBox.isChecked()) {
			checkBox.setAlpha(1f);
			checkBox.setButtonDrawable(R.drawable.icon_boolean_true);
			if (field.isEditable()) {
				checkBox.setBackgroundColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());
			} else {
				checkBox.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_2));
			}
		} else {
			checkBox.setBackgroundColor(Color.WHITE);
			checkBox.setButtonDrawable(R.drawable.icon_option_not_selected);
			if (field.isEditable()) {
				checkBox.setAlpha(1f);
			} else {
				checkBox.setAlpha(0.5f);
			}
		}
		verifyIfAllFieldsIsChecked();
	}

	private void updateCheckBoxesValues() {
		if (this.checkBoxContainer != null && this.selectedFlags != null) {
			// Checkboxes are touched only on the main thread; from other threads the update is
			// posted, and checkBoxesUpdated stays false until it runs, so
			// getSelectedFlagsFromCheckBoxes keeps returning the stored flags instead of reading
			// stale views.
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				this.setSelectedFlagsToCheckBoxes();
				this.checkBoxesUpdated = true;
			} else {
				this.checkBoxesUpdated = false;
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {

					@Override
					public void run() {
						setSelectedFlagsToCheckBoxes();
						checkBoxesUpdated = true;
					}
				});
			}
		}
	}

	/**
	 * Stops at the first unchecked row among the counted rows; with checkBoxCount at zero the loop
	 * never runs and the label switches to deselect-all.
	 */
	private void verifyIfAllFieldsIsChecked() {
		boolean allFieldsChecked = true;
		for (int i = 0; i < checkBoxCount; i++) {
			final CheckBox checkBox = this.checkBoxContainer.getChildAt(i)
					.findViewById(R.id.ttMultipleListItemCheckBox);
			if (!checkBox.isChecked()) {
				allFieldsChecked = false;
				break;
			}
		}

		if (allFieldsChecked) {
			this.selectAllLabel.setText(R.string.deselectAll);
			this.allSelected = true;
		} else {
			this.selectAllLabel.setText(R.string.selectAll);
			this.allSelected = false;
		}
	}

	/**
	 * Adiciona os itens na lista
	 */
	protected void addCheckBoxesToContainerView(Activity activity, boolean setFocus) {
		// Drops rows from an earlier build and resets allSelected, since every row is inflated
		// again below.
		this.checkBoxContainer.removeAllViewsInLayout();
		this.allSelected = false;
		for (int i = 0; i < this.getListSize(); i++) {
			// Cria a view de item da lista
			View currentItem = this.layoutInflater.inflate(R.layout.ttmultiple_list_new_item, null);
			// Inicializa os objetos de cada item
			final CheckBox checkBox = currentItem.findViewById(R.id.ttMultipleListItemCheckBox);
			Button textViewDescription = currentItem.findViewById(R.id.ttMultipleListItemDescription);

			if (field.isEditable()) {
				checkBox.setAlpha(1f);
				// Tapping the description toggles the checkbox by hand, while a checkbox tap is
				// already toggled by the widget; both then apply the "none of previous" rule
				// before redrawing and notifying.
				textViewDescription.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkBox.setChecked(!checkBox.isChecked());
						uncheckedCheckboxSelectedWhenSelectedNonePrevious();
						updateCheckBoxImage(checkBox);
						doNotifications();
					}
				});

				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						uncheckedCheckboxSelectedWhenSelectedNonePrevious();
						updateCheckBoxImage(checkBox);
						doNotifications();
					}
				});

				// Set again on each row with identical behavior. While "none of previous" is
				// checked, tapping it only moves focus to that row instead of changing the
				// selection.
				selectAllLabel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (field.isShowNoneOfPreviousOption()) {
							CheckBox checkBox = checkBoxContainer.getChildAt(checkBoxContainer.getChildCount() - 1)
									.findViewById(R.id.ttMultipleListItemCheckBox);
							if (checkBox.isChecked()) {
								checkBox.requestFocus();
							} else {
								evaluateSelection();
							}
						} else {
							evaluateSelection();
						}
					}
				});
			} else {
				// Read-only fields hide select-all and either show a dimmed, unclickable checkbox
				// or hide the checkbox entirely.
				selectAllLabel.setVisibility(View.GONE);
				if (field.isShowCheckIconOnNotEditableMultipleList()) {
					checkBox.setAlpha(0.50f);
					textViewDescription.setTextColor(ContextCompat.getColor(context, R.color.gray_5));
					checkBox.setClickable(false);
				} else {
					checkBox.setVisibility(View.GONE);
				}
			}

			textViewDescription.setText(this.getDescriptions().get(i));
			// Only the first row can receive focus.
			if (i == 0) {
				this.setFocus(checkBox, setFocus);
			}

			this.checkBoxContainer.addView(currentItem);

			// Recomputed after every added row so verifyIfAllFieldsIsChecked only scans rows that
			// already exist.
			if (field.isShowNoneOfPreviousOption()) {
				checkBoxCount = checkBoxContainer.getChildCount() - 1;
			} else {
				checkBoxCount = checkBoxContainer.getChildCount();
			}
			verifyIfAllFieldsIsChecked();
		}
	}

	/**
	 * Adiciona o TextView com mensagem quando não existe opções na lista
	 */
	protected boolean addTextViewWhenEmptyList() {

		// Returns true for an empty list even when no view exists yet, so callers skip checkbox
		// work either way.
		if (getListSize() > 0) {
			return false;
		} else {
			if (activity != null) {
				this.checkBoxContainer.removeAllViewsInLayout();

				View currentItem = this.layoutInflater.inflate(R.layout.ttmultiple_list_new_item, null);

				TextView textViewWhenEmptyList = currentItem
						.findViewById(R.id.ttMultipleListItemMessageWhenEmptyList);
				textViewWhenEmptyList.setVisibility(View.VISIBLE);
				textViewWhenEmptyList
						.setText(getSectionField().isEditable()
								? context.getResources().getString(R.string.emptyFieldListValuesEditable)
								: context.getResources().getString(R.string.emptyFieldListValuesNotEditable));

				this.checkBoxContainer.addView(currentItem);
			}

			return true;
		}
	}

	@Override
	public View createView(Activity activity, boolean setFocus) {
		// The view fields are looked up only when the parent reports that the component view was
		// created.
		View currentView = super.createView(activity);
		if (isComponentViewCreated()) {
			this.activity = activity;
			checkBoxContainer = currentView.findViewById(R.id.ttMultipleListLayoutCheckBoxes);
			selectAllLabel = currentView.findViewById(R.id.txtSelectAllOptions);

			boolean wasAddedTextView = addTextViewWhenEmptyList();
			if (!wasAddedTextView) {
				addCheckBoxesToContainerView(activity, setFocus);
				// Applies flags set before the view existed, e.g. by setAnswer during construction
				// or refresh.
				this.updateCheckBoxesValues();
			}
		}
		return currentView;
	}

	@Override
	public String getAnswer() {
		// The selection is reported through getAnswerListValue, not as a single string.
		return "";
	}

	@Override
	public List<SimpleModel> getAnswerListValue() {
		// One model per checked index: flags [true,false,true] over codes ["A","B","C"] give
		// models for A and C; object ids are set only for real fields.
		List<SimpleModel> answer = new ArrayList<SimpleModel>();
		boolean[] selectedFlags = this.getSelectedFlagsFromCheckBoxes();
		for (int i = 0; i < this.getListSize(); i++) {
			if (i < selectedFlags.length && selectedFlags[i]) {
				SimpleModel simpleModel = new SimpleModel();
				simpleModel.setAlternativeId(this.getCodes().get(i));
				simpleModel.setDescription(this.getDescriptions().get(i));
				if (!getSectionField().isFakeField()) {
					simpleModel.setObjectId(this.getObjectsIds().get(i));
				}
				answer.add(simpleModel);
			}
		}
		return answer;
	}

	@Override
	public String getAnswerExternalValue() {
		return "";
	}

	protected List<String> getCodes() {
		// Fake fields read the constructor lists; real fields read the ordered data-source lists.
		return (getSectionField().isFakeField()) ? this.codeList : this.orderedCodes;
	}

	protected List<String> getDescriptions() {
		return (getSectionField().isFakeField()) ? this.descriptionList : this.orderedDescriptions;
	}

	@Override
	public String getFormattedListElementsWithAnswer() {
		StringBuilder builder = new StringBuilder();
		boolean[] selectedFlags = this.getSelectedFlagsFromCheckBoxes();
		for (int i = 0; i < this.getListSize(); i++) {
			// Two options with the first checked give "\n[x] Red\n[  ] Blue": a newline before the
			// first entry and none after the last; an empty list gives "".
			if (i == 0)
				builder.append('\n');
			if (selectedFlags[i])
				builder.append("[x] ").append(this.getDescriptions().get(i));
			else
				builder.append("[  ] ").append(this.getDescriptions().get(i));
			if (i + 1 < this.getListSize())
				builder.append('\n');
		}
		return builder.toString();
	}

	/**
	 * For real fields this includes the "none of previous" option when it is shown.
	 */
	protected int getListSize() {
		return this.getCodes().size();
	}

	protected List<String> getObjectsIds() {
		return (getSectionField().isFakeField()) ? new Vector<String>() : orderedObjectIds;
	}

	protected boolean[] getSelectedFlagsFromCheckBoxes() {
		// Allocated lazily at list size, all false.
		if (this.selectedFlags == null) {
			this.selectedFlags = new boolean[this.getListSize()];
		}
		// Payment-split fields report every option as selected regardless of the checkboxes.
		if (isSectionFieldWithStructuralFunctionPaymentSplit()) {
			for (int i = 0; i < this.selectedFlags.length; i++) {
				this.selectedFlags[i] = true;
			}
		} else if (this.checkBoxContainer != null && this.checkBoxesUpdated) {
			for (int i = 0; i < this.checkBoxContainer.getChildCount(); ++i) {
				if (i < this.selectedFlags.length) {
					selectedFlags[i] = ((CheckBox) this.checkBoxContainer.getChildAt(i)
							.findViewById(R.id.ttMultipleListItemCheckBox)).isChecked();
				}
			}
		}
		return this.selectedFlags;
	}

	protected boolean isSectionFieldWithStructuralFunctionPaymentSplit() {
		return getSectionField().isStructuralFunctionPaymentSplit();
	}

	@Override
	public void refreshContent() {
		// Reloads options, re-maps the selection onto them, then rebuilds rows on the UI thread;
		// the rebuild is skipped for an empty list.
		super.refreshContent();
		this.loadAvailableElements();
		this.resetAnswer();

		if (this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (TTMultipleList.this.getListSize() > 0) {
						TTMultipleList.this.addCheckBoxesToContainerView(TTMultipleList.this.activity, false);
						TTMultipleList.this.updateCheckBoxesValues();
					}
				}
			});
		}
	}

	@Override
	public void setAnswer(String answerIdentifier) {
		// Código não utilizado
	}

	@Override
	public void setAnswer(String answerIdentifier, String answerExternalValue,
						  List<SimpleModel> linksSectionFieldWithQuestionary) throws FieldManipulationException {
		// Identifier and external value are ignored; the linked models are matched by code and
		// description.
		setAnswer(linksSectionFieldWithQuestionary, true);
	}

	@Override
	public void setExpressionValueForEachFieldType(ExpressionValue expressionValue)
			throws FieldManipulationException {
		try {
			// The raw JSON is stored before conversion; any failure afterwards clears it and
			// empties the answer.
			this.setLastValueSettedByValueExpressions(expressionValue.toJsonString());
			List<SimpleModel> models = expressionValue.toList();
			models = getSimpleModels(models);
			// Expression values are matched by code only, since they may carry no description.
			this.setAnswer(models, false);
		} catch (Exception e) {
			this.setLastValueSettedByValueExpressions("");
			this.setAnswer("", "", new ArrayList<SimpleModel>());
		}
	}

	/**
	 * Covers every row, including "none of previous"; rows beyond the flags array are unchecked,
	 * and the "none of previous" rule runs last so it can clear the other rows.
	 */
	protected void setSelectedFlagsToCheckBoxes() {
		for (int i = 0; i < this.checkBoxContainer.getChildCount(); i++) {
			CheckBox checkBox = this.checkBoxContainer.getChildAt(i).findViewById(R.id.ttMultipleListItemCheckBox);
			if (isSectionFieldWithStructuralFunctionPaymentSplit()) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked((i < this.selectedFlags.length) ? this.selectedFlags[i] : false);
			}
			verifyIfAllFieldsIsChecked();
			this.updateCheckBoxImage(checkBox);
		}
		uncheckedCheckboxSelectedWhenSelectedNonePrevious();
	}

	/**
	 * compareObjectId true matches code and description, false matches code only. With codes
	 * ["1","2"] and descriptions ["Yes","No"], a model with code "2" and description "No" gives
	 * [false,true]; with description "no" only code matching selects it. Several rows sharing a
	 * code are all flagged.
	 */
	private void setAnswer(List<SimpleModel> listSelected, boolean compareObjectId) {
		int cont = this.getListSize();
		boolean[] flags = new boolean[cont];
		// An empty list shows the empty message and leaves flags empty.
		boolean wasAddedTextView = addTextViewWhenEmptyList();
		if (!wasAddedTextView) {
			for (int i = 0; i < cont; i++) {
				String code = this.getCodes().get(i);
				String description = this.getDescriptions().get(i);
				for (SimpleModel simpleModel : listSelected) {
					if (compareObjectId) {
						if (simpleModel.getAlternativeId().equals(code)
								&& simpleModel.getDescription().equals(description)) {
							flags[i] = true;
							break;
						}
					} else if (simpleModel.getAlternativeId().equals(code)) {
						flags[i] = true;
						break;
					}
				}
			}
		}
		setSelectedFlags(flags);
	}

	@Override
	public boolean isMediaType() {
		return false;
	}

}
