/*
 * A text-box component that collects a list of strings one entry at a time and reports them as a
 * JSON array answer. Entries come from the edit text through Enter or the confirm button, or from
 * putValueFromExternalSource. putValue checks each through FieldValidatorService, appends it to
 * values and adds a row with a delete icon to valuesContainer. The list and the container's rows
 * are kept in the same order, so a delete click finds the list index from the row's position.
 * setAnswer only fills the list from JSON; createView later draws those rows.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.FieldValidatorService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UMovReader extends TTTextBoxNew implements View.OnKeyListener, View.OnClickListener {

	private ArrayList<String> values;
	private LinearLayout valuesContainer;
	private FieldValidatorService fieldValidatorService;
	/**
	 * Activity kept from createView so validation toasts have a context.
	 */
	private Context context2;

	protected UMovReader(Field field, TaskExecutionManager taskExecutionManager) {
		super(field, R.layout.umov_reader, taskExecutionManager);
		// Created here rather than in createView, so setAnswer can fill the list before any view
		// exists.
		this.values = new ArrayList<String>();
	}

	private void clearAndSetFocusOnEditText() {
		// Posted to the main looper so the text is cleared on the UI thread, whichever thread
		// called putValue.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				editText.setText("");
				editText.requestFocus();
			}
		});
	}

	private void configureEditText() {
		editText.setSingleLine(true);
		editText.setOnKeyListener(this);

		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
	}

	private void doJsonDeserializationAndPutAnswersOnMemory(String answer) {
		Gson gson = new Gson();
		Type type = new TypeToken<List<String>>() {
		}.getType();
		// Adds to the list rather than replacing it: setAnswer("[\"a\"]") followed by
		// setAnswer("[\"b\"]") leaves ["a","b"].
		values.addAll((List<String>) gson.fromJson(answer, type));
	}

	private void putAnswersOnUI() {
		for (String value : values) {
			putValueOnUI(value);
		}
	}

	private void putValue() {
		// An empty entry is skipped, but the field is still cleared and refocused, also after a
		// failed validation.
		String value = editText.getText().toString();

		if (!TextUtils.isEmpty(value)) {

			DataResult<Object> validationResult = fieldValidatorService.validateReaderFieldOrTextFieldValue(this, value, true);

			if (validationResult.isOk()) {
				putValueOnMemory(value);
				putValueOnUI(value);
			} else {
				// A rejected value is dropped and only the validator's message is shown.
				showToastValidationMessage(validationResult.getMessage());
			}
		}

		clearAndSetFocusOnEditText();
	}

	private void putValueOnMemory(String value) {
		values.add(value);
	}

	private void putValueOnUI(String value) {
		// Inflated with no parent; the row's own layout is the one deleted later.
		View newValue = layoutInflater.inflate(R.layout.umov_reader_value, null);
		TextView uMovReaderValue = (TextView) newValue.findViewById(R.id.uMovReaderValue);
		uMovReaderValue.setText(value);

		ImageView uMovReaderDelete = (ImageView) newValue.findViewById(R.id.uMovReaderDelete);
		uMovReaderDelete.setOnClickListener(this);

		valuesContainer.addView(newValue);
	}

	private void removeValueFromMemory(View uMovReaderValue) {
		// Rows in the container follow the order of the values list
		int indexToRemove = valuesContainer.indexOfChild(uMovReaderValue);
		values.remove(indexToRemove);
	}

	private void removeValueFromUI(View uMovReaderValue) {
		valuesContainer.removeView(uMovReaderValue);
	}
	
	private void showToastValidationMessage(final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
                Toast.makeText(context2, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public View createView(Activity activity, boolean isRetry) {
		View view = super.createView(activity, isRetry);

		if (isComponentViewCreated()) {
			valuesContainer = (LinearLayout) view.findViewById(R.id.uMovReaderValuesContainer);
			fieldValidatorService = new FieldValidatorService(activity);
			context2 = activity;

			uMovReaderConfirmValue.setOnClickListener(this);
			configureEditText();

			putAnswersOnUI();
		}

		return view;
	}

	@Override
	public String getAnswer() {
		String answer = "";

		// An empty list gives "" rather than "[]"; values "12" and "34" give ["12","34"].
		if (!values.isEmpty()) {
			Gson gson = new Gson();
			answer = gson.toJson(values);
		}

		return validateAnswer(answer);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.uMovReaderConfirmValue:
				putValue();
				break;
			case R.id.uMovReaderDelete:
				// The delete icon's parent's parent is the row view that was added to
				// valuesContainer.
				View uMovReaderValue = (View) view.getParent().getParent();
				removeValueFromMemory(uMovReaderValue);
				removeValueFromUI(uMovReaderValue);
				// Only deletion calls notifyValueChangedByUser here; putValue does not.
				notifyValueChangedByUser();
				break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only Enter is consumed; any other key returns false and gets the default handling.
		boolean returnValue = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				putValue();
				break;
			default:
				returnValue = false;
		}

		return returnValue;
	}

	/**
	 * Recebe um valor do sistema externo, valida e a partir dos eventos de um
	 * EditText ou simulado, adiciona na lista de UMovReader
	 */
	public void putValueFromExternalSource(String value) {
		// An empty value or one longer than getTextBoxMaxLenght just clears the field with no
		// toast; with a limit of 10, a 12-character value is dropped.
		if (!TextUtils.isEmpty(value) && value.length() <= getTextBoxMaxLenght()) {
			editText.setText(value);
			putValue();
		} else {
			clearAndSetFocusOnEditText();
		}

	}

	@Override
	public void setAnswer(String answer) throws FieldManipulationException {
		// Null or empty leaves the list as is, and nothing is redrawn or notified.
		if (answer != null && !TextUtils.isEmpty(answer)) {
			doJsonDeserializationAndPutAnswersOnMemory(answer);
		}

	}
}
