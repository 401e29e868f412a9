/*
 * Single-choice list field that stores the chosen option as an id, a description and an object id.
 * setAnswer looks up an id's description in the data source's buffered data, or in fakeFieldData
 * for fake fields. It keeps the pair only if the buffered data holds it, or if the field is fake
 * or offers a none-of-previous option. Expression values are matched by their index in the
 * buffered identifiers. refreshContent re-applies the current answer, so the answer is dropped
 * once the reloaded data lacks it. Taps run ActionTTUniqueListShowListData, and listButton is left
 * for subclasses to bind.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionTTUniqueListShowListData;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.util.SectionFieldValuesConverter;
import com.cyvavik.umovandroid.lib.vo.ListableObject;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.view.lib.ViewController;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TTUniqueList extends TTList implements View.OnClickListener {
	/**
	 * Empty strings mean no choice; answerDescription can also become null when setAnswer receives
	 * no description.
	 */
	protected String answerId = "";
	protected String answerDescription = "";
	protected String answerObjectId = "";
	/**
	 * Stays null until a subclass binds it; updateButton skips the text change until then.
	 */
	protected Button listButton;
	/**
	 * Options for fake fields, which are looked up here instead of in the data source.
	 */
	private List<SimpleModel> fakeFieldData;

	public TTUniqueList(Field field, int fieldId, Context context, List<SimpleModel> fakeFieldData, TaskExecutionManager taskExecutionManager) {
		this(field, fieldId, context, taskExecutionManager);
		this.fakeFieldData = fakeFieldData;
	}

	public TTUniqueList(Field field, int fieldId, Context context, TaskExecutionManager taskExecutionManager) {
		super(field, fieldId, context, taskExecutionManager);
	}

	@Override
	public String getAnswer() {
		return validateAnswer(answerId);
	}

	@Override
	public List<SimpleModel> getAnswerListValue() {
		List<SimpleModel> listValue = new ArrayList<>();
		// Both the id and the description must be non-empty; otherwise the list is returned empty
		// rather than holding a blank entry.
		if (!StringUtils.isEmpty(answerId) && !StringUtils.isEmpty(answerDescription)) {
			SimpleModel answerAlternativeId = new SimpleModel();
			answerAlternativeId.setAlternativeId(answerId);
			answerAlternativeId.setDescription(answerDescription);
			answerAlternativeId.setObjectId(answerObjectId);
			listValue.add(answerAlternativeId);
		}
		return listValue;
	}

	@Override
	public String getAnswerExternalValue() {
		return (answerDescription == null ? "" : answerDescription);
	}

	public void setAnswerWithoutSectionField(int externalAnswerId, String externalAnswer) {
		// The int id becomes a string, so 12 gives "12"; the object id is reset and no data source
		// check runs.
		answerId = String.valueOf(externalAnswerId);
		answerDescription = externalAnswer;
		answerObjectId = "";
		updateButton(getTextToShowOnButton());
	}

	@Override
	public void setAnswer(String answer) throws FieldManipulationException {
		// An id that is not found yields null, which the three-argument setAnswer then rejects for
		// non-fake fields.
		String externalAnswer = findExternalAnswer(answer);
		setAnswer(answer, externalAnswer, new ArrayList<SimpleModel>());
	}

	private String findExternalAnswer(String answer) {
		if (answer != null && answer.length() > 0) {
			// Real fields match the id exactly against the buffered identifiers and take the value
			// at the same index.
			if (!field.isFakeField()) {
				ListableObject listableObject = getDataSource().getBufferedData().toListableObject();
				for (int i = 0; i < listableObject.getListIdentifiers().size(); i++) {
					if (listableObject.getListIdentifiers().get(i).equals(answer)) {
						return listableObject.getListValues().get(i);
					}
				}
			} else {
				if (fakeFieldData != null) {
					for (SimpleModel value : fakeFieldData) {
						// Fake fields compare ignoring case and return the first match.
						if (value.getAlternativeId().equalsIgnoreCase(answer)) {
							return value.getDescription();
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) throws FieldManipulationException {
		setLastValueSettedByValueExpressions(expressionValue.toJsonString());
		// With the legacy toggle on, the value's string is split on @ before matching.
		if (isUsingLegacyModeOnExpressions()) {
            expressionValue = convertExpressionValueForLegacyMode(expressionValue);
        }
        // With no data no match is possible, so the answer is cleared.
        if (getDataSource().hasData()) {
			ListableObject completeDataSource = null;
			List<String> listIdentifiers = null;
			if (getDataSource().getBufferedData() != null) {
				completeDataSource = getDataSource().getBufferedData().toListableObject();
				if (completeDataSource != null) {
					listIdentifiers = completeDataSource.getListIdentifiers();
				}
			}
			// A negative index means no match and clears the answer; a match takes the id,
			// description and object id from the same position.
			int indexOfAnswer = new SectionFieldValuesConverter().getIndexOfExpressionValueFromList(expressionValue, listIdentifiers);
			if (indexOfAnswer >= 0 && completeDataSource != null) {
				String alternativeId = completeDataSource.getListIdentifiers().get(indexOfAnswer);
				String description = completeDataSource.getListValues().get(indexOfAnswer);
				String objectId = completeDataSource.getListObjectIds().get(indexOfAnswer);
				SimpleModel listOfAtributes = new SimpleModel();
				listOfAtributes.setAlternativeId(alternativeId);
				listOfAtributes.setExternalValue(description);
				listOfAtributes.setObjectId(objectId);
				List<SimpleModel> arrayOfAtributesToSettedAnswer = new ArrayList<>();
				arrayOfAtributesToSettedAnswer.add(listOfAtributes);
				// The object id travels in the attribute list, and the three-argument setAnswer
				// reads it from the first entry.
				setAnswer(alternativeId, description, arrayOfAtributesToSettedAnswer);
			} else {
				setAnswer("");
			}
		} else {
			setAnswer("");
		}

	}

	private ExpressionValue convertExpressionValueForLegacyMode(ExpressionValue expressionValue) {
		String answer = expressionValue.toString();
		if (answer != null){
            answer = expressionValue.toString();
            // For example, a value whose string is a@b becomes two SimpleModel entries, each built
            // from one piece and two empty strings.
            String[] answers = answer.split("@");
            Vector<SimpleModel> answerList = new Vector<SimpleModel>();
            for (String item : answers) {
                answerList.addElement(new SimpleModel(item, "", ""));
            }
            expressionValue = new ExpressionValue(answerList);
        }
		return expressionValue;
	}

	private boolean isUsingLegacyModeOnExpressions() {
		return new FeatureToggleService().getFeatureToggle().isLegacyModeOnListExpressions();
	}

	@Override
	public void setAnswer(String answer, String externalAnswer, List<SimpleModel> arrayOfAtributes) throws FieldManipulationException {
		// Non-fake fields without the none-of-previous option keep only pairs found in the
		// buffered data. For example, setAnswer("5") where 5 is not listed gets a null
		// description, the check fails, and both id and description become empty; with the option
		// on, id 5 stays and the description stays null.
		if (!getSectionField().isFakeField() && !checkDataSourceContainsValue(answer, externalAnswer)
				&& field.isShowNoneOfPreviousOption() == false) {
			answer = "";
			externalAnswer = "";
		}
		answerId = answer;
		answerDescription = externalAnswer;
		// Only the first attribute entry supplies the object id; a null or empty list resets it to
		// empty.
		if (arrayOfAtributes != null && !arrayOfAtributes.isEmpty()) {
			SimpleModel attributes = arrayOfAtributes.get(0);
			answerObjectId = attributes.getObjectId();
		}else{
			answerObjectId = "";
		}
		updateButton(getTextToShowOnButton());
	}

	@Override
	public void onClick(View v) {
		new ActionTTUniqueListShowListData(this).execute();
	}

	/**
	 * Re-applies the current answer with no attributes, which wipes answerObjectId. The saved
	 * object id is put back only when the answer survived the data source check.
	 */
	private void resetAnswer() {
		try {
			String previousObjectId = answerObjectId;
			setAnswer(answerId, answerDescription, null);
			if (!StringUtils.isEmpty(answerId)) {
				answerObjectId = previousObjectId;
			}
		} catch (FieldManipulationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static, so a caller can show the message without a component instance.
	 */
	public static void showMessageWhenEmptyList(Activity activity){
		MaterialDesignShowMessageService service = MaterialDesignShowMessageService.getInstance();
		service.showSimpleMessage(activity, "",
				activity.getResources().getString(R.string.emptyFieldListValuesEditable), null, false, null);
	}

	protected void updateButton(String text){
		if (listButton != null)
			listButton.setText(text);
	}

	protected void openListIfNeeded(final boolean openIsActivated){
		// The list opens only for an editable field that has no answer yet, so a re-created view
		// that already holds a value stays closed.
		if (openIsActivated && field.isEditable() && TextUtils.isEmpty(answerId)) {
			// Posting lets the click run after the current main-thread work, such as finishing
			// createView.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listButton.performClick();
				}
			});
		}
	}

	protected String getTextToShowOnButton(){
		String textForShowInTheButton;
		if (field.isFakeField()) {
			// Fake fields with no description show the first fake option's text.
			if (TextUtils.isEmpty(answerDescription)) {
				textForShowInTheButton = fakeFieldData.get(0).toString();
			} else {
				textForShowInTheButton = answerDescription;
			}
		} else {
			// Real fields with no description show the localized field.list.select text.
			if (answerDescription == null || answerDescription.equals("")) {
				textForShowInTheButton = LanguageService.getValue(ViewController.getCurrentActivity(), "field.list.select");
			} else {
				textForShowInTheButton = answerDescription;
			}
		}
		return textForShowInTheButton;
	}

	public List<SimpleModel> getDataForFakeField() {
		return this.fakeFieldData;
	}

	@Override
	public boolean isMediaType() {
		return false;
	}

	private boolean checkDataSourceContainsValue(String answer, String externalAnswer) {
		boolean hasTheValue = false;
		// When both the id and the description are empty, the method returns false without reading
		// the data source.
		if (!StringUtils.isEmpty(answer) || !StringUtils.isEmpty(externalAnswer)){
			ListableObject datas = getDataSource().getBufferedData().toListableObject();
			for (int i = 0; i < datas.getListIdentifiers().size(); i++) {
				SimpleModel model = datas.get(i);
				// The id and the description must both match ignoring case; a null description
				// never matches, because equalsIgnoreCase(null) returns false.
				if (model.getAlternativeId().equalsIgnoreCase(answer)
						&& model.getDescription().equalsIgnoreCase(externalAnswer)) {
					hasTheValue = true;
					break;
				}
			}
		}
		return hasTheValue;
	}

	@Override
	public void refreshContent() {
		// Runs the parent's refresh first, then resetAnswer re-checks the answer.
		super.refreshContent();
		resetAnswer();
	}

	@Override
	public void onEditingEnded() {
	}

}
