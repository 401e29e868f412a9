/*
 * Shows the options of a list field as rows and lets the user give each row a ranking position,
 * keeping the ranking in a TreeMap from zero-based position to the chosen option. The constructor
 * loads and orders the identifiers, descriptions and object ids, which stay aligned by index.
 * createView builds one row per identifier and fills in any stored positions. Picks then come back
 * through setAnswerOnSelectRankingValue, and the ranking is read back through getAnswerListValue
 * in position order.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionTTRankingListShowListData;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.vo.ListableObject;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class TTRankingList extends TTList {

    private List<String> identifiers, descriptions, objectsIds;
    /**
     * Keys are zero-based ranking positions and are shown as key + 1. The TreeMap keeps values
     * sorted by position when they are read.
     */
    private TreeMap<Integer, SimpleModel> answers;
    private LinearLayout rankingOptionsContainer;
    /**
     * Indexed like identifiers: valueViews.get(i) is the number shown on row i.
     */
    private List<TextView> valueViews = new ArrayList<>();
    private ImageButton rankingClearAnswerButton;

    public TTRankingList(Field field, Context context, TaskExecutionManager taskExecutionManager) {
        super(field, R.layout.ttrankinglist, context, taskExecutionManager);
        loadAvailableElements();
    }

    private void addRankingClearAnswerEvent() {
        rankingClearAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearRankingAnswers();
            }
        });
    }

    private void addRankingOptions() {
        // Clearing both the layout and valueViews first stops a second createView from adding
        // duplicate rows or shifting the row indexes.
        rankingOptionsContainer.removeAllViewsInLayout();
        valueViews.clear();
        for (int i = 0; i < identifiers.size(); i++) {
            View rankingOptionItem = layoutInflater.inflate(R.layout.ttranking_list_item, null);
            LinearLayout valueContainer = (LinearLayout) rankingOptionItem.findViewById(R.id.rankingItemValueContainer);
            // The row index is stored as the tag so one listener shape can tell the action which
            // row was tapped.
            valueContainer.setTag(i);

            // Rows of a non-editable field get no listener, so they cannot be ranked by tapping.
            if(field.isEditable()){
                valueContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ActionTTRankingListShowListData(TTRankingList.this, (Integer)view.getTag()).executeOnCurrentThread();
                    }
                });
            }

            TextView description = (TextView) rankingOptionItem.findViewById(R.id.rankingItemDescription);
            description.setText(descriptions.get(i));

            TextView value = (TextView) rankingOptionItem.findViewById(R.id.rankingItemValue);
            valueViews.add(value);

            rankingOptionsContainer.addView(rankingOptionItem);
        }
    }

    private void clearRankingAnswers() {
        // When no view exists, nothing happens, including the answers, because the clear button is
        // the only caller.
        if (isComponentViewCreated()) {
            answers.clear();
            rankingClearAnswerButton.setVisibility(View.INVISIBLE);
            for (int i = 0; i < identifiers.size(); i++) {
                valueViews.get(i).setText("");
            }
        }
    }

    private void loadAvailableElements() {
        // A null buffered list is replaced by an empty ListableObject so the ordering manager is
        // never handed null.
        ListableObject listableObject = getDataSource().getBufferedData().toListableObject();
        if (listableObject == null) {
            listableObject = new ListableObject();
        }
        DatasetColumnOrderOrShuffleOnListFieldManager datasetFieldColumnOrderOrShuffleManager = new DatasetColumnOrderOrShuffleOnListFieldManager(field, listableObject.getListIdentifiers(), listableObject.getListValues(), listableObject.getListObjectIds(), listableObject.getOrderColumnValues(), listableObject.getExternalValuesList());
        datasetFieldColumnOrderOrShuffleManager.doOrder();
        identifiers = datasetFieldColumnOrderOrShuffleManager.getOrderedIdentifiers();
        descriptions = datasetFieldColumnOrderOrShuffleManager.getOrderedValues();
        objectsIds = datasetFieldColumnOrderOrShuffleManager.getOrderedObjectsIds();
        answers = new TreeMap<>();
    }

    /**
     * Makes an option hold at most one position. The loop returns right after its remove, so the
     * key set is never iterated again after it has changed.
     */
    private void removeCurrentAnswer(SimpleModel objectToRemove) {
        if (answers.containsValue(objectToRemove)) {
            for (Integer key : answers.keySet()) {
                if (objectToRemove.equals(answers.get(key))) {
                    answers.remove(key);
                    return;
                }
            }
        }
    }

    private void setRankingAnswers() {
        // Only writes numbers and never blanks rows. For identifiers [A, B, C] and answers {0: B,
        // 1: A}, row 1 shows "1" and row 0 shows "2", while row 2 keeps whatever text it had.
        if (isComponentViewCreated() && answers.size() > 0) {
            rankingClearAnswerButton.setVisibility(View.VISIBLE);
            Integer rankingPosition;
            for (Integer key : answers.keySet()) {
                for (int i = 0; i < identifiers.size(); i++) {
                    if (answers.get(key).getAlternativeId().equals(identifiers.get(i))) {
                        rankingPosition = key + 1;
                        valueViews.get(i).setText(rankingPosition.toString());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void setAnswer(String answer) throws FieldManipulationException {
        //Fazer nada
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) throws FieldManipulationException {
        //Do nothing
    }

    @Override
    public String getAnswer() {
        // Empty, because the ranking is exposed through getAnswerListValue and not as text.
        return "";
    }

    @Override
    public String getAnswerExternalValue() {
        return "";
    }

    @Override
    public List<SimpleModel> getAnswerListValue() {
        // Values come out in ascending position order. The new list is separate from the map, so a
        // caller changing it does not change the ranking.
        List<SimpleModel> answersValues = new ArrayList<>(answers.size());
        answersValues.addAll(answers.values());
        return answersValues;
    }

    @Override
    public boolean isMediaType() {
        return false;
    }

    @Override
    public boolean isComponentPartiallyFilled() {
        // True only when some options are ranked but not all. With 3 options it is true for 1 or 2
        // answers and false for 0 or 3.
        return answers.size() > 0 && identifiers.size() > answers.size();
    }

    @Override
    public View createView(Activity activity, boolean oddLineColorUsed) {
        View ttMainLayout = super.createView(activity);
        // Rows must exist before setRankingAnswers runs, because it writes into valueViews.
        if (isComponentViewCreated()) {
            rankingOptionsContainer = (LinearLayout) ttMainLayout.findViewById(R.id.ttRankingOptionsContainer);
            rankingClearAnswerButton = (ImageButton) ttMainLayout.findViewById(R.id.rankingClearAnswer);
            addRankingClearAnswerEvent();
            addRankingOptions();
            setRankingAnswers();
        }
        return ttMainLayout;
    }

    public TreeMap<Integer, SimpleModel> getAnswers() {
        // Returns the live map, not a copy, so changes made by the caller change the ranking.
        return answers;
    }

    public List<String> getIdentifiers() {
        return identifiers;
    }

    public List<String> getDescriptions() {
        return descriptions;
    }

    public List<String> getObjectsIds() {
        return objectsIds;
    }

    /**
     * Assumes createView ran, since it writes to valueViews and the clear button directly. Another
     * option already at rankingPosition is overwritten in answers, and its row's number is
     * cleared.
     */
    public void setAnswerOnSelectRankingValue(int rankingItemPosition, int rankingPosition, SimpleModel simpleModel) {
        // Removing the option from its earlier position first ensures that put leaves it under one
        // key only.
        removeCurrentAnswer(simpleModel);
        SimpleModel displaced = answers.put(rankingPosition, simpleModel);
        if (displaced != null) {
            int displacedRow = identifiers.indexOf(displaced.getAlternativeId());
            // Keeps the check from blanking the row that is written next. Example: if A holds
            // position 0 and B is given position 0, A leaves the map, A's row is blanked and B's
            // row shows "1".
            if (displacedRow >= 0 && displacedRow != rankingItemPosition) {
                valueViews.get(displacedRow).setText("");
            }
        }
        valueViews.get(rankingItemPosition).setText(String.valueOf(rankingPosition + 1));
        rankingClearAnswerButton.setVisibility(View.VISIBLE);
        notifyValueChangedByUser();
        notifyValueChanged(true);
    }

    @Override
    public void setAnswer(String answer, String answerExternalValue, List<SimpleModel> listOfValues) throws FieldManipulationException {
        // Each list index becomes that value's position, so the list order is the ranking. An
        // empty list leaves the answers unchanged. Without a view, the numbers appear only on the
        // next createView.
        if(listOfValues.size() > 0){
            for(int i =0; i< listOfValues.size(); i++){
                answers.put(i, listOfValues.get(i));
            }
            setRankingAnswers();
        }
    }
}
