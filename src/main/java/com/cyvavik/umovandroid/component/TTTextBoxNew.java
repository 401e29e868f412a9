/*
 * Extends the text box with a newer layout that adds a reload button, a clear button, optional
 * increment and decrement buttons for numeric fields, keyboard Next navigation and barcode
 * reading. createView wires these controls, reuses editTextSettings from the parent, and then
 * replays the stored answer with setLoadedAnswer before deciding focus and button visibility. The
 * Context passed to the public constructors is kept for colors, feature toggles and the barcode
 * reader. setFocus is overridden so scanner-only fields open their input method instead of taking
 * focus.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.component.input.InputMethodFactory;
import com.cyvavik.umovandroid.lib.util.NumberFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.view.lib.ViewController;

public class TTTextBoxNew extends TTTextBox {

    /**
     * Set only by the constructors that take a Context; the protected layout constructor leaves it
     * unset.
     */
    private Context context;

    /**
     * Both convenience constructors build a Field and delegate; the first passes true where the
     * second passes editable.
     */
    public TTTextBoxNew(String name, boolean visible, int size, String guide,
             Context context, TaskExecutionManager taskExecutionManager) {
        this(new Field(true, name, visible, size, guide, true), context, taskExecutionManager);
    }

    public TTTextBoxNew(String name, boolean visible, int size, String guide, boolean editable,
             Context context, TaskExecutionManager taskExecutionManager) {
        this(new Field(true, name, visible, size, guide, editable), context, taskExecutionManager);
    }

    public TTTextBoxNew(Field field, Context context, TaskExecutionManager taskExecutionManager) {
        this(field, R.layout.tttextbox_new, taskExecutionManager);
        this.context = context;
    }

    protected TTTextBoxNew(Field field, int layout, TaskExecutionManager taskExecutionManager) {
        super(field, layout, taskExecutionManager);
    }

    /**
     * Reads the cleaned answer through getAnswer and treats empty as 0. It adds or subtracts one
     * as a double for fields with decimals and as a long otherwise, so 41 becomes 42, 2.5 becomes
     * 3.5, and an empty box becomes -1 on decrement. The result is formatted with the field's
     * decimals and rounding and written only if it fits getTextBoxMaxLenght. Text that fails to
     * parse leaves the box unchanged, because the exception is caught.
     */
    private void changeValueFromIncrementOrDecrementsButton(boolean doIncrementAnswer) {
        try {
            String answerStr = getAnswer();
            if (TextUtils.isEmpty(answerStr)) {
                answerStr = "0";
            }

            String incrementIntegerAnswer = "0";

            if (doIncrementAnswer) {
                if (getField().hasDecimalSize()) {
                    incrementIntegerAnswer = String.valueOf(Double.parseDouble(answerStr) + 1.0);
                } else {
                    incrementIntegerAnswer = String.valueOf(Long.parseLong(answerStr) + 1);
                }
            } else {
                if (getField().hasDecimalSize()) {
                    incrementIntegerAnswer = String.valueOf(Double.parseDouble(answerStr) - 1.0);
                } else {
                    incrementIntegerAnswer = String.valueOf(Long.parseLong(answerStr) - 1);
                }
            }


            if (!exceededSize(incrementIntegerAnswer)) {
                NumberFormatter formatter = new NumberFormatter(incrementIntegerAnswer);
                editText.setText(formatter.toString(getSectionField().getDecimalSize(), true, getSectionField().isRoundingNumericField()));
            }
        } catch (Exception e) {
        }
    }

    /**
     * When the toggle is on, Next moves focus to the next EditText below, and otherwise keeps it
     * on this box. Returning true consumes the action so the IME does not handle it further.
     */
    private void configureImeOptionsActionNext(final Activity activity) {
        FeatureToggleService featureToggleService = new FeatureToggleService(activity);
        if (featureToggleService.getFeatureToggle().isEnableKeyboardImeActionNextOnSectionFields()) {
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        View view = editText.focusSearch(View.FOCUS_DOWN);

                        if (view == null) {
                            editText.requestFocus();
                        } else if (view instanceof EditText) {
                            view.requestFocus();
                        } else {
                            editText.requestFocus();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Non-editable fields get no click handler; createView also hides the button for them.
     */
    private void manageClearButtonAndReaderConfirmValue() {
        // Aplica a funcionalidade de limpar a caixa de texto ao clicar
        if (getSectionField().isEditable()) {
            clearEditTextValueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText("");
                }
            });
        }
    }

    /**
     * Stepper buttons appear only for editable numeric fields whose input method code is 3.
     */
    private boolean mustShowIncrementAndDecrementButtons() {
        return isNumericField() && getSectionField().getInputMethod() == 3 && getSectionField().isEditable();
    }

    private void showIncrementAndDecrementButtons(View view) {
        LinearLayout incrementAndDecrementButtonsContainer = view.findViewById(R.id.incrementAndDecrementButtonsContainer);
        incrementAndDecrementButtonsContainer.setVisibility(View.VISIBLE);

        ImageView incrementButton = incrementAndDecrementButtonsContainer.findViewById(R.id.incrementButton);
        incrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeValueFromIncrementOrDecrementsButton(true);
            }
        }
        );

        ImageView decrementButton = incrementAndDecrementButtonsContainer.findViewById(R.id.decrementButton);
        decrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeValueFromIncrementOrDecrementsButton(false);
            }
        }
        );
    }

    /**
     * Calls the single-argument parent createView, skipping TTTextBox.createView, so it can find
     * its own EditText id and pass requestFocus to editTextSettings without the reading-device
     * check. setLoadedAnswer runs after the watcher is attached, so the replayed answer passes
     * through it. The clear button shows only when text remains and is removed entirely for
     * read-only fields.
     */
    @Override
    public View createView(final Activity activity, boolean requestFocus) {
        View view = super.createView(activity); // Creates the container component

        if (isComponentViewCreated()) {

            editText = (EditText) view.findViewById(R.id.ttTextBoxEditTextNew);

            configureImeOptionsActionNext(activity);

            reloadValue = (ImageView) view.findViewById(R.id.reloadValue);
            reloadValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getReloadValueRunnable().run();
                }
            });

            clearEditTextValueButton = (ImageButton) view.findViewById(R.id.ttTextBoxNewClearButton);
            uMovReaderConfirmValue = (ImageButton) view.findViewById(R.id.uMovReaderConfirmValue);

            manageClearButtonAndReaderConfirmValue();
            editTextSettings(activity, requestFocus);

            setLoadedAnswer();

            setFocus(editText, requestFocus && !isReadingDeviceInputMethod());

            if (mustShowIncrementAndDecrementButtons()) {
                showIncrementAndDecrementButtons(view);
            }

            clearEditTextValueButton.setVisibility(TextUtils.isEmpty(editText.getText().toString()) ? View.INVISIBLE : View.VISIBLE);

            if (!this.field.isEditable()) {
                clearEditTextValueButton.setVisibility(View.GONE);
            }

            editText.setTextColor(ContextCompat.getColor(context, R.color.gray_5));

            ViewController.getCurrentActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    manageFieldMask(getSectionField());
                }
            });
        }

        return view;
    }

    /**
     * Only when the barcode-reader toggle is on does it return a runnable that reads through the
     * input method built for this field, casting the stored Context to Activity; otherwise it
     * returns null.
     */
    @Override
    public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission() {
        FeatureToggleService featureToggleService = new FeatureToggleService(context);
        if (featureToggleService.getFeatureToggle().isEnableScanditAsBarcodeReader()) {
            return new Runnable() {
                @Override
                public void run() {
                    InputMethodFactory factory = new InputMethodFactory();
                    factory.get((Activity) context, field).read();
                }
            };
        }

        return null;
    }

    /**
     * Scanner-only fields click their input method button instead of taking focus. Nothing happens
     * when view is null or focus was not requested.
     */
    @Override
    public void setFocus(View view, boolean requestFocus) {
        if (view != null && requestFocus) {

            if (field.fieldWithSomeBarcodeScannerInputMethodButNoManualInput()) {
                if (inputMethodButton != null) {
                    inputMethodButton.performClick();
                }
            } else {
                super.setFocus(view, requestFocus);
            }
        }
    }

}
