/*
 * Builds and shows the item filter dialog for the current section, or goes straight to the
 * collected-items view mode when there is nothing to filter. doAction checks whether any of three
 * filter options applies, and only then posts the dialog construction to the UI thread. The
 * runnable inflates one layout, then sets up the title, three view-mode buttons, the tag list and
 * the apply-filters button. Every button hands its click to a prepared child action, and showTags
 * passes the created dialog to each child action. The tag selection lives in the adapter, which
 * the apply-filters click reads when it fires.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.adapter.materialdesign.ItemsTagsAdapterMD;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.AdditionalItemInfoService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;

@SuppressWarnings("deprecation")
public class ActionShowFilterItemsOptions extends LinkedAction {

	/**
	 * Taken from TaskExecutionManager at construction time, so later section changes are not seen
	 * by this instance.
	 */
	private Section section;
	private boolean thereAreHistoricals;
	private ItemsFragmentMD itemsFragment;
	private ActionManageCollectedItemsViewMode actionShowCollectedItems;
	private ActionManageCollectedItemsViewMode actionShowNotCollectedItems;
	private ActionShowOnlyItemsWithAdditionalInfo actionShowOnlyItemsWithAdditionalInfo;
	private ActionApplyItemsTagsFilter actionApplyItemsTagsFilter;
	private boolean hasAdditionalItemInfo;
	private ItemsTagsAdapterMD itemsTagsAdapter;
	/**
	 * Field initializers run after super(activity) returns, so getActivity() is already usable
	 * here.
	 */
	private CustomTheme customTheme = (new CustomThemeService(getActivity())).getCustomTheme();
	private AdditionalItemInfoService additionalItemInfoService;
	
	/**
	 * The two view-mode actions differ only in the mode number passed (1 or 2).
	 * hasAdditionalItemInfo controls only the featured-items button, while doAction runs its own
	 * database check through mustShowAdditionalItemInfo.
	 */
	public ActionShowFilterItemsOptions(Activity activity, boolean thereAreHistoricals, ItemsFragmentMD itemsFragment, 
			boolean hasAdditionalItemInfo) {
		super(activity);
		this.actionShowCollectedItems = new ActionManageCollectedItemsViewMode(getActivity(), itemsFragment, 1);
		this.actionShowNotCollectedItems = new ActionManageCollectedItemsViewMode(getActivity(), itemsFragment, 2);
		this.actionShowOnlyItemsWithAdditionalInfo = new ActionShowOnlyItemsWithAdditionalInfo(getActivity(), itemsFragment);
		this.additionalItemInfoService = new AdditionalItemInfoService(getActivity());
		this.thereAreHistoricals = thereAreHistoricals;
		this.itemsFragment = itemsFragment;
		this.hasAdditionalItemInfo = hasAdditionalItemInfo;
		this.section = TaskExecutionManager.getInstance().getCurrentSection();
	}

	/**
	 * True when TaskExecutionManager holds at least one registered items tag. An empty list hides
	 * the apply-filters button and removes one reason to open the dialog.
	 */
	private boolean hasItemsTags() {
		return TaskExecutionManager.getInstance().getItemsTags().size() > 0;
	}
	
	/**
	 * Both the current activity task and the current section must be non-consultation for this to
	 * return true. If either is a consultation, the collected and not-collected buttons are
	 * hidden.
	 */
	private boolean isNotConsultationActivityTaskAndSection() {
    	boolean isNotConsultationActivityTask = TaskExecutionManager.getInstance().getCurrentActivityTask().isConsultation() ? false : true;
		
		boolean isNotConsultationLayoutDefinition = section.isConsultationSection() ? false : true;
		// Se a atividade e a seccao nao forem consultas
		if (isNotConsultationActivityTask && isNotConsultationLayoutDefinition)
			return true;
		else
			return false;
	}
	
	/**
	 * A collected-items mode of 2 hides this option whatever the task type. Unlike the collected
	 * option, it does not depend on historicals.
	 */
	private boolean mustShowNotCollectedItemsOption() {
		int collectedItemsMode = this.section.getCollectedItemsMode();
		if (collectedItemsMode == 2)
			return false;
		else
			return isNotConsultationActivityTaskAndSection();		
	}
	
	/**
	 * Needs the same mode and consultation checks as the not-collected option, plus the
	 * thereAreHistoricals flag from the constructor.
	 */
	private boolean mustShowCollectedItemsOption() {
		int collectedItemsMode = this.section.getCollectedItemsMode();
		if (collectedItemsMode == 2)
			return false;
		else
			return thereAreHistoricals && isNotConsultationActivityTaskAndSection();
	}

	/**
	 * Queries the service by the current task's location id and this section's id on each call. It
	 * is not cached.
	 */
	private boolean mustShowAdditionalItemInfo() {
		long locationId = TaskExecutionManager.getInstance().getCurrentTask().getLocationId();
		long sectionId = section.getId();
		return additionalItemInfoService.hasAdditionalItemInfoByLocationAndSection(locationId, sectionId);
	}

	/**
	 * Opens the dialog if the collected option, any tag or additional item info applies. The
	 * not-collected option alone does not open it. Otherwise the collected-items action is chained
	 * as the next action with no dialog.
	 */
	@Override
	public void doAction() {		
		if (mustShowCollectedItemsOption() || hasItemsTags() || mustShowAdditionalItemInfo())
			openFilterList();
		else
			getResult().setNextAction(actionShowCollectedItems);
	}
	
	/**
	 * The step order matters. manageButtonApplyFilters creates actionApplyItemsTagsFilter, which
	 * showTags then uses. manageAdapterItemsTags creates the adapter that the apply click reads.
	 */
	private Runnable runOpenFilterList() {
		return new Runnable() {
			@Override
			public void run() {
				
				// Layout inflate
				LayoutInflater layoutInflater = getActivity().getLayoutInflater();
				View view = layoutInflater.inflate(R.layout.layout_list_tags, null);

				// Titulo
				setTitle(view);

				manageButtonCollectedItems(view);

				manageButtonNotCollectedItems(view);

				manageButtonFeaturedItems(view);

				// Tags
				manageAdapterItemsTags(view);

				// ApplyFilters
				manageButtonApplyFilters(view);

				// Show
				showTags(view);
			}
		};
	}

	/**
	 * Posts the runnable to the UI thread, so view inflation and dialog creation happen there
	 * whichever thread calls doAction.
	 */
	private void openFilterList() {		
		getActivity().runOnUiThread(this.runOpenFilterList());
	}
	
	/**
	 * The label comes from LanguageService under a key. The other two view-mode buttons use
	 * Android string resources instead.
	 */
	private void manageButtonCollectedItems(View view) {
		Button button = (Button) view.findViewById(R.id.collectedItems);
		if (this.mustShowCollectedItemsOption()) {
			button.setVisibility(View.VISIBLE);
			button.setText(LanguageService.getValue(getActivity(), "general.collectedItems"));
			setPaintedDrawable(button);
			button.setOnClickListener(this.actionShowCollectedItems);
		} else
			button.setVisibility(View.GONE);
	}

	private void manageButtonNotCollectedItems(View view) {
		Button button = (Button) view.findViewById(R.id.notCollectedItems);
		if (this.mustShowNotCollectedItemsOption()) {
			button.setVisibility(View.VISIBLE);
			button.setText(getActivity().getString(R.string.notCollectedItems));
			setPaintedDrawable(button);
			button.setOnClickListener(this.actionShowNotCollectedItems);
		} else
			button.setVisibility(View.GONE);
	}

	private void manageButtonFeaturedItems(View view) {
		Button button = (Button) view.findViewById(R.id.featuredItems);
		if (this.hasAdditionalItemInfo) {
			button.setVisibility(View.VISIBLE);
			button.setText(getActivity().getString(R.string.featuredItems));
			setPaintedDrawable(button);
			button.setOnClickListener(this.actionShowOnlyItemsWithAdditionalInfo);
		} else
			button.setVisibility(View.GONE);
	}
	
	// Visivel se existir tags registrada
	public void manageButtonApplyFilters(View view) {
		actionApplyItemsTagsFilter = new ActionApplyItemsTagsFilter(getActivity(), itemsFragment);
		Button button = (Button) view.findViewById(R.id.applyFilters);
		if (this.hasItemsTags()) {
			button.setVisibility(View.VISIBLE);
			button.setText(LanguageService.getValue(getActivity(), "general.applyFilters"));
			setPaintedDrawable(button);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the adapter's selection at click time, not when the dialog is built,
					// so toggles made in the dialog are included.
					actionApplyItemsTagsFilter.setSelectedItemsTags(itemsTagsAdapter.getSelectedItemTags());
					actionApplyItemsTagsFilter.execute();
				}
			});

		} else
			button.setVisibility(View.GONE);
	}
	
	

	/**
	 * Each button fetches its own drawable. SRC_ATOP keeps the shape's alpha and replaces its
	 * colour with the theme's primary colour.
	 */
	private void setPaintedDrawable(Button button) {
		Drawable drawableCollectedItems = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.button_with_round_corners, null);
		drawableCollectedItems.setColorFilter(customTheme.getComponentsPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
		button.setBackgroundDrawable(drawableCollectedItems);
	}
	private void manageAdapterItemsTags(View view) {
		
		// The adapter gets both the full tag list and the currently selected tags, so earlier
		// selections appear pre-checked.
		RecyclerView recyclerView = view.findViewById(R.id.tags);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		itemsTagsAdapter = new ItemsTagsAdapterMD(getActivity(), TaskExecutionManager.getInstance().getItemsTags(), TaskExecutionManager.getInstance().getSelectedItemsTags(), customTheme);
		recyclerView.setAdapter(itemsTagsAdapter);
	}
	
	private void setTitle(View layoutList) {
		TextView title = layoutList.findViewById(com.facebook.R.id.title);
		title.setText(LanguageService.getValue(getActivity(), "general.dofilter"));
		title.setTextColor(customTheme.getComponentsPrimaryColor());
	}
	
	/**
	 * Every child action gets this dialog before it is shown, so any of them can act on it when
	 * its button is clicked. Touching outside cancels the dialog without applying anything.
	 */
	private void showTags(View layoutList) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
		builder.setView(layoutList);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		actionShowCollectedItems.setItemsTagsDialog(dialog);
		actionShowNotCollectedItems.setItemsTagsDialog(dialog);
		actionApplyItemsTagsFilter.setItemsFilterDialog(dialog);
		actionShowOnlyItemsWithAdditionalInfo.setItemsFilterDialog(dialog);
		dialog.show();
	}
	
	@Override
	public void saveStateForRestore() {}

	@Override
	public void undoAction() {}
}
