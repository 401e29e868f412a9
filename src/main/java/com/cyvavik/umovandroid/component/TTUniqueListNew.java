/*
 * Restyled single-choice list on the ttuniquelist_new layout with a clear button and a drop-down
 * icon. createView binds the list button to TTUniqueList's onClick, then sets up the clear button,
 * the icon and the label. It may then open the list and applies the empty-or-single-element rule.
 * Button text updates are always posted to the main looper and also refresh the clear button.
 * Clearing, an empty data source or an automatic single choice each notify listeners of the
 * change.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionTTUniqueListShowListData;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

import java.util.List;

public class TTUniqueListNew extends TTUniqueList {

    private ImageButton clearButton;
    /**
     * When true, the clear button stays hidden whatever the answer is.
     */
    private boolean clearButtonHidden;


    public TTUniqueListNew(Field section, Context context, TaskExecutionManager taskExecutionManager) {
        // The layout resource is passed where TTUniqueList takes fieldId.
        super(section, R.layout.ttuniquelist_new, context, taskExecutionManager);
    }

    public TTUniqueListNew(String name, Context context, List<SimpleModel> fakeFieldData,
                           TaskExecutionManager manager,
                           boolean acceptNull, boolean showNoneOfPreviousOption) {
        super(new Field(true, name, acceptNull, 0, "L", showNoneOfPreviousOption),
                R.layout.ttuniquelist_new, context, fakeFieldData, manager);
    }

    @Override
    public View createView(final Activity activity, boolean focus) {
        View view = super.createView(activity);

        if (isComponentViewCreated()) {
            listButton = ((Button) view.findViewById(R.id.ttUniqueList));
            listButton.setOnClickListener(this);
            // Read-only fields keep the button but disable it.
            listButton.setEnabled(field.isEditable());

            if (!field.isEditable()) {
                listButton.setTypeface(listButton.getTypeface(), Typeface.ITALIC);
                view.findViewById(R.id.view2).setBackgroundColor(activity.getResources().getColor(R.color.white_1));
            }

            clearButton = (ImageButton) view.findViewById(R.id.ttUniqueListClearButton);

            clearButton.setOnClickListener(onClickClearList());
            hideOrShowClearButtonIfNeeded();

            compoundDrawablesWithIntrinsicBounds();

            updateButton(getTextToShowOnButton());
            // The focus flag doubles as the request to open the list at once.
            openListIfNeeded(focus);
            // Runs on every view creation, so an empty list clears the answer here as well.
            setEmptyOrFirstListElementAsAnswerAfterRefreshList();
        }
        return view;
    }

    protected void compoundDrawablesWithIntrinsicBounds() {
        // A resource id of 0 gives no drawable, so read-only fields show no drop-down icon.
        int icon_drop_down = 0;
        if (field.isEditable()) {
            icon_drop_down = R.drawable.icon_drop_down;
        }
        listButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon_drop_down, 0);
    }

    @Override
    protected void updateButton(final String text){
        // Posted even when already on the main thread, so the text and the clear button change
        // only after the current main-thread work returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateButtonUI(text);
            }
        });
    }

    private void updateButtonUI(String text) {
        if (listButton != null) {
            listButton.setText(text);
            hideOrShowClearButtonIfNeeded();
        }

    }

    private View.OnClickListener onClickClearList() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // setAnswer("") can leave the description null for fake fields or when the
                    // none-of-previous option is on, so it is set to empty explicitly.
                    setAnswer("");
                    answerDescription = "";
                    hideOrShowClearButtonIfNeeded();
                    notifyValueChanged(true);
                    notifyValueChangedByUser();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("uMov", " expection onClick ClearButton: ", e);
                }
            }
        };
    }

    private void hideOrShowClearButtonIfNeeded() {
        // The hidden flag takes priority; otherwise the button shows only for an editable field
        // that has a description.
        if (clearButtonHidden) {
            clearButton.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(answerDescription) && field.isEditable()) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Takes effect at the next visibility check, such as the next button update or view creation.
     */
    public void setDoNotShowClearButton(boolean doNotShowClearButton) {
        this.clearButtonHidden = doNotShowClearButton;
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
    }

    @Override
    public void clearAnswerWhenHasNoElementsAtList() {
        // Clears the answer and notifies listeners only when the buffered data has no elements.
        if (getDataSource().getBufferedData().getElements().isEmpty()) {
            try {
                setAnswer("");
                notifyValueChanged(true);
                notifyValueChangedByUser();
            } catch (FieldManipulationException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setEmptyOrFirstListElementAsAnswerAfterRefreshList() {
        // Fake fields keep whatever answer they already have.
        if (getSectionField().isFakeField() == false) {
            if (getDataSource().getBufferedData().getElements().isEmpty()) {
                try {
                    setAnswer("");
                    notifyValueChanged(true);
                    notifyValueChangedByUser();
                } catch (FieldManipulationException e) {
                    e.printStackTrace();
                }
            } else if ( !field.isAcceptNull() && getDataSource().getFirstElementWhenUniqueListHasOneElement() != null ) {
                ActionTTUniqueListShowListData actionTTUniqueListShowListData = new ActionTTUniqueListShowListData(this);
                actionTTUniqueListShowListData.loadValues();
                actionTTUniqueListShowListData.setListAnswer(1);
                notifyValueChanged(true);
                notifyValueChangedByUser();
            }
        }
    }

}
