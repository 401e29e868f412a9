/*
 * getItem makes a fresh OnlyOneItemByPageFragment for each page and hands it this adapter, its
 * item and its position. Through the adapter, each page reaches the public bind methods, which
 * take that page's views. Those methods share one set of services, one execution state and one
 * section, all fixed in the constructor. Image binding drives a progress bar tinted from the
 * custom theme. Taps lead to two actions: the page view selects the item, and the action icon
 * executes or cancels it.
 */
package com.cyvavik.umovandroid.adapter.materialdesign;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvavik.umovandroid.action.ActionExecuteOrCancelItemOnItemsAdapter;
import com.cyvavik.umovandroid.action.ActionOnSelectItemFromAdapter;
import com.cyvavik.umovandroid.action.ActionShowMedia;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.fragment.materialdesign.OnlyOneItemByPageFragment;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.PicassoService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.List;

/**
 * The items of the items screen one per page (OnlyOneItemByPageFragment): each page shows the
 * item's image in full size, its status, description and action icon, bound by this adapter the
 * same way the items list binds its rows.
 */
public class ItemsAdapterForViewPagerMD extends FragmentStatePagerAdapter {

    private final Activity activity;
    private final List<Item> items;
    private final Section section;
    private final boolean selectable;
    private final ItemsFragmentMD itemsFragment;
    private final ExecutionState executionState;
    private final ItemService itemService;
    private final FieldHistoricalService fieldHistoricalService;
    private final MultimediaLinksService multimediaLinksService;
    private final SystemParametersService systemParametersService;
    private OnlyOneItemByPageFragment currentFragment;

    public ItemsAdapterForViewPagerMD(FragmentManager fragmentManager, Activity activity, List<Item> items, Section section,
                                      boolean selectable, ItemsFragmentMD itemsFragment) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps androidx's older paging behavior. Under it,
        // fragments are told their visibility through setUserVisibleHint when the current page
        // changes.
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.activity = activity;
        this.items = items;
        this.section = section;
        this.selectable = selectable;
        this.itemsFragment = itemsFragment;
        // The execution state is read once here, and every page binds against that same object.
        this.executionState = new ExecutionStateService(activity).getExecutionState();
        this.itemService = new ItemService(activity);
        this.fieldHistoricalService = new FieldHistoricalService(activity);
        this.multimediaLinksService = new MultimediaLinksService(activity);
        this.systemParametersService = new SystemParametersService(activity);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call. FragmentStatePagerAdapter calls getItem only when
        // a page's fragment must be created, not when restored state can be used.
        OnlyOneItemByPageFragment fragment = new OnlyOneItemByPageFragment();
        fragment.setAdapter(this);
        fragment.setItem(items.get(position));
        fragment.setPosition(position);
        return fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Pages are rebuilt on every change, as items are added while they load.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes each notifyDataSetChanged destroy and rebuild every live page. Pages
        // never keep a stale item after the list changes.
        return POSITION_NONE;
    }

    public void setCurrentFragment(OnlyOneItemByPageFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    /**
     * This runs the same per-item field history query as the list adapter. Each call queries
     * again.
     */
    private boolean isCollected(Item item) {
        return fieldHistoricalService.hasSomeHistoricalFromSectionAndItem(section.getId(), item.getId(), TaskExecutionManager.getInstance());
    }

    /**
     * Completion mode 2 is the complete-all-items mode.
     */
    private boolean isSectionCompleteAllItemsMode() {
        return section.getItemCompletionMode() == 2;
    }

    /**
     * SRC_IN keeps the spinner's shape but swaps its colour for the theme's components primary
     * colour.
     */
    public void paintProgressBar(ProgressBar progressBar) {
        progressBar.getIndeterminateDrawable().setColorFilter(
                new CustomThemeService(activity).getCustomTheme().getComponentsPrimaryColor(), PorterDuff.Mode.SRC_IN);
    }

    public void setImage(ImageView image, ProgressBar progressBar, final Item item) {
        // The progress bar is made visible before loading starts. Both the loader listener and the
        // Picasso callback below receive it.
        progressBar.setVisibility(View.VISIBLE);
        final String url = item.getUrlIconDownload();
        if (!TextUtils.isEmpty(url)) {
            final MultimediaLinksService.MultimediaIdResult result = multimediaLinksService.getMultimediaId(url);
            // The long-press viewer is attached only when the URL yields a valid multimedia id.
            if (result.isValidMultimediaId()) {
                image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new ActionShowMedia(activity, result.getMultimediaId(), url, "I").execute();
                        return true;
                    }
                });
            }
        } else {
            // An empty URL clears any long-press listener, so a press does nothing.
            image.setOnLongClickListener(null);
        }
        // The system parameters' default item image URL goes in alongside the item's own URL.
        multimediaLinksService.setImageByUrlOrDefaultImage(systemParametersService.getSystemParameters().getUrlItemImageDefault(),
                url, image, true, multimediaLinksService.createImageLoaderListener(progressBar), 0, 0, 0,
                PicassoService.createPicassoCallback(progressBar));
    }

    public void setOnSelectedClickListener(View view, final Item item, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set even when the adapter is not selectable, so the view stays
                // clickable, but a tap then does nothing.
                if (selectable) {
                    new ActionOnSelectItemFromAdapter(activity, position, section, item, false, null).execute();
                }
            }
        });
    }

    public void setItemStatus(ImageView statusIcon, Item item) {
        // Unlike the list adapter, this passes the section's complete-all-items check rather than
        // false.
        itemService.setImageItemStatusForItemsAdapter(statusIcon, item, executionState, section, isCollected(item),
                isSectionCompleteAllItemsMode());
    }

    public void setDescription(TextView description, Item item) {
        itemService.setItemDescriptionOnItemsAdapter(description, item, executionState, section);
    }

    public void setActionIcon(ImageView actionIcon, Item item) {
        // The complete-all-items check goes in here too, where the list adapter passes false.
        itemService.setActionIconForItemsAdapter(actionIcon, item, executionState, section, isCollected(item), false,
                isSectionCompleteAllItemsMode(), false, false);
    }

    public void setOnActionClickListener(ImageView actionIcon, final Item item) {
        actionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The items fragment is handed to the action here, where the list adapter passes
                // null.
                new ActionExecuteOrCancelItemOnItemsAdapter(activity, section, item, itemsFragment, null).execute();
            }
        });
    }
}
