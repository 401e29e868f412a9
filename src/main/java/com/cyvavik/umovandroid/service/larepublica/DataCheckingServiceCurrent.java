/*
 * Builds the card-based views of a data-review screen and chooses where the answers shown on it
 * are read from. Section headers, item cards and field cells are inflated or created in code and
 * appended to the shared list returned by DataCheckingService.getViews(). Field cells are written
 * into whichever card itemCardView last pointed at, so a card-building method must run before its
 * fields are added. Each expandable item card registers an ExpandableViewRelationship keyed by
 * section id; section-level expand buttons drive these, and collectedDataAdded uses them to hide
 * buttons of sections without such cards. The useCompletedData flag switches every lookup between
 * ready-to-be-sent records and current records.
 */
package com.cyvavik.umovandroid.service.larepublica;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.component.TTAudioRecorder;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.larepublica.CheckDataButton;
import com.cyvavik.umovandroid.model.larepublica.ExpandableViewRelationship;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.DataCheckingService;
import com.cyvavik.umovandroid.service.FieldHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DataCheckingServiceCurrent extends DataCheckingService {

	private CustomThemeService customThemeService;
	private FieldHistoricalService fieldHistoricalService;
	private FieldHistoricalReadyToBeSentService readyToBeSentService;
	/**
	 * Number of fields placed in the current card so far; an even value opens a new two-column
	 * row. It is reset to zero whenever a new card is inflated for items.
	 */
	private int fieldColumnCounter;
	/**
	 * Static and public, so these lists are shared across instances and reassigned by every
	 * constructor call. addAudioComponentLR fills them in step, so index i of each refers to the
	 * same audio field.
	 */
	public static List<TTAudioRecorder> audioRecorders;
	public static List<LinearLayout> audioLayouts;
	/**
	 * Row that receives the next field cell; it is replaced each time fieldColumnCounter is even.
	 */
	LinearLayout currentRowLayout;
	/**
	 * One entry per expandable item card, keyed by section id. Read by the section buttons and by
	 * hideExpandableButtonsUnused.
	 */
	private List<ExpandableViewRelationship> expandableRelationships;
	private List<CheckDataButton> sectionExpandButtons;
	/**
	 * Static like the audio lists: every constructor call replaces these lists, and
	 * configureDeleteAndEditButtons appends one edit and one delete button per card.
	 */
	public static List<CheckDataButton> editButtons;
	public static List<CheckDataButton> deleteButtons;
	/**
	 * Card currently being filled. addFieldInformationsSection and getItemIcon look up their views
	 * inside it, so one of the card-building methods must set it first.
	 */
	private CardView itemCardView;
	/**
	 * False unless the two-argument constructor sets it. True reads completed records from
	 * readyToBeSentService; false reads current ones through FieldHistoricalService.
	 */
	private boolean useCompletedData;

	/**
	 * Creates its own services and empty lists. The static lists are reset here too, dropping
	 * whatever earlier instances registered.
	 */
	public DataCheckingServiceCurrent(Context context){
		super(context);
		customThemeService = new ServiceProvider(context).getService(CustomThemeService.class);
		fieldHistoricalService = new FieldHistoricalService(context);
		readyToBeSentService = new FieldHistoricalReadyToBeSentService(context);
		fieldColumnCounter = 0;
		audioRecorders = new ArrayList<>();
		audioLayouts = new ArrayList<>();
		expandableRelationships = new ArrayList<>();
		sectionExpandButtons = new ArrayList<>();
		editButtons = new ArrayList<>();
		deleteButtons = new ArrayList<>();
	}

	/**
	 * Stores the recorder and its layout at the same index in the two static lists.
	 */
	@Override
	protected void addAudioComponentLR(TTAudioRecorder ttAudioRecorder,LinearLayout audioLayout) {
		audioRecorders.add(ttAudioRecorder);
		audioLayouts.add(audioLayout);
	}

	/**
	 * Inflates a card for an item without answers: the header row is shown and the details
	 * container is hidden. No expand button, click listener or relationship is set up here. The
	 * card also becomes itemCardView, so later fields go into it, and its icon falls back to
	 * R.drawable.icon_item when completedItemIcon is null.
	 */
	@Override
	protected void addFieldInformationUnfilledItem(String unfilledItemDescription, BitmapDrawable completedItemIcon) {
		@SuppressLint("InflateParams")
		View newView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_check_data_lr_detail, null);
		this.itemCardView = (CardView) newView.findViewById(R.id.activity_check_data_lr_cardView);
		LinearLayout horizontalLinearLayout = (LinearLayout) newView.findViewById(R.id.activity_check_data_lr_linearHorizontal);
		horizontalLinearLayout.setVisibility(View.VISIBLE);
		LinearLayout toHide = (LinearLayout) newView.findViewById(R.id.activity_check_data_lr_containerToHide);
		toHide.setVisibility(View.GONE);
		TextView itemTitleTextView = (TextView) itemCardView.findViewById(R.id.checkDataItemTitleTextView);
		itemTitleTextView.setTextSize(UMovUtils.getRealDimensionSize(getContext(),R.dimen.font_size));
		itemTitleTextView.setText(unfilledItemDescription);
		ImageView itemIcon = getItemIcon(completedItemIcon);
		DataCheckingService.getViews().add(newView);
	}

	/**
	 * Adds one field cell to the current card, two cells per row. The description label is hidden
	 * when the field type is "E" in any case, and styled otherwise. Media answers are handed to
	 * addMediaComponent; any other answer becomes a formatted text view with a thin divider under
	 * it.
	 */
	@SuppressLint({"ResourceAsColor", "NewApi"})
	@Override
	protected void addFieldInformationsSection(Field field,
									  FieldHistorical completedFieldHistorical, TaskExecutionManager taskExecutionManager)
	{

		TextView descriptionTextView = getTextView(0, field.getDescription());

		if(completedFieldHistorical.getFieldType().equalsIgnoreCase("E")){
			descriptionTextView.setVisibility(View.GONE);
		} else {
			descriptionTextView.setTextColor(Color.parseColor("#777777"));
			descriptionTextView.setPadding(25, 15, descriptionTextView.getPaddingRight(), descriptionTextView.getPaddingBottom());
			descriptionTextView.setTextSize(13);
		}


		LinearLayout itemContainerLayout = (LinearLayout) itemCardView.findViewById(R.id.activity_check_data_lr_verticalFieldsItems);

		// Two fields per row: a new horizontal row starts on every even field
		if(fieldColumnCounter++ %2 == 0){
			// Post-increment tests the old count: fields 0, 1 and 2 see 0, 1 and 2, so fields 0
			// and 2 open rows and field 1 joins the first row. The first field after a reset
			// always lands here, which ensures currentRowLayout is set before it is used below.
			currentRowLayout = new LinearLayout(getContext());
			currentRowLayout.setOrientation(LinearLayout.HORIZONTAL);
			ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			currentRowLayout.setLayoutParams(params);
			itemContainerLayout.addView(currentRowLayout);
		}

		LinearLayout newFieldLayout = new LinearLayout(this.getContext());
		newFieldLayout.setOrientation(LinearLayout.VERTICAL);
		// Each cell gets weight 1 with match-parent width, so the cells in a row are weighted
		// equally.
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		newFieldLayout.setLayoutParams(params);

		currentRowLayout.addView(newFieldLayout);

		newFieldLayout.addView(descriptionTextView);

		if(completedFieldHistorical.isMediaAnswer()){
			addMediaComponent(field, completedFieldHistorical, taskExecutionManager, newFieldLayout);
		} else {
			TextView completedAnswerTextView = getTextView(0, this.getFormattedAnswerSectionWithoutItems(field, completedFieldHistorical));
			completedAnswerTextView.setPadding(5,0,5,0);
			completedAnswerTextView.setGravity(Gravity.TOP);
			completedAnswerTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			completedAnswerTextView.setTextColor(Color.parseColor("#777777"));
			completedAnswerTextView.setTextSize(16);

			newFieldLayout.setGravity(Gravity.BOTTOM);

			// Divider two pixels high, drawn under the answer text. It is wrapped in lineLayout
			// for padding and a bottom margin.
			View lineView = new View(getContext());
			lineView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
			lineView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_3));

			LinearLayout fieldLayout = new LinearLayout(getContext());
			fieldLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			fieldLayout.setOrientation(LinearLayout.VERTICAL);
			fieldLayout.setGravity(Gravity.TOP);
			fieldLayout.setPadding(25, 5, 25, 5);

			LinearLayout lineLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lineLayoutParams.setMargins(0,0,0,5);
			lineLayout.setLayoutParams(lineLayoutParams);
			lineLayout.setPadding(0, 10, 0, 5);
			lineLayout.setOrientation(LinearLayout.VERTICAL);
			lineLayout.setGravity(Gravity.TOP);
			lineLayout.addView(lineView);


			fieldLayout.addView(completedAnswerTextView);
			fieldLayout.addView(lineLayout);

			newFieldLayout.addView(fieldLayout);
		}
	}

	/**
	 * Builds a section header only when fields are not arranged vertically; otherwise this adds
	 * nothing. The header title and line take the theme's primary components color.
	 */
	@Override
	protected void addSectionInformations(Section section,
										  boolean arrangeFieldsOrientationVertical) {

		if (!arrangeFieldsOrientationVertical) {
			@SuppressLint("InflateParams")
			View newView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_check_data_lr_section, null);
			View sectionLineView = newView.findViewById(R.id.activity_check_data_lr_section_line);
			TextView sectionTitleTextView = (TextView) newView.findViewById(R.id.activity_check_data_lr_section_title);
			sectionTitleTextView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Medium.ttf"));
			sectionTitleTextView.setTextSize(20);
			sectionTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
			sectionTitleTextView.setTextColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());
			sectionLineView.setBackgroundColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());
			sectionTitleTextView.setPadding(25, 0, 0, 10);

			sectionTitleTextView.setText(section.getDescription());

			DataCheckingService.getViews().add(newView);

			final CheckDataButton sectionButton = (CheckDataButton)newView.findViewById(R.id.activity_check_data_lr_section_button);

			// The expand-all button is wired only when isFilledItems() is true; otherwise it is
			// hidden. When wired, it starts labeled expand-all and is kept for
			// hideExpandableButtonsUnused.
			if(isFilledItems()) {

				sectionExpandButtons.add(sectionButton);
				sectionButton.setSection(section);
				sectionButton.setText(getContext().getResources().getString(R.string.checkDataExpandAll));
				sectionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The current label holds the state. If it reads hide-all, the cards are
						// open, so the click hides them and the label becomes expand-all; any
						// other label expands them. Every registered relationship receives this
						// section's id.
						if (sectionButton.getText().equals(getContext().getResources().getString(R.string.checkDataHideAll))) {
							sectionButton.setText(getContext().getResources().getString(R.string.checkDataExpandAll));
							for(ExpandableViewRelationship relationship : expandableRelationships) {
								relationship.hideView(section.getId());
							}
						} else {
							sectionButton.setText(getContext().getResources().getString(R.string.checkDataHideAll));
							for(ExpandableViewRelationship relationship : expandableRelationships) {
								relationship.expandView(section.getId());
							}
						}
					}
				});
			} else {
				sectionButton.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Adds a text view listing the unfilled items, built with id 1 through the styled getTextView.
	 */
	@Override
	protected void addUnfilledItemsInformation(String unfilledItemsString) {
		TextView showUnfilledItemsTextView = getTextView(1, unfilledItemsString);
		DataCheckingService.getViews().add(showUnfilledItemsTextView);
	}

	/**
	 * Hides section buttons that have no expandable item cards. It sees only relationships
	 * registered before this call.
	 */
	@Override
	protected void collectedDataAdded() {
		this.hideExpandableButtonsUnused();
	}

	/**
	 * Builds an item list without an item query; it is used when completed data is shown. For the
	 * system default item id, it returns a fixed-size one-element list whose item has only its id
	 * set. Otherwise it returns one Item per field historical record of that section and item,
	 * copying id and description, so no records give an empty list.
	 */
	protected List<Item> createItemListFake(Long itemId, long sectionId){
		if(itemId.longValue() == new SystemParametersService(getContext()).getSystemParameters().getDefaultItemId()){
			Item item = new Item();
			item.setId(itemId);
			return Arrays.asList(item);
		}else{
			List<Item> items = new ArrayList<>();
			List<FieldHistorical> fieldHistoricals = fieldHistoricalService.retrieveFieldHistoricalsBySectionIdAndItemId(sectionId, itemId).getQueryResult();

			for(FieldHistorical fieldHistorical : fieldHistoricals){
				Item item = new Item();
				item.setId(fieldHistorical.getItemId());
				item.setDescription(fieldHistorical.getItemDescription());
				items.add(item);
			}

			return items;
		}
	}

	/**
	 * Inflates one expandable card per item; an empty list adds nothing. Each card resets the
	 * column count and becomes itemCardView. It gets an expand button, a hidden details area
	 * toggled by tapping the header row, and edit and delete buttons. It also gets its fields,
	 * unless the mobile parameters arrange fields horizontally.
	 */
	@Override
	protected void createLayoutSectionWithItems(Section section,List<Item> items, List<Field> completedFields, TaskExecutionManager taskExecutionManager) {
		FieldHistoricalService fieldHistoricalService
				= new FieldHistoricalService(getContext());
		MultimediaLinksService multimediaLinksService = new MultimediaLinksService(this.getContext());

		for (final Item item : items) {


			@SuppressLint("InflateParams")
			View newView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_check_data_lr_detail, null);

			this.itemCardView = (CardView) newView.findViewById(R.id.activity_check_data_lr_cardView);
			// Reset so the first field of this card opens a new row instead of joining the last
			// row of the previous card.
			this.fieldColumnCounter = 0;

			TextView itemTitleTextView = (TextView) itemCardView.findViewById(R.id.checkDataItemTitleTextView);
			itemTitleTextView.setTextSize(UMovUtils.getRealDimensionSize(getContext(),R.dimen.font_size));
			itemTitleTextView.setText(item.getDescription());
			ImageView expandItemButton = this.getButtonShowHide();

			RelativeLayout expandButtonContainerLayout = this.getButtonExpandHideContainer(expandItemButton);

			LinearLayout toHide = (LinearLayout) itemCardView.findViewById(R.id.activity_check_data_lr_containerToHide);
			toHide.setVisibility(View.GONE);

			LinearLayout horizontalLinearLayout = (LinearLayout) newView.findViewById(R.id.activity_check_data_lr_linearHorizontal);
			horizontalLinearLayout.setVisibility(View.VISIBLE);

			ImageView completedItemIcon = this.getCompletedItemIcon(getImageItem(multimediaLinksService, item.getUrlIconDownload()));

			// Registered under the section id, so the section's expand-all button and
			// hideExpandableButtonsUnused can find this card.
			final ExpandableViewRelationship expandable = new ExpandableViewRelationship(section.getId(), toHide, expandItemButton);
			this.expandableRelationships.add(expandable);

			horizontalLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					expandable.expandOrHide();
				}
			});


			// Appended before the fields are built, so cards keep the item order of the list.
			DataCheckingService.getViews().add(newView);

			LinearLayout buttonsContainer = (LinearLayout)toHide.findViewById(R.id.activity_check_data_lr_buttonsContainer);

			this.configureDeleteAndEditButtons(buttonsContainer, item, section, itemCardView.findViewById(R.id.activity_check_data_lr_line));


			if (!this.getMobileParametersService().isArrangeFieldsOrientationHorizontal()) {

				// Runs while itemCardView still refers to this card, so fields added through
				// addFieldInformationsSection land in it.
				this.createFieldLayout(section, item, completedFields, taskExecutionManager);

			}
		}

	}

	/**
	 * Wraps the expand icon in a wrap-content RelativeLayout with a 35 px right margin and adds it
	 * to the card's button container. The container is returned, not the wrapper.
	 */
	private RelativeLayout getButtonExpandHideContainer(ImageView expandItemButton) {
		RelativeLayout expandButtonContainerLayout = new RelativeLayout(getContext());
		ViewGroup.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		((RelativeLayout.LayoutParams) buttonParams).setMargins(0, 0, 35, 0);
		expandButtonContainerLayout.setLayoutParams(buttonParams);
		expandButtonContainerLayout.addView(expandItemButton);
		RelativeLayout itemButtonContainerRelativeLayout = (RelativeLayout) itemCardView.findViewById(R.id.checkDataItemButtonContainerRelativeLayout);
		itemButtonContainerRelativeLayout.addView(expandButtonContainerLayout);
		return itemButtonContainerRelativeLayout;
	}

	/**
	 * Expand icon drawn over the theme's primary components color.
	 */
	private ImageView getButtonShowHide() {
		ImageView expandItemButton = new ImageView(getContext());
		expandItemButton.setImageResource(R.drawable.icon_item_expand);
		expandItemButton.setBackgroundColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());
		return expandItemButton;
	}

	/**
	 * Shows the buttons row, configures both buttons with the item, the section and the card's
	 * line view, and records them in the static lists.
	 */
	private void configureDeleteAndEditButtons(LinearLayout buttonsContainer, Item item, Section section, View line) {
		buttonsContainer.setVisibility(View.VISIBLE);
		CheckDataButton deleteButton = (CheckDataButton) buttonsContainer.findViewById(R.id.activity_check_data_lr_buttonDeleteItem);
		CheckDataButton editButton = (CheckDataButton) buttonsContainer.findViewById(R.id.activity_check_data_lr_buttonEditItem);
		editButton.configureButton(item, section, R.drawable.icon_edit, getContext().getResources().getString(R.string.edit), line);
		deleteButton.configureButton(item, section, R.drawable.icon_lixeira_stencil, LanguageService.getValue(getContext(),"general.delete"), line);
		deleteButtons.add(deleteButton);
		editButtons.add(editButton);
	}

	/**
	 * Builds a single card for a section without items. items.get(0) supplies the item for the
	 * buttons and the fields, so items must not be empty or an IndexOutOfBoundsException is
	 * thrown. No header, expand button or relationship is created, and the details container keeps
	 * its inflated visibility.
	 */
	@Override
	protected void createLayoutSectionWithoutItems(Section section,List<Item> items, List<Field> completedFields, TaskExecutionManager taskExecutionManager) {
		View newView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_check_data_lr_detail, null);
		this.itemCardView = (CardView) newView.findViewById(R.id.activity_check_data_lr_cardView);
		this.fieldColumnCounter = 0;
		LinearLayout toHide = (LinearLayout) itemCardView.findViewById(R.id.activity_check_data_lr_containerToHide);
		LinearLayout buttonsContainer = (LinearLayout)toHide.findViewById(R.id.activity_check_data_lr_buttonsContainer);
		this.configureDeleteAndEditButtons(buttonsContainer,items.get(0),section, itemCardView.findViewById(R.id.activity_check_data_lr_line));
		DataCheckingService.getViews().add(newView);

		this.createFieldLayout(section, items.get(0), completedFields, taskExecutionManager);
	}

	@Override
	protected ImageView getCompletedItemIcon(BitmapDrawable itemIcon) {
		return this.getItemIcon(itemIcon);
	}

	/**
	 * Chooses the record source by useCompletedData: the completed ready-to-be-sent record, or the
	 * current record, which also takes the TaskExecutionManager. Both lookups key on section,
	 * item, field and the item's grouping duplicate id.
	 */
	@Override
	public FieldHistorical getFieldHistoricalFromDatabaseOrMemory(Section section, Item item, Field field, TaskExecutionManager taskExecutionManager)
	{
		FieldHistorical fieldHistorical = null;
		if(useCompletedData) {
			fieldHistorical = readyToBeSentService.retrieveCompletedFieldHistoricalReadyToBeSentBySectionIdAndItemIdAndFieldId(section.getId(), item.getId(), field.getId(), item.getGroupingDuplicateItemId());

		} else {
			fieldHistorical = fieldHistoricalService.retrieveCurrentFieldHistorical(section.getId(), item.getId(), field.getId(), item.getGroupingDuplicateItemId(), taskExecutionManager);
		}
		return fieldHistorical;
	}

	/**
	 * Sets the title image inside itemCardView, so it applies to whichever card was built last.
	 */
	@Override
	protected ImageView getItemIcon(BitmapDrawable itemIcon) {
		ImageView itemImageView = (ImageView) this.itemCardView.findViewById(R.id.checkDataItemTitleImageView);
		this.setItemIcon(itemImageView, itemIcon, R.drawable.icon_item);
		return itemImageView;
	}

	/**
	 * A null drawable falls back to the given resource id; otherwise its bitmap is shown.
	 */
	private void setItemIcon(ImageView itemImageView, BitmapDrawable itemIcon, int id) {
		if(itemIcon == null) {
			itemImageView.setImageResource(id);
		} else {
			itemImageView.setImageBitmap(itemIcon.getBitmap());
		}
	}

	/**
	 * With current data the item service is queried. With completed data the list comes from
	 * createItemListFake, built from the item id and the section id.
	 */
	@Override
	public List<Item> getItemsFromDatabaseOrMemory(ItemService itemService, Long sectionId, Item item, long groupingDuplicateItemId) {
		List<Item> items = null;
		if(!useCompletedData) {
			items =  itemService.retrieve(item).getQueryResult();
		} else {
			items = createItemListFake(item.getId(), sectionId);
		}
		return items;
	}

	/**
	 * Returns the records of a whole section as nested maps. With completed data they are read
	 * from the ready-to-be-sent records of this activity historical; otherwise from the current
	 * records of the section.
	 */
	@Override
	public Map<String, Map<Long, FieldHistorical>> getSectionFromDatabaseOrMemory(ActivityHistorical activityHistorical, Section section, TaskExecutionManager taskExecutionManager) {
		Map<String, Map<Long, FieldHistorical>> sectionFromDatabaseOrMemory = null;
		if(useCompletedData) {
			sectionFromDatabaseOrMemory = readyToBeSentService.retrieveCompletedFieldHistoricals(activityHistorical.getId(), section.getId());
		} else {
			sectionFromDatabaseOrMemory = FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(section.getId(), taskExecutionManager);
		}

		return sectionFromDatabaseOrMemory;
	}

	/**
	 * Applies the gray_5 text color and the font_size dimension on top of the base text view.
	 * Callers such as addFieldInformationsSection may restyle it afterwards.
	 */
	@Override
	protected TextView getTextView(int id, String text) {
		TextView textView = super.getTextView(id, text);
		textView.setTextColor(getContext().getResources().getColor(R.color.gray_5));
		textView.setTextSize(UMovUtils.getRealDimensionSize(getContext(),R.dimen.font_size));
		return textView;
	}

	/**
	 * For each section button, scans the relationships for one with the same section id and hides
	 * the button if none is found. For example, a section built through
	 * createLayoutSectionWithoutItems registers no relationship, so its button is hidden.
	 */
	void hideExpandableButtonsUnused(){
		for(CheckDataButton button : this.sectionExpandButtons){
			boolean found = false;
			for(ExpandableViewRelationship relationship : this.expandableRelationships){
				if(relationship.getSectionId() == button.getSection().getId()){
					found = true;
					break;
				}
			}
			if(!found){
				button.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs the one-argument constructor, then sets the data source. Because the flag is assigned
	 * during construction, every later lookup sees it.
	 */
	public DataCheckingServiceCurrent(Context context, boolean useCompletedData){
		this(context);
		this.useCompletedData = useCompletedData;
	}
}
