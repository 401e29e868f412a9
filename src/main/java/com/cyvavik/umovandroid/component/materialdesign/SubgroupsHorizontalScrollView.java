/*
 * Shows the subgroups (item groups) of a section as a horizontal strip. Each label is the group's
 * description, followed by its item count when validation expressions do not hide items in the
 * current section. The selected label takes the theme's primary color. After every measure pass
 * the strip scrolls to the current item group, found through the view tag the base class sets from
 * the item id. Status icons are delegated to ItemGroupService.
 */
package com.cyvavik.umovandroid.component.materialdesign;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemGroupService;
import com.cyvavik.umovandroid.service.ValidationExpressionService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

public class SubgroupsHorizontalScrollView extends UMovHorizontalScrollView<ItemGroup> {

    private CustomTheme customTheme;
    /**
     * Captured once at construction. Later changes of the current section affect the count check
     * but not setIcon, which still uses this value.
     */
    private Section section;

    private ValidationExpressionService validationExpressionService;
    private ItemGroupService itemGroupService;
    private FieldHistoricalService fieldHistoricalService;

    public SubgroupsHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        customTheme = new CustomThemeService(context).getCustomTheme();
        validationExpressionService = new ValidationExpressionService(context);
        itemGroupService = new ItemGroupService(context);
        fieldHistoricalService = new FieldHistoricalService(context);
        section = TaskExecutionManager.getInstance().getCurrentSection();
    }

    /**
     * Queried on every label built, against the current section at that moment rather than the
     * stored one.
     */
    private boolean thereAreNotValidationExpressionFromItems() {
        return !validationExpressionService.thereAreValidationExpressionsThatHideItemsForSection(TaskExecutionManager.getInstance().getCurrentSection());
    }

    @Override
    protected int getDefaultDescriptionColor() {
        return ContextCompat.getColor(getContext(), R.color.gray_1);
    }

    @Override
    protected Bitmap getDefaultImage() {
        return BitmapStaticIcons.subgroupIcon;
    }

    /**
     * Example: "Tools" with 3 items gives "Tools (3) " with a trailing space. With 0 items, or
     * when expressions hide items, it gives "Tools".
     */
    protected String getDescriptionAndCountItems(String description, int countItems) {
        StringBuilder descriptionAndCountItems = new StringBuilder();
        descriptionAndCountItems.append(description);
        if (countItems > 0 && thereAreNotValidationExpressionFromItems()) {
            descriptionAndCountItems.append(" (");
            descriptionAndCountItems.append(String.valueOf(countItems));
            descriptionAndCountItems.append(") ");
        }
        return descriptionAndCountItems.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs on each measure. The lookup compares the current group's id with each item's tag,
        // which the base class set from the item id.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ItemGroup currentItemGroup = TaskExecutionManager.getInstance().getCurrentItemGroup();
        if (currentItemGroup != null) {
            View view = itemContainer.findViewWithTag(currentItemGroup.getId());
            if (view != null) {
                // Scrolls so that the item's left edge sits at the start of the visible area.
                scrollTo(view.getLeft(), 0);
                invalidate();
            }
        }
    }

    protected void setDescription(TextView descriptionView, ItemGroup itemGroup, boolean selected) {
        descriptionView.setText(getDescriptionAndCountItems(itemGroup.getDescription(), itemGroup.getCountItems()));
        // The accessibility text is the plain description, without the count.
        descriptionView.setContentDescription(itemGroup.getDescription());
        if (selected) {
            descriptionView.setTextColor(ColorStateList.valueOf(customTheme.getComponentsPrimaryColor()));
        } else {
            // Same gray_1 that restoreAllDescriptionsToUnselectedState applies to every label.
            descriptionView.setTextColor(getDefaultDescriptionColor());
        }
    }

    /**
     * Unlike the activities strip, there is no dimming step. Icon and label go to the most
     * recently added item's views.
     */
    public void setImageAndDescription(ItemGroup itemGroup, boolean selected) {
        setIcon(itemGroup);
        setDescription(descriptionView, itemGroup, selected);
    }

    @Override
    protected void setIcon(ItemGroup itemGroup) {
        // The service decides the alert icon for this group, using the section captured at
        // construction and field history.
        itemGroupService.manageStatusIcon(section, itemGroup, fieldHistoricalService, alertIcon);
        ImageLoaderListener imageLoaderListener = multimediaLinksService.createImageLoaderListener(progressBar);
        multimediaLinksService.setImageByUrlOrDefaultImage(systemParameters.getUrlSubgroupImageDefault(), itemGroup.getUrlIconDownload(),
                icon, false, imageLoaderListener, 0, getImageViewDimension(), getImageViewDimension(), null);
    }

}
