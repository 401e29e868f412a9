/*
 * Displays an activity's visible sections as list rows whose colour, icons and bold text reflect
 * each section's completion state and whether it holds the execution's incomplete item. Rows are
 * filtered once at construction, then the base adapter calls the configure and set hooks for each
 * row. configureEnabled also writes a freshly computed finisher flag back onto the section before
 * it decides the row's look. Selecting a row runs an execute action, while the action hook runs a
 * cancel action for the section.
 */
package com.cyvavik.umovandroid.adapter;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionCancelSection;
import com.cyvavik.umovandroid.action.ActionExecuteSection;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.HeaderService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class SectionListAdapterNew extends GenericListAdapterNew<Section> {

	private ExecutionState executionState;
	private SectionService sectionService;

	public SectionListAdapterNew(TTActionBarActivity activity, List<Section> sectionList, ExecutionState executionState) {
		super(activity, null);		
		// Only sections that SectionService reports as visible become rows; the null list given to
		// super is replaced here.
		setList(new SectionService(activity).getVisibleSections(sectionList));
		this.executionState = executionState;
		sectionService = new SectionService(activity); 
	}

	/**
	 * True when the execution state names this section's id as the one holding an incomplete item;
	 * this drives the alert icon, the bold text, the clear icon and the enabled look.
	 */
	private boolean isSectionHasIncompleteItem(Section section) {
		return executionState.getIncompleteItemSectionId() == section.getId();
	}

	@SuppressLint("InflateParams")
	@Override	
	protected View getListHeader() {
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.header, null);
		TextView description =  (TextView)header.findViewById(R.id.generic_list_adapter_new_list_header_description);
		ImageView image = (ImageView)header.findViewById(R.id.generic_list_adapter_new_list_header_icon);

		HeaderService headerService = new HeaderService(getActivity(), description, image);
		// HeaderService fills the description and icon views itself, so the inflated header is
		// returned as it is.
		headerService.loadHeaderData(0);

		return header;
	}

	@Override
	protected void configureEnabled(Section section, ImageView imageViewIcon, TextView description) {
		// The finisher flag is recomputed against the current row list on every bind and stored on
		// the section, so the condition below reads an up-to-date value.
		section.setActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted(sectionService.isActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted(section, getList()));
		// Full-strength look when the section is complete, holds the incomplete item, or has no
		// predecessor, and is not flagged as a finisher without the other mandatory sections.
		// Example: an incomplete section with a predecessor takes the dimmed branch, and so does a
		// complete section whose flag is true.
		if ((section.isComplete() || isSectionHasIncompleteItem(section) || !sectionService.hasPredecessorSection(section, TaskExecutionManager.getInstance())) && !section.isActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted()) {
			description.setTextColor(UMovUtils.adjustAlpha(activity.getResources().getColor(R.color.gray_4), 1.0f));
			imageViewIcon.setAlpha(255);
		} else {
			// Dimmed look: the text colour at half alpha and the icon at alpha 126 out of 255.
			description.setTextColor(UMovUtils.adjustAlpha(activity.getResources().getColor(R.color.gray_4), 0.5f));
			imageViewIcon.setAlpha(126);
		}

	}

	@Override
	protected void onAction(Section section, int position) {
		new ActionCancelSection(getActivity(),section).execute();
	}

	@Override
	protected void onSelectedFlow(Section section, int position) {
		new ActionExecuteSection(getActivity(), section).execute();
	}

	@Override
	protected void setActionIcon(ImageView actionIcon, Section section) {
		// The clear icon appears only on complete sections or on the one holding the incomplete
		// item; every other row hides it with GONE.
		int visibility = section.isComplete() || isSectionHasIncompleteItem(section) ? View.VISIBLE : View.GONE;
		actionIcon.setVisibility(visibility);
		actionIcon.setImageBitmap(BitmapStaticIcons.clearBlackIcon);
	}

	@Override
	protected void setDescription(TextView descriptionTextView, Section section) {
		descriptionTextView.setText(section.getDescription());
		// Only the section holding the incomplete item gets a bold typeface.
		if (isSectionHasIncompleteItem(section)) {
			descriptionTextView.setTypeface(descriptionTextView.getTypeface(), Typeface.BOLD);
		}
	}

	@Override
	protected void setIcon(ImageView imageViewIcon, ImageView statusIcon, Section section, int position) {
		setOnLongClickListenerOnImageViewForShowImage(imageViewIcon, section.getUrlIconDownload(), section, position);
		statusIcon.setVisibility(View.VISIBLE);
		// The alert takes precedence: a complete section that also holds the incomplete item shows
		// the alert, not the completed mark, and a section with neither state hides the status
		// icon.
		if (isSectionHasIncompleteItem(section)) {
			statusIcon.setImageBitmap(BitmapStaticIcons.alertIcon);
		} else if (section.isComplete()) {
			statusIcon.setImageBitmap(BitmapStaticIcons.completedIcon);
		} else {
			statusIcon.setVisibility(View.GONE);
		}
		// Loads the section icon from its URL, with the default section image URL from system
		// parameters as the fallback, sized square to the base adapter's image dimension.
		getMultimediaLinksService().setImageByUrlOrDefaultImage(getSystemParamaeters().getUrlSectionImageDefault(), section.getUrlIconDownload(), imageViewIcon, false, 0, getImageViewDimension(), getImageViewDimension());	
	}
}
