/*
 * Turns a list of MenuItem models into the rows of a menu list. getView inflates one of two row
 * layouts, chosen by a feature toggle, and keeps the row's views in a MenuItemViewHolder stored as
 * the view's tag. Header and divider rows go to updateHeader. Other rows go to one of two update
 * routines, also chosen by the toggle. Services are built once in the constructor but queried on
 * every bind, so unread-message and pending-sync counts are read fresh each time a row is drawn.
 * Selection highlighting follows the current activity type held by TaskExecutionManager.
 */
package com.cyvavik.umovandroid.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.BaseEntity;
import com.cyvavik.umovandroid.model.MenuItem;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.MessageService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.List;

/**
 * Rows are recycled, so each update path sets the visibility of the views it uses instead of
 * relying on the inflated defaults.
 */
public class MenuAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up through
     * getCount and getView.
     */
    private List<MenuItem> items;
    /**
     * Read once at construction and supplies the fallback image URLs used by downloadIcon.
     */
    private SystemParameters systemParameters;
    private MultimediaLinksService multimediaLinksService;
    private MessageService messageService;
    /**
     * Pixel size used as both the width and the height of every downloaded menu icon.
     */
    private int iconSize;
    private CustomThemeService customThemeService;

    private ActivityHistoricalReadyToBeSentService activityHistoricalService;

    private MediaHistoricalReadyToBeSentService mediaHistoricalService;
    private FeatureToggleService featureToggleService;

    /**
     * Creates every helper service once per adapter, so a bind does not construct services.
     */
    public MenuAdapter(Context context, List<MenuItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.multimediaLinksService = new MultimediaLinksService(this.context);
        this.systemParameters = new SystemParametersService(context).getSystemParameters();
        messageService = new MessageService(context);

        // getDimension returns a float in pixels, and the int cast drops the fraction.
        iconSize = (int) context.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
        customThemeService = new CustomThemeService(this.context);
        activityHistoricalService = new ActivityHistoricalReadyToBeSentService(this.context);
        featureToggleService = new FeatureToggleService();
        mediaHistoricalService = new MediaHistoricalReadyToBeSentService(this.context);
    }

    /**
     * Shared by both item-row routines. The icon is made visible again because updateHeader hides
     * it on rows that may later be recycled for ordinary items.
     */
    private void configureMenuItem(MenuItemViewHolder menuItem, MenuItem menuItemModel) {

        // 12dp on the top, right and bottom, with no left padding so the text sits against the
        // icon.
        int padding = UMovUtils.convertDpToPixel(context, 12.0F);
        menuItem.icon.setVisibility(View.VISIBLE);
        menuItem.description.setText(menuItemModel.getDescription());
        menuItem.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, UMovUtils.getRealDimensionSize(context, R.dimen.font_size));
        menuItem.description.setPadding(0, padding, padding, padding);
    }

    /**
     * Shows the unread count only for items flagged for it. For example, 3 unread messages shows
     * "3", while 0 hides the badge instead of showing "0".
     */
    private void configureMessageCounter(MenuItemViewHolder menuItem, MenuItem menuItemModel) {
        if (menuItemModel.isShowCountMessagesPending()) {
            int quantityUnReadMessage = messageService.countUnreadMessages();
            menuItem.messagesPending.setText(String.valueOf(quantityUnReadMessage));
            menuItem.messagesPending.setVisibility(quantityUnReadMessage > 0 ? View.VISIBLE : View.GONE);
        } else {
            menuItem.messagesPending.setVisibility(View.GONE);
        }
    }

    /**
     * The model's icon is set as the service's default drawable before the image call, because
     * that call reads it as its fallback. Swapping the two calls would let a row fall back to the
     * previous row's icon. Activity type wins over activity task, and each uses its own default
     * URL from the system parameters.
     */
    private void downloadIcon(MenuItemViewHolder menuItem, MenuItem menuItemModel) {

        this.multimediaLinksService.setDefaultDrawableImage(menuItemModel.getIcon());

        if (menuItemModel.getActivityType() != null) {
            this.multimediaLinksService.setImageByUrlOrDefaultImage(
                    this.systemParameters.getUrlActivityTypeImageDefault(),
                    menuItemModel.getActivityType().getUrlIconDownload(),
                    menuItem.icon, false, 0, iconSize, iconSize);
        } else if (menuItemModel.getActivityTask() != null) {
            this.multimediaLinksService.setImageByUrlOrDefaultImage(
                    this.systemParameters.getUrlActivityImageDefault(),
                    menuItemModel.getActivityTask().getUrlIconDownload(),
                    menuItem.icon, false, 0, iconSize, iconSize);
        } else {
            // With no type or task, no URLs are passed, so what the row shows is left to the
            // service's fallback handling.
            this.multimediaLinksService.setImageByUrlOrDefaultImage(
                    null, null, menuItem.icon, false, 0,
                    iconSize, iconSize);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * An item is selected in one of two cases. The first is when no activity type is current and
     * the item's action is ActionShowTasks. The second is when the current type's id equals the
     * item's activity type id. For example, with a current type of id 5, only items whose activity
     * type has id 5 match, and the ActionShowTasks entry does not.
     */
    private boolean isMenuItemSelected(MenuItem menuItem) {
        BaseEntity currentActivityType = TaskExecutionManager.getInstance().getCurrentActivityType();
        return ((currentActivityType == null && menuItem.getAction() instanceof ActionShowTasks) ||
                (currentActivityType != null && menuItem.getActivityType() != null && currentActivityType.getId() == menuItem.getActivityType().getId()));
    }

    /**
     * Headers and dividers report as disabled, which makes them non-clickable. getView also uses
     * this result to send them to updateHeader.
     */
    @Override
    public boolean isEnabled(int position) {

        MenuItem menuItemModel = (MenuItem) items.get(position);

        return !menuItemModel.isMenuHeader() && !menuItemModel.isDivider();
    }

    @Override
    @SuppressLint({"DefaultLocale", "InflateParams"})
    public View getView(int position, View convertView, ViewGroup parent) {

        MenuItemViewHolder menuItem;
        MenuItem menuItemModel = (MenuItem) items.get(position);

        // The layout is picked only when a view is first created, so a recycled view keeps the
        // layout it was inflated with.
        if (convertView == null) {

            if (featureToggleService.getFeatureToggle().isEnableLaRepublicaInterface()) {
                convertView = inflater.inflate(R.layout.menu_item_lr, null);
            } else {
                convertView = inflater.inflate(R.layout.menu_item, null);
            }

            menuItem = new MenuItemViewHolder();
            menuItem.layout = convertView.findViewById(R.id.menuLayout);
            menuItem.icon = convertView.findViewById(R.id.menuIcon);
            menuItem.description = convertView.findViewById(R.id.menuDescription);
            menuItem.historicalsPendingSync = convertView.findViewById(R.id.menuCountHistoricalsPendingSync);
            menuItem.messagesPending = convertView.findViewById(R.id.menuCountMessagesPending);
            menuItem.divider = convertView.findViewById(R.id.divider);

            // Storing the holder in the tag lets recycled views skip the findViewById lookups.
            convertView.setTag(menuItem);

        } else {
            menuItem = (MenuItemViewHolder) convertView.getTag();
        }

        // Enabled rows are ordinary items. Disabled rows are headers or dividers.
        if (isEnabled(position)) {
            if (featureToggleService.getFeatureToggle().isEnableLaRepublicaInterface()) {
                updateMenuItemLaRepublicaUIVersion(menuItem, menuItemModel);
            } else {
                updateMenuItem(menuItem, menuItemModel);
            }
        } else {
            updateHeader(menuItem, menuItemModel);
        }

        return convertView;
    }

    /**
     * A divider row hides the whole menu layout and shows only the divider bar. A header row shows
     * uppercased text with no icon and no counters.
     */
    @SuppressLint("DefaultLocale")
    private void updateHeader(MenuItemViewHolder menuItem, MenuItem menuItemModel) {
        if (menuItemModel.isDivider()) {
            showActivitiesTasksDividerAndHideMenuLayout(menuItem);
            // The divider takes the theme's primary color only in the default interface. The
            // toggled layout keeps its own background.
            if (!this.featureToggleService.getFeatureToggle().isEnableLaRepublicaInterface()) {
                menuItem.divider.setBackgroundColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());
            }
        } else {
            showMenuLayoutAndHideActivitiesTasksDivider(menuItem);

            menuItem.icon.setVisibility(View.GONE);
            // Null or empty descriptions become "" so toUpperCase is never called on null.
            menuItem.description.setText(TextUtils.isEmpty(menuItemModel.getDescription()) ? "" : menuItemModel.getDescription().toUpperCase());
            menuItem.description.setTextColor(ContextCompat.getColor(context, R.color.black_1));
            menuItem.description.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            menuItem.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, UMovUtils.getRealDimensionSize(context, R.dimen.font_size_menu_header));
            int paddingTop = UMovUtils.convertDpToPixel(context, 24.0F);
            int padding = UMovUtils.convertDpToPixel(context, 12.0F);

            // A labelled header gets 24dp of top padding to set it apart from the rows above. An
            // empty header gets only 12dp.
            if (TextUtils.isEmpty(menuItem.description.getText().toString())) {
                menuItem.description.setPadding(0, padding, padding, padding);
            } else {
                menuItem.description.setPadding(0, paddingTop, padding, padding);
            }

            // Both counters are hidden because a recycled view may still show counts from an
            // earlier item row.
            menuItem.historicalsPendingSync.setVisibility(View.GONE);
            menuItem.messagesPending.setVisibility(View.GONE);
        }
    }

    /**
     * Draws an item row in the default interface: icon, text, selection styling, the pending-sync
     * counter and the message counter.
     */
    private void updateMenuItem(MenuItemViewHolder menuItem, MenuItem menuItemModel) {
        showMenuLayoutAndHideActivitiesTasksDivider(menuItem);

        downloadIcon(menuItem, menuItemModel);

        configureMenuItem(menuItem, menuItemModel);

        // A selected item is drawn in black_1 and bold. An unselected item is drawn in black_1 at
        // half alpha and normal weight.
        boolean isSelected = isMenuItemSelected(menuItemModel);

        int selectedColor = ContextCompat.getColor(context, R.color.black_1);
        int unselectedColor = UMovUtils.adjustAlpha(ContextCompat.getColor(context, R.color.black_1), 0.5f);

        menuItem.description.setTextColor(isSelected ? selectedColor : unselectedColor);

        if (isMenuItemSelected(menuItemModel)) {
            menuItem.description.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            menuItem.description.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // Combines the two pending counts. With 4 activity records and 2 media records the text
        // reads "<data>: 4 / <media>: 2". With only one count above zero, just that part is shown.
        // With both at zero, the counter is hidden.
        if (menuItemModel.isShowCountHistoricalsPendingSync()) {
            int quantityActivityHistorical = activityHistoricalService.getRecordsCount();
            int quantityMediaHistorical = mediaHistoricalService.getRecordsCount();

            if (quantityActivityHistorical > 0 && quantityMediaHistorical > 0) {
                menuItem.historicalsPendingSync.setVisibility(View.VISIBLE);
                menuItem.historicalsPendingSync.setText(context.getResources().getString(R.string.data) + ": " + quantityActivityHistorical + " / " + context.getResources().getString(R.string.media) + ": " + quantityMediaHistorical);
            } else {
                if (quantityActivityHistorical > 0) {
                    menuItem.historicalsPendingSync.setVisibility(View.VISIBLE);
                    menuItem.historicalsPendingSync.setText(context.getResources().getString(R.string.data) + ": " + quantityActivityHistorical);
                } else {
                    if (quantityMediaHistorical > 0) {
                        menuItem.historicalsPendingSync.setVisibility(View.VISIBLE);
                        menuItem.historicalsPendingSync.setText(context.getResources().getString(R.string.media) + ": " + quantityMediaHistorical);
                    } else {
                        menuItem.historicalsPendingSync.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            menuItem.historicalsPendingSync.setVisibility(View.GONE);
        }

        configureMessageCounter(menuItem, menuItemModel);
    }

    /**
     * Draws an item row in the toggled layout. It skips the selection color, bold text and
     * pending-sync counter, and leaves the historicalsPendingSync view untouched.
     */
    private void updateMenuItemLaRepublicaUIVersion(MenuItemViewHolder menuItem, MenuItem menuItemModel) {
        showMenuLayoutAndHideActivitiesTasksDivider(menuItem);
        downloadIcon(menuItem, menuItemModel);
        configureMenuItem(menuItem, menuItemModel);
        configureMessageCounter(menuItem, menuItemModel);
    }

    /**
     * Used for divider rows. It is the inverse of showMenuLayoutAndHideActivitiesTasksDivider, and
     * the two together keep exactly one of the two parts visible.
     */
    private void showActivitiesTasksDividerAndHideMenuLayout(MenuItemViewHolder menuItemItemView) {
        menuItemItemView.layout.setVisibility(View.GONE);
        menuItemItemView.divider.setVisibility(View.VISIBLE);
    }

    private void showMenuLayoutAndHideActivitiesTasksDivider(MenuItemViewHolder menuItemItemView) {
        menuItemItemView.layout.setVisibility(View.VISIBLE);
        menuItemItemView.divider.setVisibility(View.GONE);
    }

    /**
     * Caches the child views of one row. The layout and divider are the two mutually exclusive
     * parts of a row.
     */
    static class MenuItemViewHolder {
        LinearLayout layout;
        ImageView icon;
        TextView description;
        TextView historicalsPendingSync;
        TextView messagesPending;
        LinearLayout divider;
    }
}
