/*
 * Displays a section's items in a RecyclerView as list rows, grid cells or banners, with plain
 * header rows for items flagged as headers. Each regular row can carry up to three section fields:
 * a read-only text, an editable text with an optional minus/plus stepper, and a three-state logic
 * toggle. Answers the user types go into a per-item map of answers not yet applied, and binding
 * merges them with field historicals. When expressions are enabled, binding starts a background
 * thread that evaluates value expressions, posts the results back to the row and caches them per
 * item. Saving goes through ActionSaveSectionFieldsEditionsFromItemList, and undo drops the
 * pending answers.
 */
package com.cyvavik.umovandroid.adapter.materialdesign;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionExecuteOrCancelItemOnItemsAdapter;
import com.cyvavik.umovandroid.action.ActionOnSelectItemFromAdapter;
import com.cyvavik.umovandroid.action.ActionSaveSectionFieldsEditionsFromItemList;
import com.cyvavik.umovandroid.action.ActionShowMedia;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.AnswersFromValueExpressionsToSectionFieldsOnItemsList;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SectionFieldAnswersOnListItems;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.ExecutionExpressionsFromItemsListService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.PicassoService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemsAdapterForRecyclerViewMD extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Used as the Context for resources, colors and services, and passed to every action this
     * adapter launches.
     */
    final Activity activity;
    /**
     * Indexed directly by adapter position, header entries included.
     * removeFromAdapterByValidationExpression removes entries from it, which shifts the positions
     * of every later item.
     */
    private final List<Item> items;
    private final Section section;
    /**
     * When false, taps on a row are ignored entirely. See ViewHolderItem.onClick.
     */
    private final boolean selectable;
    private final MultimediaLinksService multimediaLinksService;
    private final SystemParametersService systemParametersService;
    private final PhoneParametersService phoneParametersService;
    private final ItemsFragmentMD itemsFragment;
    /**
     * Both sizes come from dimension resources, which return float pixels. The cast truncates
     * them. List rows load icons at iconSize, and grid cells load them at maxIconSize.
     */
    private final int iconSize;
    private final int maxIconSize;
    /**
     * Read once in the constructor. Rows bound later still see this snapshot, not any newer
     * execution state.
     */
    private final ExecutionState executionState;
    private final ItemService itemService;
    /**
     * A non-null value marks the adapter as opened from a section-field type
     * (comingFromSectionFieldType). It is forwarded to the selection action and to the action-icon
     * logic.
     */
    private final Section sectionFieldSection;
    private final CustomTheme customTheme;
    private final FeatureToggle featureToggle;
    /**
     * A null field means that component is absent from every row. The null pattern of the editable
     * fields also decides autoSaveIsEnable: auto-save applies only with a logic field and no
     * edit-text field.
     */
    final Field readOnlyField;
    final Field editTextField;
    final Field logicField;
    /**
     * Pending answers keyed by item id. The onChange* methods write to it, and
     * getAnswerForSectionFields reads it on every bind. That way a row that scrolls away and back
     * shows what the user typed rather than the stored historical.
     */
    private final Map<Long, SectionFieldAnswersOnListItems> editableFieldsAnswers;
    private final boolean expressionsEnabled;
    private FieldHistoricalService fieldHistoricalService;
    private boolean showAsGrid;
    private boolean showAsBanner;
    /**
     * Value-expression results per item id. It is filled only on the UI thread, inside the
     * runnable that ExpressionsRunnable posts. An item with an entry here is not evaluated again
     * (mustExecuteExpressions) until removeValueExpressionFromCache drops it. The load* methods
     * read the hidden flags from it.
     */
    final HashMap<Long, AnswersFromValueExpressionsToSectionFieldsOnItemsList> valueExpressionAnswers;
    /**
     * Both remain null unless at least one section field exists. They are only used by
     * ExpressionsRunnable. That runnable starts only after a section-field component was
     * configured, so by then both are set.
     */
    ExecutionExpressionsFromItemsListService executionExpressionsService;
    TaskExecutionManager taskExecutionManager;

    public ItemsAdapterForRecyclerViewMD(Activity activity, List<Item> items, Section section, boolean selectable, ItemsFragmentMD itensFragment, Section sectionFieldSection, Field readOnlyField, Field editableField, Field logicField, boolean expressionsEnabled) {
        this.activity = activity;
        this.items = items;
        this.section = section;
        this.selectable = selectable;
        this.multimediaLinksService = new MultimediaLinksService(activity);
        this.systemParametersService = new SystemParametersService(this.activity);
        this.phoneParametersService = new PhoneParametersService(this.activity);
        this.itemsFragment = itensFragment;
        // getDimension yields pixels as a float, so the cast drops the fraction. For example, 47.9
        // becomes 47.
        this.iconSize = (int) this.activity.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
        this.maxIconSize = (int) this.activity.getResources().getDimension(R.dimen.imageMaxSizeIconByScreenDensity);
        this.executionState = new ExecutionStateService(activity).getExecutionState();
        this.itemService = new ItemService(activity);
        this.sectionFieldSection = sectionFieldSection;
        this.customTheme = new CustomThemeService(activity).getCustomTheme();
        this.featureToggle = new FeatureToggleService(activity).getFeatureToggle();
        // Taken from the singleton manager at construction. Every later read and write of pending
        // answers in this adapter goes through this map reference.
        this.editableFieldsAnswers = TaskExecutionManager.getInstance().getEditableSectionFieldsAnswersOnListItemsNotAppliedYetByItemId();
        this.readOnlyField = readOnlyField;
        this.editTextField = editableField;
        this.logicField = logicField;
        this.expressionsEnabled = expressionsEnabled;
        this.valueExpressionAnswers = new HashMap<>();
        // The three Field assignments above must come first, because
        // thereAreSectionFieldsOnItemsList reads them. Moving this block earlier would leave the
        // expression manager unset.
        if (thereAreSectionFieldsOnItemsList()) {
            this.executionExpressionsService = new ExecutionExpressionsFromItemsListService(activity);
            // Background expression runs use the manager returned here. ExpressionsRunnable sets
            // and clears its current item, and removeFromAdapterByValidationExpression works on
            // the singleton instead.
            this.taskExecutionManager = this.executionExpressionsService.cloneTaskExecutionManager(TaskExecutionManager.getInstance());
        }
    }

    /**
     * View holder for viewType 1 (items whose isOnlyHeader is true). It only holds the header
     * label that onBindViewHolder fills.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView headerText;

        private HeaderViewHolder(View view) {
            super(view);
            this.headerText = view.findViewById(R.id.itemGroupAndMastergroupHeaderDescriptionMaterialDesign);
        }
    }

    /**
     * Caches every view a regular row can show, so binding never searches the layout again.
     * logicState mirrors the logic toggle between clicks. textWatcher keeps a reference to the
     * listener currently attached to editTextValue so that rebinding can detach it first.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        final View rootView;
        final ProgressBar progressBar;
        final ImageView itemIcon;
        final ImageView itemStatus;
        final TextView itemDescription;
        final TextView additionalItemInfo;
        final ImageView itemAction;
        final TextView readOnlyFieldText;
        final LinearLayout sectionFieldsContainer;
        final LinearLayout editTextContainer;
        final TextView editTextDescription;
        final ImageView editTextMinusButton;
        final EditText editTextValue;
        final ImageView editTextPlusButton;
        final ImageView clearEditTextButton;
        final LinearLayout logicContainer;
        final TextView logicDescription;
        final ImageView logicFalseCheck;
        final ImageView logicTrueCheck;
        final TextView logicValue;
        // 0 = no answer, 1 = false, 2 = true
        int logicState;
        final TextView fieldHistoricalsValues;
        final LinearLayout actionsContainer;
        final Button saveFieldsButton;
        final ImageView undoEditionButton;
        /**
         * Null until the first loadAnswerAndSetVisibilityOnEditTextField call with updateText set.
         * After that it is replaced on every text reload.
         */
        TextWatcher textWatcher;


        public ViewHolderItem(View itemView) {
            super(itemView);

            this.rootView = itemView;
            this.progressBar = itemView.findViewById(R.id.itemProgressBar);
            this.itemIcon = itemView.findViewById(R.id.itemIcon);
            this.itemStatus = itemView.findViewById(R.id.itemStatus);
            this.itemDescription = itemView.findViewById(R.id.itemDescription);
            this.additionalItemInfo = itemView.findViewById(R.id.additionalItemInfo);
            this.itemAction = itemView.findViewById(R.id.itemAction);
            this.readOnlyFieldText = itemView.findViewById(R.id.readOnlySectionField);
            this.sectionFieldsContainer = itemView.findViewById(R.id.sectionFieldsContainer);
            this.editTextContainer = itemView.findViewById(R.id.editTextSectionFieldContainer);
            this.editTextDescription = itemView.findViewById(R.id.editTextSectionFieldDescription);
            this.editTextMinusButton = itemView.findViewById(R.id.editTextMinus);
            this.editTextValue = itemView.findViewById(R.id.editTextValue);
            this.editTextPlusButton = itemView.findViewById(R.id.editTextPlus);
            this.clearEditTextButton = itemView.findViewById(R.id.clearEditTextValue);
            this.logicContainer = itemView.findViewById(R.id.logicSectionFieldContainer);
            this.logicDescription = itemView.findViewById(R.id.logicSectionFieldDescription);
            this.logicFalseCheck = itemView.findViewById(R.id.logicFalseCheck);
            this.logicTrueCheck = itemView.findViewById(R.id.logicTrueCheck);
            this.logicValue = itemView.findViewById(R.id.logiclValue);
            this.logicState = 0;
            this.fieldHistoricalsValues = itemView.findViewById(R.id.fieldHistoricalsValues);
            this.actionsContainer = itemView.findViewById(R.id.actionsSectionFieldsContainer);
            this.saveFieldsButton = itemView.findViewById(R.id.saveFields);
            this.undoEditionButton = itemView.findViewById(R.id.undoEdition);
            // Taps on both the whole row and the icon are routed to onClick. A long press on the
            // icon is wired separately in setOnLongClickListenerOnImageViewForShowImage.
            itemView.setOnClickListener(this);
            this.itemIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View clickedView) {
            // getAdapterPosition() can be NO_POSITION (-1) while a layout update is pending;
            // such a tap is ignored.
            int adapterPosition = getAdapterPosition();
            if (selectable && adapterPosition != RecyclerView.NO_POSITION) {
                // The item is read from items at the current position, not the position at bind
                // time. So after an item is removed, the tap still targets the item now shown in
                // this row.
                new ActionOnSelectItemFromAdapter(activity, adapterPosition, section, items.get(adapterPosition), comingFromSectionFieldType(), sectionFieldSection).execute();
            }
        }
    }

    /**
     * The watcher is bound to one item and one holder. Every change of text, whether typed or set
     * by the stepper and clear buttons, records the new text as that item's pending edit-text
     * answer and reveals the save/undo buttons.
     */
    private TextWatcher createTextWatcher(Item item, ViewHolderItem holder) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence string, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence string, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reading the whole Editable means the stored answer always equals the full
                // current text, not just the changed slice.
                onChangeEditTextSectionFieldValue(item, editable.toString());
                manageEditableSectionFieldsButtons(item, holder,true);
            }
        };
    }

    private boolean comingFromSectionFieldType() {
        return this.sectionFieldSection != null;
    }

    /**
     * Delegates the whole choice of action icon to ItemService. Historicals, completion mode,
     * section-field presence and grid mode are all computed here and passed along.
     */
    private void setActionIcon(ImageView imageViewActionItem, Item item) {
        this.itemService.setActionIconForItemsAdapter(imageViewActionItem,
                                                      item,
                                                      this.executionState,
                                                      this.section,
                                                      hasSomeHistoricalFromSectionAndItem(item),
                                                      comingFromSectionFieldType(),
                                                      isSectionCompleteAllItemsMode(),
                                                      thereAreSectionFieldsOnItemsList(),
                                                      this.showAsGrid);
    }

    /**
     * Returns true only for completion mode 2. The result feeds both the action-icon logic and the
     * status-icon logic.
     */
    private boolean isSectionCompleteAllItemsMode() {
        return this.section.getItemCompletionMode() == 2;
    }

    private void setDescription(TextView textViewDescription, Item item) {
        this.itemService.setItemDescriptionOnItemsAdapter(textViewDescription, item, this.executionState, this.section);
    }

    /**
     * Hides the view when the text is null or empty. Because the view is explicitly set to VISIBLE
     * otherwise, a recycled row cannot keep showing the previous item's text or visibility.
     */
    private void setAdditionalItemInfo(TextView additionalItemInfo, Item item) {
        if (TextUtils.isEmpty(item.getAdditionalInfo())) {
            additionalItemInfo.setVisibility(View.GONE);
        } else {
            additionalItemInfo.setText(item.getAdditionalInfo());
            additionalItemInfo.setVisibility(View.VISIBLE);
        }
    }

    private void setFieldHistoricalsValues(TextView fieldHistoricalsValues, Item item) {
        this.itemService.setItemFieldHistoricalsOnItemsAdapter(fieldHistoricalsValues,
                                                              item,
                                                              this.section,
                                                              hasFieldHistoricalsOnSection(),
                                                              getCurrentFieldHistoricalsFromSection(),
                                                              getFieldHistoricalService());
    }

    /**
     * Fetched fresh from the singleton manager on every call, so historicals saved elsewhere are
     * seen on the next bind. hasFieldHistoricalsOnSection and getFieldHistorical each call it more
     * than once.
     */
    private Map<String, Map<Long, FieldHistorical>> getCurrentFieldHistoricalsFromSection() {
        return FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(this.section.getId(), TaskExecutionManager.getInstance());
    }

    /**
     * Returns a removal runnable only when the section has validation expressions for showing
     * items. Otherwise the action receives null.
     */
    private Runnable getRunnableToRemoveItemAndRefreshAdapter(Item item) {
        if (ExpressionsController.getInstance(this.activity).thereIsValidationExpressionsOnShowItemsUnlessOnSearchItems(this.section.getId())) {
            return new ItemsAdapterForRecyclerViewMD.RemoveItemRunnable(this, item);
        }

        return null;
    }

    /**
     * The listener is replaced on each bind, so it always refers to the item currently bound to
     * this row.
     */
    private void setOnActionClickListener(ImageView imageViewActionItem, Item item) {
        imageViewActionItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                new ActionExecuteOrCancelItemOnItemsAdapter(activity, section, item, itemsFragment, getRunnableToRemoveItemAndRefreshAdapter(item)).execute();
            }
        });
    }

    /**
     * An empty URL clears any earlier long-press listener left on a recycled view. A URL that
     * resolves to a valid multimedia id gets a listener that opens the media with kind "I" and
     * consumes the long press by returning true.
     */
    private void setOnLongClickListenerOnImageViewForShowImage(ImageView imageView, String urlIconDownload) {
        final MultimediaLinksService.MultimediaIdResult result;

        if (TextUtils.isEmpty(urlIconDownload)) {
            imageView.setOnLongClickListener(null);
        } else {
            result = this.multimediaLinksService.getMultimediaId(urlIconDownload);
            if (result.isValidMultimediaId()) {
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new ActionShowMedia(activity, result.getMultimediaId(), urlIconDownload, "I").execute();
                        return true;
                    }
                });
            }
        }
    }

    /**
     * The status image is always updated. The icon and progress bar are shown only when the
     * section enables item icons. The image then loads in one of three ways, checked in this
     * order: grid (maxIconSize), banner (full-width flag with zero sizes) or list (iconSize). The
     * progress bar is handed to both the loader listener and the image-loading callback.
     */
    private void setIcon(ProgressBar itemProgressBar, ImageView imageViewItemIcon, ImageView imageViewItemStatus, Item item) {
        this.itemService.setImageItemStatusForItemsAdapter(imageViewItemStatus,
                item,
                this.executionState,
                this.section,
                hasSomeHistoricalFromSectionAndItem(item),
                isSectionCompleteAllItemsMode());

        if (this.section.isShowItemIcon()) {
            imageViewItemIcon.setVisibility(View.VISIBLE);
            itemProgressBar.setVisibility(View.VISIBLE);

            this.setOnLongClickListenerOnImageViewForShowImage(imageViewItemIcon, item.getUrlIconDownload());

            // Only grid cells that use small icon downloads are resized to the density-based
            // maximum. The layout params are changed in place, so the size stays on that view when
            // it is recycled.
            if (this.showAsGrid &&
                this.systemParametersService.getSystemParameters().isUsesSmallSizeForIconDownloads()) {
                    imageViewItemIcon.getLayoutParams().height = this.phoneParametersService.getImageMaxSizeIconByScreenDensity(this.systemParametersService.getSystemParameters());
                    imageViewItemIcon.getLayoutParams().width = this.phoneParametersService.getImageMaxSizeIconByScreenDensity(this.systemParametersService.getSystemParameters());
            }

            if (this.showAsGrid) {
                this.multimediaLinksService.setImageByUrlOrDefaultImage(this.systemParametersService.getSystemParameters().getUrlItemImageDefault(),
                        item.getUrlIconDownload(),
                        imageViewItemIcon,
                        false,
                        this.multimediaLinksService.createImageLoaderListener(itemProgressBar),
                        0,
                        this.maxIconSize,
                        this.maxIconSize,
                        PicassoService.createPicassoCallback(itemProgressBar));
            } else if (showAsBanner) {
                // Must run before the load so the banner image is laid out at full screen width
                // when the limited-height toggle is on.
                this.setWidthWhenMobileCommerceWithLimitedHeight(imageViewItemIcon);
                new MultimediaLinksService(this.activity).setImageByUrlOrDefaultImage(this.systemParametersService.getSystemParameters().getUrlItemImageDefault(),
                                                                                      item.getUrlIconDownload(),
                                                                                      imageViewItemIcon,
                                                                                      true,
                                                                                      this.multimediaLinksService.createImageLoaderListener(itemProgressBar),
                                                                                      0,
                                                                                      0,
                                                                                      0,
                                                                                      PicassoService.createPicassoCallback(itemProgressBar));
            } else {
                this.multimediaLinksService.setImageByUrlOrDefaultImage(this.systemParametersService.getSystemParameters().getUrlItemImageDefault(),
                        item.getUrlIconDownload(),
                        imageViewItemIcon,
                        false,
                        this.multimediaLinksService.createImageLoaderListener(itemProgressBar),
                        0,
                        this.iconSize,
                        this.iconSize,
                        PicassoService.createPicassoCallback(itemProgressBar));
            }
        } else {
            imageViewItemIcon.setVisibility(View.GONE);
            itemProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * viewType 1 marks header rows, and every other item uses the default type. onCreateViewHolder
     * tests for the same value 1, so the two methods must change together.
     */
    public int getItemViewType(int position) {
        return this.items.get(position).isOnlyHeader()? 1: super.getItemViewType(position);
    }

    /**
     * The id equals the position, so ids move with the rows when an item is removed.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * The layout is chosen in this order: header, then grid, then banner (limited or free height
     * by feature toggle), then plain list. Since showAsGrid is checked first, it wins when both
     * display flags are set.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tags_list_header, parent, false);
            return new ItemsAdapterForRecyclerViewMD.HeaderViewHolder(view);
        }

        if (this.showAsGrid) {
            return new ItemsAdapterForRecyclerViewMD.ViewHolderItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false));
        }

        if (showAsBanner) {
            if (this.featureToggle.isShowItemsWithLimitedHeightOnMobileCommerceMode()) {
                return new ItemsAdapterForRecyclerViewMD.ViewHolderItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_limited_height, parent, false));
            }
            return new ItemsAdapterForRecyclerViewMD.ViewHolderItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_free_height, parent, false));
        }

        return new ItemsAdapterForRecyclerViewMD.ViewHolderItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Item item = this.items.get(position);

        // The holder type comes from getItemViewType, so header items always arrive here with a
        // HeaderViewHolder.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // Header text is uppercased and tinted with the theme's primary component color.
            headerHolder.headerText.setText(item.getHeader().toUpperCase());
            headerHolder.headerText.setTextColor(this.customTheme.getComponentsPrimaryColor());
        } else {
            ViewHolderItem itemHolder = (ViewHolderItem) holder;

            this.setIcon(itemHolder.progressBar, itemHolder.itemIcon, itemHolder.itemStatus, item);
            this.setDescription(itemHolder.itemDescription, item);
            this.setAdditionalItemInfo(itemHolder.additionalItemInfo, item);
            this.setFieldHistoricalsValues(itemHolder.fieldHistoricalsValues, item);
            this.setActionIcon(itemHolder.itemAction, item);
            this.setOnActionClickListener(itemHolder.itemAction, item);
            // Runs last because it may start the background expression evaluation, which then
            // writes into views the earlier steps have already set up.
            this.configureSectionFields(itemHolder, item, position);
        }
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Used to decide whether the undo button is offered. Undo only makes sense when at least one
     * editable field has a stored historical to go back to.
     */
    private boolean thereAreFieldHistoricalsForEditableSectionFields(Item item) {
        return getFieldHistorical(item, this.editTextField)!=null || getFieldHistorical(item, this.logicField)!=null;
    }

    /**
     * With a monetary mask, "R$ " is added and every '.' becomes ','. For example, 12.50 is shown
     * as "R$ 12,50". A US currency mask gives "US$ 12.50". An empty value is shown unformatted
     * after the description. Visibility is refreshed even when updateText is false.
     */
    private void loadAnswerAndSetVisibilityForReadOnlySectionField(String fieldValue, ViewHolderItem holder, boolean updateText, Item item) {
        if (this.thereIsReadOnlySectionFieldOnListItems()) {
            if (updateText) {
                if (!TextUtils.isEmpty(fieldValue) && this.readOnlyField.useMonetaryMask()) {
                    fieldValue = "R$ "+fieldValue.replace('.',',');
                } else if (!TextUtils.isEmpty(fieldValue) && this.readOnlyField.isApplyMaskUSCurrency()) {
                    fieldValue = "US$ " + fieldValue;
                }

                holder.readOnlyFieldText.setText(this.readOnlyField.getDescription()+" "+fieldValue);
            }

            // A cached expression result can hide the component. Without a cached result, the
            // component is shown.
            if (this.valueExpressionAnswers.containsKey(item.getId())) {
                if (this.valueExpressionAnswers.get(item.getId()).isReadOnlyComponentHiddenAfterValidationExpression()) {
                    holder.readOnlyFieldText.setVisibility(View.GONE);
                } else {
                    holder.readOnlyFieldText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.readOnlyFieldText.setVisibility(View.VISIBLE);
            }
        } else {
            holder.readOnlyFieldText.setVisibility(View.GONE);
        }
    }

    private void loadAnswerAndSetVisibilityOnEditTextField(String fieldValue, ViewHolderItem holder, Item item, boolean updateText) {
        if (this.thereIsEditableEditTextSectionFieldOnListItems()) {
            if (updateText) {
                // Detaching the old watcher before setText keeps the reload from being recorded as
                // a user edit. Attaching a fresh watcher built for this item keeps a recycled
                // holder from writing into the previous item's answer.
                holder.editTextValue.removeTextChangedListener(holder.textWatcher);
                holder.textWatcher = createTextWatcher(item, holder);
                holder.editTextValue.setText(fieldValue);
                holder.editTextValue.addTextChangedListener(holder.textWatcher);
            }

            if (this.valueExpressionAnswers.containsKey(item.getId())) {
                if (this.valueExpressionAnswers.get(item.getId()).isEditTextComponentHiddenAfterValidationExpression()) {
                    holder.editTextContainer.setVisibility(View.GONE);
                } else {
                    holder.editTextContainer.setVisibility(View.VISIBLE);
                }
            } else {
                holder.editTextContainer.setVisibility(View.VISIBLE);
            }
        } else {
            holder.editTextContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Empty text clears the toggle. Text matching the field's true value, ignoring case, selects
     * true, and any other text selects false. For example, with a true value of "Yes", "yes" turns
     * true on and "No" turns false on.
     */
    private void loadAnswerAndSetVisibilityOnLogicField(String fieldValue, ViewHolderItem holder, boolean updateText, Item item) {
        if (this.thereIsEditableLogicSectionFieldOnListItems()) {
            if (updateText) {
                if (TextUtils.isEmpty(fieldValue)) {
                    this.setLogicFieldAsWithoutAnswer(holder);
                } else if (fieldValue.equalsIgnoreCase(this.logicField.getTrueBooleanValue())) {
                    this.setLogicFieldAsTrueAnswer(holder);
                } else {
                    this.setLogicFieldAsFalseAnswer(holder);
                }
            }

            if (this.valueExpressionAnswers.containsKey(item.getId())) {
                if (this.valueExpressionAnswers.get(item.getId()).isLogicComponentHiddenAfterValidationExpression()) {
                    holder.logicContainer.setVisibility(View.GONE);
                } else {
                    holder.logicContainer.setVisibility(View.VISIBLE);
                }
            } else {
                holder.logicContainer.setVisibility(View.VISIBLE);
            }
        } else {
            holder.logicContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The text in logicValue is what the click handlers pass to onChangeLogicSectionFieldValue and
     * what applyEditions saves. An empty text therefore means no answer. logicState 0 keeps the
     * next click's transition consistent.
     */
    private void setLogicFieldAsWithoutAnswer(ViewHolderItem holder) {
        holder.logicFalseCheck.setBackgroundColor(Color.LTGRAY);
        holder.logicTrueCheck.setBackgroundColor(Color.LTGRAY);
        holder.logicValue.setText("");
        holder.logicState = 0;
    }

    private void setLogicFieldAsFalseAnswer(ViewHolderItem holder) {
        holder.logicFalseCheck.setBackgroundColor(ContextCompat.getColor(activity, R.color.red_2));
        holder.logicTrueCheck.setBackgroundColor(Color.LTGRAY);
        holder.logicValue.setText(logicField.getFalseBooleanValue());
        holder.logicState = 1;
    }

    private void setLogicFieldAsTrueAnswer(ViewHolderItem holder) {
        holder.logicTrueCheck.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.green_true_logic));
        holder.logicFalseCheck.setBackgroundColor(Color.LTGRAY);
        holder.logicValue.setText(logicField.getTrueBooleanValue());
        holder.logicState = 2;
    }

    /**
     * Two lookups on the singleton, one for the null check and one for the emptiness check.
     */
    protected boolean hasFieldHistoricalsOnSection() {
        return this.getCurrentFieldHistoricalsFromSection()!=null && !this.getCurrentFieldHistoricalsFromSection().isEmpty();
    }

    /**
     * Historicals are keyed by a combination of item id and grouping-duplicate id, then by field
     * id. It returns null when the section has none, when field is null, or when the item has no
     * entry for that field.
     */
    final FieldHistorical getFieldHistorical(Item item, Field field) {
        if (this.hasFieldHistoricalsOnSection() && field!=null) {
            Map<Long, FieldHistorical> fieldHistoricalsFromItem = this.getCurrentFieldHistoricalsFromSection().get(FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(item.getId(), item.getGroupingDuplicateItemId()));

            if (fieldHistoricalsFromItem !=null && !fieldHistoricalsFromItem.isEmpty() && fieldHistoricalsFromItem.containsKey(field.getId())) {
                FieldHistorical fieldHistorical = fieldHistoricalsFromItem.get(field.getId());

                if (fieldHistorical != null) {
                    return fieldHistorical;
                }
            }
        }

        return null;
    }

    /**
     * Each flag decides only whether that component's text is replaced by the expression answer.
     * Visibility is always recomputed from valueExpressionAnswers.
     */
    final void setComponentsValuesFromValueExpression(AnswersFromValueExpressionsToSectionFieldsOnItemsList cacheObject, ViewHolderItem holder, Item item, boolean updateText, boolean updateEditText, boolean updateLogic) {
        this.loadAnswerAndSetVisibilityForReadOnlySectionField(cacheObject.getReadOnlyComponentAnswerFromValueExpression()
                                                              ,holder
                                                              ,updateText
                                                              ,item);

        this.loadAnswerAndSetVisibilityOnEditTextField(cacheObject.getEditTextComponentAnswerFromValueExpression()
                                                      ,holder
                                                      ,item
                                                      ,updateEditText);

        this.loadAnswerAndSetVisibilityOnLogicField(cacheObject.getLogicComponentAnswerFromValueExpression()
                                                   ,holder
                                                   ,updateLogic
                                                   ,item);
    }

    /**
     * kindOfField 0 means read-only, 1 means edit text and 2 means logic, and any other value
     * returns "". For the editable fields, a pending answer wins only when its changed flag is
     * set, and otherwise the historical value is used. For read-only, the historical wins over the
     * pending answer. A missing historical yields "".
     */
    private String getAnswerForSectionFields(int kindOfField, Item item) {
        String answer = "";

        if (this.editableFieldsAnswers.containsKey(item.getId())) {
            SectionFieldAnswersOnListItems cacheObject = this.editableFieldsAnswers.get(item.getId());

            if (kindOfField == 0) {
                FieldHistorical fieldHistorical = this.getFieldHistorical(item, this.readOnlyField);
                if (fieldHistorical==null) {
                    answer = cacheObject.getReadOnlyAnswer();
                } else {
                    answer = this.getFieldHistoricalValue(fieldHistorical);
                }
            } else if (kindOfField == 1) {
                if (cacheObject.isEditTextAnswerChanged()) {
                    answer = cacheObject.getEditTextAnswer();
                } else {
                    answer = this.getFieldHistoricalValue(this.getFieldHistorical(item, this.editTextField));
                }
            } else if (kindOfField == 2) {
                if (cacheObject.isLogicAnswerChanged()) {
                    answer = cacheObject.getLogicAnswer();
                } else {
                    answer = this.getFieldHistoricalValue(this.getFieldHistorical(item, this.logicField));
                }
            }
        } else {
            if (kindOfField == 0) {
                answer = this.getFieldHistoricalValue(this.getFieldHistorical(item, this.readOnlyField));
            } else if (kindOfField == 1) {
                answer = this.getFieldHistoricalValue(this.getFieldHistorical(item, this.editTextField));
            } else if (kindOfField == 2) {
                answer = this.getFieldHistoricalValue(this.getFieldHistorical(item, this.logicField));
            }
        }

        return answer;
    }

    /**
     * The width is set to the full display width in pixels, and only when the limited-height
     * banner toggle is on.
     */
    private void setWidthWhenMobileCommerceWithLimitedHeight(ImageView imageViewItemIcon) {
        if (this.featureToggle.isShowItemsWithLimitedHeightOnMobileCommerceMode()) {
            imageViewItemIcon.getLayoutParams().width = this.activity.getResources().getDisplayMetrics().widthPixels;
        }
    }

    /**
     * Both configure calls run unconditionally so every component's visibility is reset on a
     * recycled row. Expressions start only if at least one component exists.
     */
    private void configureSectionFields(ViewHolderItem holder, Item item, int position) {
        boolean readOnlyComponentConfigured = this.configureReadOnlySectionFieldComponent(holder, item);
        boolean editablesComponentsConfigured = this.configureEditablesSectionFieldsComponents(holder, item);

        if (readOnlyComponentConfigured || editablesComponentsConfigured) {
            this.executeExpressions(holder, item, position);
        }
    }

    /**
     * Returns true when an edit-text or logic field exists. The container is hidden otherwise so a
     * recycled row does not show stale controls.
     */
    private boolean configureEditablesSectionFieldsComponents(ViewHolderItem holder, Item item) {
        boolean thereAreEditables = false;
        LinearLayout sectionFieldsContainer = holder.sectionFieldsContainer;

        if (this.thereAreEditableSectionFieldsOnItemsList()) {
            thereAreEditables = true;
            sectionFieldsContainer.setVisibility(View.VISIBLE);
            sectionFieldsContainer.setOnClickListener(null); //evitar click no item quando tem campo pra preencher
            this.configureEditTextSectionFieldComponent(holder, item);
            this.configureLogicSectionFieldComponent(holder, item);
            this.configureSaveAndUndoSectionFieldsButton(holder, item);
        } else {
            sectionFieldsContainer.setVisibility(View.GONE);
        }

        return thereAreEditables;
    }

    /**
     * Returns whether a read-only field exists. The text is loaded with updateText true, so every
     * bind rewrites it with the current answer.
     */
    private boolean configureReadOnlySectionFieldComponent(ViewHolderItem holder, Item item) {
        boolean thereReadOnlyField = false;

        if (this.thereIsReadOnlySectionFieldOnListItems()) {
            thereReadOnlyField = true;
            holder.readOnlyFieldText.setVisibility(View.VISIBLE);
            loadAnswerAndSetVisibilityForReadOnlySectionField(this.getAnswerForSectionFields(0, item), holder, true, item);
        } else {
            holder.readOnlyFieldText.setVisibility(View.GONE);
        }

        return thereReadOnlyField;
    }

    /**
     * A length filter caps input at the field's size. Input method 3 shows a stepper. Empty text
     * counts as 0, so minus gives "-1" and plus gives "1". Non-integer text such as "abc" is reset
     * to "0". Adding 1 to 2147483647 wraps to -2147483648 under int arithmetic. Each setText goes
     * through the watcher attached in loadAnswerAndSetVisibilityOnEditTextField, which records the
     * answer.
     */
    private void configureEditTextSectionFieldComponent(ViewHolderItem holder, Item item) {
        final LinearLayout editTextContainer = holder.editTextContainer;
        final Item finalItem = item;

        if (this.thereIsEditableEditTextSectionFieldOnListItems()) {
            final TextView editTextDescription = holder.editTextDescription;
            final ImageView editTextMinusButton = holder.editTextMinusButton;
            final EditText editText = holder.editTextValue;
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.editTextField.getFieldSize())});
            final ImageView editTextPlusButton = holder.editTextPlusButton;
            final ImageView clearEditTextButton = holder.clearEditTextButton;

            editTextContainer.setVisibility(View.VISIBLE);
            editTextDescription.setText(this.editTextField.getDescription());

            if (this.editTextField.getInputMethod() == 3) {
                editTextMinusButton.setVisibility(View.VISIBLE);
                editTextMinusButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View clickedView) {
                        int value;

                        try {
                            value = TextUtils.isEmpty(editText.getText()) ? 0 : Integer.parseInt(editText.getText().toString());
                            editText.setText(String.valueOf(value - 1));
                        } catch(Exception e) {
                            editText.setText("0");
                        }

                        manageEditableSectionFieldsButtons(finalItem, holder,true);
                    }
                });

                editTextPlusButton.setVisibility(View.VISIBLE);
                editTextPlusButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View clickedView) {
                        int value;
                        try {
                            value = TextUtils.isEmpty(editText.getText()) ? 0 : Integer.parseInt(editText.getText().toString());
                            editText.setText(String.valueOf(value + 1));
                        } catch(Exception e) {
                            editText.setText("0");
                        }

                        manageEditableSectionFieldsButtons(finalItem, holder,true);
                    }
                });
            } else {
                editTextMinusButton.setVisibility(View.GONE);
                editTextPlusButton.setVisibility(View.GONE);
            }

            // Does nothing on an already empty field, so tapping clear there does not reveal the
            // save/undo buttons.
            clearEditTextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clickedView) {
                    if (!TextUtils.isEmpty(editText.getText())) {
                        editText.setText("");
                        manageEditableSectionFieldsButtons(finalItem, holder,true);
                    }
                }
            });

            // Attaches the watcher last, after the listeners above, so loading the stored answer
            // is not recorded as an edit.
            loadAnswerAndSetVisibilityOnEditTextField(this.getAnswerForSectionFields(1, item), holder, item, true);
        } else {
            editTextContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Evaluates the section's show-items validation expressions for this item on the singleton
     * manager. A flow result of 4 removes the item, and the whole list is refreshed because every
     * later position shifts. finally clears the current item even when evaluation throws.
     */
    final void removeFromAdapterByValidationExpression(Item item) {
        TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

        try {
            taskExecutionManager.setCurrentItemForExpression(item);

            if (taskExecutionManager.getExpressionsController().executeShowItemsValidationExpressions(this.section.getId(), taskExecutionManager).getFlow() == 4) {
                this.items.remove(item);
                this.notifyDataSetChanged();
            }
        } finally {
            taskExecutionManager.clearCurrentItemForExpression();
        }
    }

    private boolean thereIsEditableEditTextSectionFieldOnListItems() {
        return this.editTextField!=null;
    }

    private boolean thereIsEditableLogicSectionFieldOnListItems() {
        return this.logicField!=null;
    }

    private boolean thereAreEditableSectionFieldsOnItemsList() {
        return this.thereIsEditableEditTextSectionFieldOnListItems() || this.thereIsEditableLogicSectionFieldOnListItems();
    }

    private boolean thereIsReadOnlySectionFieldOnListItems() {
        return this.readOnlyField!=null;
    }

    /**
     * Read by the constructor to decide whether the expression service and cloned manager are
     * created.
     */
    private boolean thereAreSectionFieldsOnItemsList() {
        return this.thereIsReadOnlySectionFieldOnListItems() || this.thereIsEditableEditTextSectionFieldOnListItems() || this.thereIsEditableLogicSectionFieldOnListItems();
    }

    /**
     * The false button cycles none to false, false to none, and true to false. The true button
     * cycles none to true, false to true, and true to none. After either, the resulting logicValue
     * text (empty for none) is recorded as the answer. Both backgrounds are reset to grey before
     * the stored answer is loaded, so a recycled row shows no stale colors.
     */
    private void configureLogicSectionFieldComponent(ViewHolderItem holder, Item item) {
        final LinearLayout logicContainer = holder.logicContainer;
        final Item finalItem = item;

        if (this.thereIsEditableLogicSectionFieldOnListItems()) {
            final TextView logicDescription = holder.logicDescription;
            final ImageView logicFalseCheck = holder.logicFalseCheck;
            final ImageView logicTrueCheck = holder.logicTrueCheck;
            final TextView logicValue = holder.logicValue;

            logicContainer.setVisibility(View.VISIBLE);
            logicDescription.setText(this.logicField.getDescription());
            logicFalseCheck.setBackgroundColor(Color.LTGRAY);
            logicTrueCheck.setBackgroundColor(Color.LTGRAY);

            logicFalseCheck.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clickedView) {
                    switch (holder.logicState) {
                        case 0:
                            setLogicFieldAsFalseAnswer(holder);
                            break;
                        case 1:
                            setLogicFieldAsWithoutAnswer(holder);
                            break;
                        case 2:
                            setLogicFieldAsFalseAnswer(holder);
                            break;
                    }
                    doFlowAfterClickOnLogicSectionFieldOption(finalItem, logicValue.getText().toString(), holder);
                }
            });

            logicTrueCheck.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clickedView) {
                    switch (holder.logicState) {
                        case 0:
                            setLogicFieldAsTrueAnswer(holder);
                            break;
                        case 1:
                            setLogicFieldAsTrueAnswer(holder);
                            break;
                        case 2:
                            setLogicFieldAsWithoutAnswer(holder);
                            break;
                    }
                    doFlowAfterClickOnLogicSectionFieldOption(finalItem, logicValue.getText().toString(), holder);
                }
            });

            this.loadAnswerAndSetVisibilityOnLogicField(this.getAnswerForSectionFields(2, item),
                                                        holder,
                                                        true,
                                                        item);
        } else {
            logicContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The listeners capture this bind's holder and item. The buttons start visible only if the
     * item already has a pending answer whose changed flag is set, so a row scrolled back into
     * view keeps its unsaved state.
     */
    private void configureSaveAndUndoSectionFieldsButton(ViewHolderItem holder, Item item) {
        Button saveFieldsButton = holder.saveFieldsButton;
        ImageView undoEditionButton = holder.undoEditionButton;
        final Item finalItem = item;

        saveFieldsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                applyEditions(holder, finalItem);
            }
        });

        undoEditionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                undoEdition(holder, finalItem);
            }
        });

        if (this.editableFieldsAnswers.containsKey(item.getId())) {
            if (this.editableFieldsAnswers.get(item.getId()).editableFieldsAnswerWasChanged()) {
                this.manageEditableSectionFieldsButtons(finalItem, holder,true);
            } else {
                this.manageEditableSectionFieldsButtons(finalItem, holder,false);
            }
        } else {
            this.manageEditableSectionFieldsButtons(finalItem, holder,false);
        }
    }

    /**
     * show reveals save unless auto-save is on, in which case save is INVISIBLE. Undo appears only
     * when an editable historical exists. With no historical, undo is GONE in grid mode but
     * INVISIBLE in list mode. Hiding collapses the grid container, while list mode hides both
     * buttons and restores the holder as the container's click listener so a tap selects the item
     * again.
     */
    public void manageEditableSectionFieldsButtons(Item item, ViewHolderItem holder, boolean show) {
        if (show) {
            if (this.showAsGrid) {
                holder.actionsContainer.setVisibility(View.VISIBLE);
                if (autoSaveIsEnable()) {
                    holder.saveFieldsButton.setVisibility(View.INVISIBLE);
                } else {
                    holder.saveFieldsButton.setVisibility(View.VISIBLE);
                }

                if (thereAreFieldHistoricalsForEditableSectionFields(item)) {
                    if (autoSaveIsEnable()) {
                        holder.undoEditionButton.setVisibility(View.INVISIBLE);
                    } else {
                        holder.undoEditionButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.undoEditionButton.setVisibility(View.GONE);
                }
            } else {
                holder.actionsContainer.setOnClickListener(null); //evitar seja acionado o click do item, manter ->setar no ViewHolderItem

                if (autoSaveIsEnable()) {
                    holder.saveFieldsButton.setVisibility(View.INVISIBLE);
                } else {
                    holder.saveFieldsButton.setVisibility(View.VISIBLE);
                }

                if (thereAreFieldHistoricalsForEditableSectionFields(item)) {
                    if (autoSaveIsEnable()) {
                        holder.undoEditionButton.setVisibility(View.INVISIBLE);
                    } else {
                        holder.undoEditionButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.undoEditionButton.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (this.showAsGrid) {
                holder.actionsContainer.setVisibility(View.GONE);
            } else {
                holder.saveFieldsButton.setVisibility(View.INVISIBLE);
                holder.undoEditionButton.setVisibility(View.INVISIBLE);
                holder.actionsContainer.setOnClickListener(holder);
            }
        }
    }

    /**
     * True only with a logic field and no edit-text field. A logic tap then saves at once, and the
     * save and undo buttons stay INVISIBLE.
     */
    private boolean autoSaveIsEnable() {
        return this.logicField!=null && this.editTextField==null;
    }

    /**
     * Drops the item's pending values from the singleton manager and reloads both editable
     * components from their historicals. The reload runs with the watcher detached, so it records
     * no new answer. notifyDataSetChanged then rebinds every row so they reflect the discarded
     * state.
     */
    private void undoEdition(ViewHolderItem holder, Item item) {
        TaskExecutionManager.getInstance().removeSectionFieldValuesNotAppliedYetOnItemsList(item.getId());

        if (this.thereIsEditableEditTextSectionFieldOnListItems()) {
            this.loadAnswerAndSetVisibilityOnEditTextField(this.getFieldHistoricalValue(this.getFieldHistorical(item, this.editTextField)), holder, item, true);
        }

        if (this.thereIsEditableLogicSectionFieldOnListItems()) {
            this.loadAnswerAndSetVisibilityOnLogicField(this.getFieldHistoricalValue(this.getFieldHistorical(item, this.logicField)), holder, true, item);
        }

        this.manageEditableSectionFieldsButtons(item, holder,false);
        this.notifyDataSetChanged();
    }

    /**
     * The baseline of values last set by value expressions comes from the cached expression result
     * when one exists, and otherwise from the field historicals ("" when absent). The values to
     * save are read straight from the views at click time, not from the pending map.
     */
    private void applyEditions(ViewHolderItem holder, Item item) {
        String lastValueSettedByValueExpressionForEditText;
        String lastValueSettedByValueExpressionForLogic;

        if (this.valueExpressionAnswers.containsKey(item.getId())) {
            lastValueSettedByValueExpressionForEditText = this.valueExpressionAnswers.get(item.getId()).getEditTextComponentLastValueSettedByValueExpressions();
            lastValueSettedByValueExpressionForLogic = this.valueExpressionAnswers.get(item.getId()).getLogicComponentLastValueSettedByValueExpressions();
        } else {
            lastValueSettedByValueExpressionForEditText = this.getFieldHistoricalLastValueSettedByValueExpressions(this.getFieldHistorical(item, this.editTextField));
            lastValueSettedByValueExpressionForLogic = this.getFieldHistoricalLastValueSettedByValueExpressions(this.getFieldHistorical(item, this.logicField));
        }

        new ActionSaveSectionFieldsEditionsFromItemList(this.activity
                                                       ,item
                                                       ,this.editTextField
                                                       ,holder.editTextValue.getText().toString()
                                                       ,this.logicField
                                                       ,holder.logicValue.getText().toString()
                                                       ,holder
                                                       ,this
                                                       ,lastValueSettedByValueExpressionForEditText
                                                       ,lastValueSettedByValueExpressionForLogic
                                                       ,holder.editTextValue).execute();
    }

    /**
     * Records the answer before updating the buttons. With auto-save on, it saves at once using
     * the text just written into logicValue.
     */
    private void doFlowAfterClickOnLogicSectionFieldOption(Item item, String logicFieldValue, ViewHolderItem holder) {
        this.onChangeLogicSectionFieldValue(item, logicFieldValue);
        this.manageEditableSectionFieldsButtons(item, holder,true);
        if (autoSaveIsEnable()) {
            applyEditions(holder, item);
        }
    }

    /**
     * A missing historical yields "", which the load methods treat as no answer.
     */
    private String getFieldHistoricalValue(FieldHistorical fieldHistorical) {
        return fieldHistorical==null? "" : fieldHistorical.getValue();
    }

    private String getFieldHistoricalLastValueSettedByValueExpressions(FieldHistorical fieldHistorical) {
        return fieldHistorical==null? "" : fieldHistorical.getLastValueSettedByValueExpressions();
    }

    /**
     * Creates the item's pending entry on the first edit and marks the edit-text answer as
     * changed. getAnswerForSectionFields only prefers the pending value over the historical when
     * this flag is set.
     */
    final void onChangeEditTextSectionFieldValue(Item item, String answer) {
        if (this.editableFieldsAnswers.containsKey(item.getId())) {
            SectionFieldAnswersOnListItems cacheObject = this.editableFieldsAnswers.get(item.getId());
            cacheObject.setEditTextAnswer(answer);
            cacheObject.setEditTextAnswerChanged(true);
        } else {
            SectionFieldAnswersOnListItems cacheObject = new SectionFieldAnswersOnListItems();
            cacheObject.setEditTextAnswer(answer);
            cacheObject.setEditTextAnswerChanged(true);
            this.editableFieldsAnswers.put(item.getId(), cacheObject);
        }
    }

    private boolean hasSomeHistoricalFromSectionAndItem(Item item) {
        return this.getFieldHistoricalService().hasSomeHistoricalFromSectionAndItem(this.section.getId(), item.getId(), TaskExecutionManager.getInstance());
    }

    /**
     * Same pattern for the logic answer. An empty answer, meaning the toggle was cleared, is still
     * recorded as a change.
     */
    final void onChangeLogicSectionFieldValue(Item item, String answer) {
        if (this.editableFieldsAnswers.containsKey(item.getId())) {
            SectionFieldAnswersOnListItems cacheObject = this.editableFieldsAnswers.get(item.getId());
            cacheObject.setLogicAnswer(answer);
            cacheObject.setLogicAnswerChanged(true);
        } else {
            SectionFieldAnswersOnListItems cacheObject = new SectionFieldAnswersOnListItems();
            cacheObject.setLogicAnswer(answer);
            cacheObject.setLogicAnswerChanged(true);
            this.editableFieldsAnswers.put(item.getId(), cacheObject);
        }
    }

    /**
     * Stores the read-only answer without any changed flag, because getAnswerForSectionFields
     * still prefers a historical for the read-only kind.
     */
    final void onChangeReadOnlySectionFieldValue(Item item, String answer) {
        if (this.editableFieldsAnswers.containsKey(item.getId())) {
            this.editableFieldsAnswers.get(item.getId()).setReadOnlyAnswer(answer);
        } else {
            SectionFieldAnswersOnListItems cacheObject = new SectionFieldAnswersOnListItems();
            cacheObject.setReadOnlyAnswer(answer);
            this.editableFieldsAnswers.put(item.getId(), cacheObject);
        }
    }
    /**
     * After removal, the item's next bind runs its value expressions again.
     */
    public void removeValueExpressionFromCache(long idItem) {
        this.valueExpressionAnswers.remove(idItem);
    }

    /**
     * Static so it carries only the adapter and item it was built with. When run, it re-checks
     * whether the item should still be shown.
     */
    private static class RemoveItemRunnable implements Runnable {

        private final ItemsAdapterForRecyclerViewMD adapter;
        private final Item item;

        RemoveItemRunnable(ItemsAdapterForRecyclerViewMD adapter, Item item) {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void run() {
            this.adapter.removeFromAdapterByValidationExpression(this.item);
        }
    }

    /**
     * Runs on a worker thread started by executeExpressions. positionAdapted is the row's position
     * at bind time, and it is later compared with the holder's current position.
     */
    private class ExpressionsRunnable implements Runnable {

        private Item item;
        private ViewHolderItem holder;
        private int positionAdapted;

        public ExpressionsRunnable(ItemsAdapterForRecyclerViewMD adapter, Item item, ViewHolderItem holder, int positionAdapted) {
            this.item = item;
            this.holder = holder;
            this.positionAdapted = positionAdapted;
        }

        @Override
        public void run() {
            TaskExecutionManager taskExecutionManager = ItemsAdapterForRecyclerViewMD.this.taskExecutionManager;
            // The current item must be set before the expressions run and is cleared in finally,
            // so a failing expression never leaves a stale current item for the next run. Rows
            // share the cloned manager, so each run holds its lock for the whole evaluation.
            final HashMap<Long, AnswersFromValueExpressionsToSectionFieldsOnItemsList> valueExpressionsAnswers;

            // Rows share the cloned manager, so holding its lock for the whole evaluation keeps
            // two rows from overwriting each other's current item.
            synchronized (taskExecutionManager) {
                taskExecutionManager.setCurrentItemForExpression(this.item);
                try {
                    valueExpressionsAnswers = taskExecutionManager.getExpressionsController().executeShowItemsValueExpressions(section.getId(), taskExecutionManager).getItemsWithAnswerFromExpression();
                } catch(Exception exception) {
                    exception.printStackTrace();
                    ExecutionExpressionsFromItemsListService.showAlertMessageForErrorOnExecuteItemValueExpressionsFromSectionFieldsOnList(activity, exception);
                    return;
                } finally {
                    taskExecutionManager.clearCurrentItemForExpression();
                }
            }

            final ViewHolderItem viewHolder = holder;
            final Item currentItem = this.item;
            final int currentPositionAdapted = positionAdapted;

            // View updates must happen on the UI thread, so results are posted through the row's
            // root view.
            holder.rootView.post(new Runnable() {
                @Override
                public void run() {
                    int adapterPositionOfViewHolder = viewHolder.getAdapterPosition();
                    // The holder may have been recycled to another item while the expressions ran.
                    // For example, a holder bound at position 5 and rebound at 12 drops the
                    // result. Because nothing is cached then, the item is evaluated again on its
                    // next bind.
                    if (currentPositionAdapted==adapterPositionOfViewHolder) {
                        if (valueExpressionsAnswers!=null && !valueExpressionsAnswers.isEmpty()) {
                            if (valueExpressionsAnswers.containsKey(Long.valueOf(currentItem.getId()))) {
                                // A component's text is replaced only when the expression answer
                                // differs from the answer currently resolved for it. This keeps
                                // the edit text from being rewritten, and the watcher from firing,
                                // when nothing changed.
                                boolean readOnlyValueUpdated = !valueExpressionsAnswers.get(Long.valueOf(currentItem.getId())).getReadOnlyComponentAnswerFromValueExpression().equals(getAnswerForSectionFields(0, currentItem));
                                boolean editTextValueUpdated = !valueExpressionsAnswers.get(Long.valueOf(currentItem.getId())).getEditTextComponentAnswerFromValueExpression().equals(getAnswerForSectionFields(1, currentItem));
                                boolean logicValueUpdated = !valueExpressionsAnswers.get(Long.valueOf(currentItem.getId())).getLogicComponentAnswerFromValueExpression().equals(getAnswerForSectionFields(2, currentItem));

                                // Caching happens only when a result is applied, which suppresses
                                // further runs for this item.
                                valueExpressionAnswers.put(Long.valueOf(currentItem.getId()), valueExpressionsAnswers.get(currentItem.getId()));
                                setComponentsValuesFromValueExpression(valueExpressionsAnswers.get(Long.valueOf(currentItem.getId()))
                                        , viewHolder
                                        , currentItem
                                        , readOnlyValueUpdated
                                        , editTextValueUpdated
                                        , logicValueUpdated);

                                if (mustEnableSaveButtonAfterRunExpressions(valueExpressionsAnswers.get(Long.valueOf(currentItem.getId()))
                                        , editTextValueUpdated
                                        , logicValueUpdated
                                        , currentItem)) {
                                    manageEditableSectionFieldsButtons(currentItem, viewHolder, true);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * `&&` binds tighter than `||`. The result is true when the expressions gave a non-empty
     * edit-text or logic answer and one of those two values changed, or when the item already has
     * a changed pending answer. For example, a non-empty logic answer that differs from the stored
     * one gives true.
     */
    final boolean mustEnableSaveButtonAfterRunExpressions(AnswersFromValueExpressionsToSectionFieldsOnItemsList valueExpressionsAnswers, boolean editTextValueUpdated, boolean logicValueUpdated, Item item) {
        boolean containsEditableFieldsAnswerForItem = this.editableFieldsAnswers.containsKey(Long.valueOf(item.getId()));
        boolean alreadyExistsAnswerForItem = false;

        if (containsEditableFieldsAnswerForItem) {
            alreadyExistsAnswerForItem = this.editableFieldsAnswers.get(Long.valueOf(item.getId())).editableFieldsAnswerWasChanged();
        }

        return (!TextUtils.isEmpty(valueExpressionsAnswers.getEditTextComponentAnswerFromValueExpression()) || !TextUtils.isEmpty(valueExpressionsAnswers.getLogicComponentAnswerFromValueExpression())) && (editTextValueUpdated || logicValueUpdated) || alreadyExistsAnswerForItem;
    }

    /**
     * Starts one new thread per bind that needs evaluation. A row rebound before its first result
     * is posted starts another run, because the cache is filled only after posting.
     */
    private void executeExpressions(ViewHolderItem holder, Item item, int position) {
        if (this.mustExecuteExpressions(item)) {
            new Thread(new ItemsAdapterForRecyclerViewMD.ExpressionsRunnable(this,
                    item,
                    holder,
                    position
            )).start();
        }
    }

    /**
     * Both conditions are needed: expressions must be enabled, and the item must have no cached
     * result yet.
     */
    private boolean mustExecuteExpressions(Item item) {
        return this.expressionsEnabled && !this.valueExpressionAnswers.containsKey(item.getId());
    }

    /**
     * Created on first use and then reused for the adapter's lifetime.
     */
    protected FieldHistoricalService getFieldHistoricalService() {
        if (this.fieldHistoricalService == null) {
            this.fieldHistoricalService = new ServiceProvider(this.activity).getService(FieldHistoricalService.class);
        }

        return fieldHistoricalService;
    }

    /**
     * Read by onCreateViewHolder and setIcon. The value in effect when a holder is created decides
     * which layout it inflates.
     */
    public void setShowAsGrid(boolean showAsGrid) {
        this.showAsGrid = showAsGrid;
    }

    /**
     * Only takes effect when showAsGrid is false, since grid is checked first in
     * onCreateViewHolder and setIcon.
     */
    public void setShowAsBanner(boolean showAsBanner) {
        this.showAsBanner = showAsBanner;
    }
}
