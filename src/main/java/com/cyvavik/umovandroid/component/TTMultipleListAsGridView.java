/*
 * Shows the field's buffered data as a read-only table: a header row of field names, one row per
 * externalValues entry and an optional footer with the option count. It reuses the parent's option
 * loading but turns off checkbox behavior: no rows are built, refreshContent does nothing and the
 * selection is always empty. Cell text matching the date pattern of DateFormatter is rewritten in
 * the device locale.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TTMultipleListAsGridView extends TTMultipleList {

	private CustomTheme customTheme;
	private DateFormatter dateFormatter = new DateFormatter();

	public TTMultipleListAsGridView(Field field, Context context, TaskExecutionManager taskExecutionManager) {
		super(field, context, R.layout.ttmultiplelistasgrid, taskExecutionManager);
		// Theme read once here and used to style every header cell.
		customTheme = new CustomThemeService(context).getCustomTheme();
	}

	private void addFieldsNames(Activity activity, TableLayout tableLayout) {
		TableRow newRow = new TableRow(activity);
		List<String> valuesDataset = getDataSource().getBufferedData().getFieldsNamesToShow();

		for (String columnValue : valuesDataset) {
			View labelView = createTitleLabel(activity, columnValue, true);
			newRow.addView(labelView);
		}

		tableLayout.addView(newRow);
	}

	private void addValues(Activity activity, TableLayout tableLayout) {
		// Each inner list of external values becomes one table row, one cell per value.
		for (List<String> columnValues : externalValues) {
			TableRow newRow = new TableRow(activity);
			for (String columnValue : columnValues) {
				View labelView = createTitleLabel(activity, columnValue, false);
				newRow.addView(labelView);
			}

			tableLayout.addView(newRow);
		}
	}

	/**
	 * Header cells get a rectangle in the theme's primary color with a 1-pixel black border, bold
	 * text and a text color taken from the theme, replacing the black set in createTitleLabel.
	 */
	private void configureTitle(TextView labelView) {
		GradientDrawable bgShape = new GradientDrawable();
		bgShape.setShape(GradientDrawable.RECTANGLE);
		bgShape.setColor(customTheme.getComponentsPrimaryColor());
		bgShape.setStroke(1, ContextCompat.getColor(context, R.color.black_1));
		labelView.setBackground(bgShape);

		labelView.setTypeface(null, Typeface.BOLD);

		int colorByButtonGroup = customTheme.getColorByButtonGroup(context);
		labelView.setTextColor(colorByButtonGroup);
	}

	private void createCountElementsLabel(Activity activity, TableLayout tableLayout) {
		TableRow newRow = new TableRow(activity);

		String titleCountLabel = activity.getResources().getString(R.string.countElementsToFieldGrid);

		View labelTitle = createTitleLabel(activity, titleCountLabel, true);
		newRow.addView(labelTitle);

		// Counts orderedDescriptions, which includes the "none of previous" option when it is
		// configured.
		String countValue = String.valueOf(orderedDescriptions.size());
		View labelCountvalue = createTitleLabel(activity, countValue, true);
		newRow.addView(labelCountvalue);

		tableLayout.addView(newRow);
	}

	private View createTitleLabel(Activity activity, String columnName, boolean isTitle) {
		TextView labelView = new TextView(activity);
		labelView.setText(getElementValueFormatted(columnName));
		labelView.setPadding(25, 25, 25, 25);
		// Default black text; title cells replace it in configureTitle.
		labelView.setTextColor(activity.getResources().getColor(R.color.black_1));

		if (isTitle) {
			configureTitle(labelView);
		} else {
			labelView.setBackgroundResource(R.drawable.ttmultiplelistasgrid_data);
		}

		return labelView;
	}

	private String getElementValueFormatted(String element) {
		String result = element;
		// Values that don't match the date pattern are returned unchanged.
		if (dateFormatter.matchesWithDatePattern(element)) {
			Date dateFromDateDataBase = dateFormatter.convertStringDBFormatToDate(element);
			String dateStringFormatted = dateFormatter.convertDateToStringLocalizedFormat(dateFromDateDataBase, Locale.getDefault());
			result = dateStringFormatted;
		}
		return result;
	}

	@Override
	public View createView(Activity activity, boolean setFocus) {
		// Calls the one-argument createView, so the parent's two-argument version that builds
		// checkboxes is not invoked.
		View currentView = super.createView(activity);
		if (isComponentViewCreated()) {
			TableLayout tableLayout = currentView.findViewById(R.id.ttMultipleListGridTableView);
			addFieldsNames(activity, tableLayout);
			addValues(activity, tableLayout);
			// The count footer is added unless the feature toggle turns it off.
			if(!new FeatureToggleService(activity).getFeatureToggle().isDisableCounterFooterOnGridSectionField()){
				createCountElementsLabel(activity, tableLayout);
			}
		}
		return currentView;
	}

	@Override
	protected void addCheckBoxesToContainerView(Activity activity, boolean setFocus) {
		//Código não utilizado
	}

	@Override
	public void refreshContent() {
	}

	@Override
	protected boolean[] getSelectedFlagsFromCheckBoxes() {
		// A fresh all-false array each call, so getAnswerListValue is always empty and the
		// formatted text marks every option unchecked.
		return new boolean[this.getListSize()];
	}

	@Override
	protected void setSelectedFlagsToCheckBoxes() {
	}
}
