/*
 * Document answer component: the answer is a file path held in answerValue, and a non-empty answer
 * switches the main button from picking to opening. onClick routes the delete button to
 * ActionDeleteFileFromSectionField, an answered button to MultimediaLinksService, and an
 * unanswered editable one to a PDF picker. setAnswer stores the path, notifies and redraws. The
 * redraw is posted to the main looper and reads the inherited activity.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.ActionDeleteFileFromSectionField;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.MultimediaLinksService;

import java.io.File;

/**
 * Document field ("DC"): the agent picks a PDF from the device; the fields screen gets the result
 * under the field's order index and DocumentService copies it into the app's documents folder,
 * whose path becomes the answer. With an answer the button opens the copy, and a delete button
 * removes it.
 */
public class TTDocument extends TTComponent implements View.OnClickListener {

    /**
     * Never null, because setAnswer maps null to "".
     */
    private String answerValue = "";
    private ImageButton documentButton;
    private TextView documentTextView;
    private ImageButton deleteDocumentButton;

    public TTDocument(Field field, TaskExecutionManager taskExecutionManager) {
        super(field, R.layout.ttdocument, taskExecutionManager);
    }

    public TTDocument(Parcel parcel) {
        super(parcel);
    }

    private boolean hasAnswer() {
        // Goes through getAnswer, so validateAnswer decides whether an answer counts.
        return !TextUtils.isEmpty(getAnswer());
    }

    @Override
    public View createView(Activity activity, boolean focus) {
        View view = super.createView(activity);

        if (isComponentViewCreated()) {
            documentButton = (ImageButton) view.findViewById(R.id.ttDocumentButton);
            documentTextView = (TextView) view.findViewById(R.id.ttDocumentTextView);
            deleteDocumentButton = (ImageButton) view.findViewById(R.id.deleteDocument);

            documentButton.setOnClickListener(this);
            deleteDocumentButton.setOnClickListener(this);
            deleteDocumentButton.setEnabled(field.isEditable());
            setFocus(documentButton, focus);
            updateDocumentButton();
        }
        return view;
    }

    /**
     * Posted to the main looper, because setAnswer may run off the UI thread.
     */
    private void updateDocumentButton() {
        // Skips the redraw when no view exists; createView redraws later.
        if (isComponentViewCreated()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (hasAnswer()) {
                        documentTextView.setText(activity.getString(R.string.tapToShowFile));
                        deleteDocumentButton.setVisibility(field.isEditable() ? View.VISIBLE : View.GONE);
                        // An answered button stays enabled even on a read-only field, so the file
                        // can still be opened.
                        documentButton.setEnabled(true);
                    } else {
                        documentTextView.setText(activity.getString(R.string.selectDocument));
                        deleteDocumentButton.setVisibility(View.GONE);
                        // Unanswered and read-only: the button is disabled, since there is nothing
                        // to open and picking is not allowed.
                        documentButton.setEnabled(field.isEditable());
                    }
                }
            });
        }
    }

    private void pickDocument() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        // The order index serves as the request code, so the result can be matched back to this
        // field.
        activity.startActivityForResult(intent, getSectionField().getOrderIndex());
    }

    @Override
    public void onClick(View view) {
        // The delete button is checked first, because the main button's meaning depends on the
        // answer.
        if (view == deleteDocumentButton) {
            new ActionDeleteFileFromSectionField(activity, this).execute();
        } else if (hasAnswer()) {
            new MultimediaLinksService(activity).openMultimediaFile(new File(getAnswer()), field.getDescription(), "P");
        } else if (field.isEditable() && isAvailableSpaceInSDCard()) {
            pickDocument();
        }
    }

    @Override
    public String getAnswer() {
        return validateAnswer(answerValue);
    }

    @Override
    public String getAnswerExternalValue() {
        return "";
    }

    @Override
    public void setAnswer(String answer) throws FieldManipulationException {
        // A null answer is stored as "", which counts as no answer.
        this.answerValue = answer == null ? "" : answer;
        notifyValueChanged(false);
        updateDocumentButton();
    }

    /**
     * Only an empty expression value is applied, clearing the answer; a document can only come
     * from the device.
     */
    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) throws FieldManipulationException {
        if (TextUtils.isEmpty(expressionValue.toString())) {
            setAnswer("");
        }
    }

    @Override
    public boolean isMediaType() {
        // Marks the answer as a file.
        return true;
    }

    @Override
    public boolean hasValidContent() {
        // Always reports content, so an empty document field is not hidden.
        return true;
    }

    @Override
    public void onEditingEnded() {
    }

    @Override
    public void refreshContent() {
    }

    @Override
    protected void doBackupComponentProperties(Parcel parcel) {
    }

    @Override
    protected void writeComponentTypeToParcel(Parcel parcel) {
        parcel.writeInt(ComponentBaseType.DOCUMENT_BASE_COMPONENT.getType());
    }
}
