/*
 * Shows one collapsible section of task cards in a sectioned RecyclerView, with a header that has
 * a title and an arrow, one card per task, and a footer. The constructor passes a fixed header
 * layout and the caller's item layout to the superclass, then stores the tasks and display
 * settings. getContentItemsTotal sets how many item rows the adapter sees. It returns every task
 * when the section is expanded or the show mode is 1, and zero otherwise. A header click flips the
 * expanded state and refreshes the adapter so the count is read again. Item binding wires each
 * card's clicks to selectedTask, loads its image, and sets its status, chat and WhatsApp icons.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableTaskSection;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionOpenChat;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.PicassoService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.util.ExpandOrCollapseAllTasksModel;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.larepublica.FooterViewHolder;
import com.cyvavik.umovandroid.view.larepublica.HeaderViewHolder;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ExpandableVerticalTaskSection extends ExpandableTaskSection {

    /**
     * Item layout resource id, compared with the banner layout in onBindItemViewHolder to choose
     * how the image is loaded.
     */
    private final int layout;

    public ExpandableVerticalTaskSection(
            String header, Activity activity, ActivityType activityType, String message, List<Task> tasks,
            int layout, SectionedRecyclerViewAdapter adapter, boolean showHeaderDataLocationAndTask, String taskExhibitionField1,
            String taskExhibitionField2, String taskExhibitionField3, String taskExhibitionField4) {

        // The header always uses the task section header layout, while items use the layout the
        // caller passes.
        super(header, activity, R.layout.fragment_task_section_header, layout, message, adapter);

        setTasks(tasks);
        this.layout = layout;

        this.showHeaderDataLocationAndTask = showHeaderDataLocationAndTask;
        this.taskExhibitionField1 = taskExhibitionField1;
        this.taskExhibitionField2 = taskExhibitionField2;
        this.taskExhibitionField3 = taskExhibitionField3;
        this.taskExhibitionField4 = taskExhibitionField4;

        super.setActivityType(activityType);
    }

    /**
     * Banner images load with a true flag, 0 for all three numeric sizes and a trailing false,
     * while the grid path passes imageViewDimensionAsGrid for width and height.
     */
    private void inflateImageViewWhenBannerLayout(ExpandableVerticalTaskCardViewHolder holder, Task task, ImageLoaderListener imageLoaderListener) {

        // Em tablets a imagem usa altura fixa de 200dp
        if (UMovUtils.isXLargeScreen(activity)) {
            // Converts 200dp to pixels with the screen density, so a density of 2.0 gives a fixed
            // height of 400 px.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, activity.getResources().getDisplayMetrics());
            holder.imgItem.getLayoutParams().height = height;
        }
        holder.imgItem.setContentDescription(task.getDescription());

        getMultimediaLinksService().setImageByUrlOrDefaultImage(systemParameters.getUrlLocationImageDefault(), task.getUrlIconDownload(),
                holder.imgItem, true, imageLoaderListener, 0, 0, 0, PicassoService.createPicassoCallback(holder.progressBar), false);
    }

    /**
     * A null web view is skipped because a card layout may not hold a web view for every detail
     * slot.
     */
    private void setClickListenerOnUMovWebView(final Task task, final int position, WebView umovwebview) {
        if (umovwebview != null) {
            umovwebview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes false as the third argument, as the card root click does, so it acts
                    // like a normal tap on the card.
                    selectedTask(task, position, false);
                }
            });
        }
    }

    /**
     * A card layout without a chat view gets no chat icon at all.
     */
    private void showChatIcon(final Task task, ExpandableVerticalTaskCardViewHolder holder) {

        if (holder.chat == null) {
            return;
        }

        if (task.isEnableChat()) {
            // The badge icon variant is chosen only when the task has unread chat messages.
            if (task.isHasChatMessageNotRead())
                holder.chat.setImageBitmap(BitmapStaticIcons.chatWithBadgeGrayIcon);
            else
                holder.chat.setImageBitmap(BitmapStaticIcons.chatGrayIcon);

            holder.chat.setVisibility(View.VISIBLE);
            holder.chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the chat for this task's id with the activity as context.
                    new ActionOpenChat(activity, task.getId()).execute();
                }
            });

        } else {
            // When chat is off, only the view is hidden and any click listener from an earlier
            // bind stays on the recycled view.
            holder.chat.setVisibility(View.GONE);
        }
    }

    private void showWhatsAppIcon(final Task task, final int position, ExpandableVerticalTaskCardViewHolder holder) {

        if (holder.whatsApp == null) {
            return;
        }

        // Shows the WhatsApp icon only for tasks that flag it, and hides it otherwise.
        if (task.isMustShowWhatsAppActivityTaskIcon()) {
            holder.whatsApp.setImageBitmap(BitmapStaticIcons.whatsappIcon);
            holder.whatsApp.setVisibility(View.VISIBLE);
            holder.whatsApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The WhatsApp icon selects the task with true as the third argument, unlike
                    // the card and web view clicks, which pass false.
                    selectedTask(task, position, true);
                }
            });

        } else {
            holder.whatsApp.setVisibility(View.GONE);
        }
    }

    @Override
    public int getContentItemsTotal() {

        boolean adjustExpandOrCollapseByMenu = ExpandOrCollapseAllTasksModel.Companion.getAdjustExpandOrCollapseByMenu();
        // While the menu override is active, the global expanded value is copied into this
        // section's own field, so a later header toggle starts from the value the menu set.
        expanded = adjustExpandOrCollapseByMenu ? ExpandOrCollapseAllTasksModel.Companion.getExpanded() : expanded;

        // Mode 1 lists every task even when collapsed, so for 5 tasks a collapsed section reports
        // 0 rows in other modes and 5 in mode 1.
        if (expanded || TaskExecutionManager.getModeShowTasks() == 1) {
            return getTasks().size();
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new FooterViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(activity, view);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ExpandableVerticalTaskCardViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder1) {

        // The cast holds because the adapter builds header holders through getHeaderViewHolder.
        final HeaderViewHolder headerHolder = (HeaderViewHolder) holder1;

        headerHolder.tvTitle.setText(title);

        headerHolder.tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.gray_5));
        headerHolder.line.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));

        // A null title hides the whole header row, and the header then takes no clicks.
        if (title == null) {
            headerHolder.rootView.setVisibility(View.GONE);
        } else {
            headerHolder.rootView.setVisibility(View.VISIBLE);
        }

        headerHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu override must be cleared first, or the next getContentItemsTotal call
                // would replace the toggled value with the global one and undo the click.
                ExpandOrCollapseAllTasksModel.Companion.clearExpandOrCollapseByMenu();
                expanded = !expanded;
                headerHolder.imgArrow.setImageResource(
                        expanded ? R.drawable.ic_keyboard_arrow_up_black_18dp : R.drawable.ic_keyboard_arrow_down_black_18dp
                );
                // A full refresh makes the adapter ask getContentItemsTotal again, so the cards
                // appear or vanish.
                sectionAdapter.notifyDataSetChanged(); //do not forget call notify data set chagned
            }
        });

        // The arrow is set again on every bind so a recycled header shows this section's current
        // state.
        headerHolder.imgArrow.setImageResource(
                expanded ? R.drawable.ic_keyboard_arrow_up_black_18dp : R.drawable.ic_keyboard_arrow_down_black_18dp
        );
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder1, final int position) {

        final ExpandableVerticalTaskCardViewHolder holder = (ExpandableVerticalTaskCardViewHolder) holder1;

        // Configure dinamica de cores
        if (holder.imgItem instanceof CircleImageView) {
            ((CircleImageView) holder.imgItem).setBorderColor(getCustomTheme().getComponentsPrimaryColor());
        }

        // Position is an index into this section's own task list, so it is valid only while the
        // count is not zero.
        final Task task = getTasks().get(position);

        // Se o dado estiver como webview tambem devemos permitir o clique no proprio item estilo menu
        setClickListenerOnUMovWebView(task, position, holder.taskSectionFirstDetailAsWebView);
        setClickListenerOnUMovWebView(task, position, holder.taskSectionSecondDetailAsWebView);
        setClickListenerOnUMovWebView(task, position, holder.taskSectionThirthDetailAsWebView);
        setClickListenerOnUMovWebView(task, position, holder.taskSectionFourthDetailAsWebView);

        setValuesToDetails(task, holder.taskSectionFirstDetail, holder.taskSectionSecondDetail, holder.taskSectionThirthDetail, holder.taskSectionFourthDetail,
                holder.taskSectionFirstDetailAsWebView, holder.taskSectionSecondDetailAsWebView, holder.taskSectionThirthDetailAsWebView, holder.taskSectionFourthDetailAsWebView);

        final View rootView = holder.rootView;
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTask(task, position, false);
            }
        });

        // Only layouts that hold an image view load an image, and the progress bar goes to both
        // the loader listener and the Picasso callback.
        if (holder.imgItem != null) {
            ImageLoaderListener imageLoaderListener = getMultimediaLinksService().createImageLoaderListener(holder.progressBar);
            if (layout == R.layout.fragment_task_section_item_banner) {
                inflateImageViewWhenBannerLayout(holder, task, imageLoaderListener);
            } else {
                getMultimediaLinksService().setImageByUrlOrDefaultImage(systemParameters.getUrlLocationImageDefault(), task.getUrlIconDownload(),
                        holder.imgItem, false, imageLoaderListener, 0, imageViewDimensionAsGrid, imageViewDimensionAsGrid,
                        PicassoService.createPicassoCallback(holder.progressBar));
            }
        }

        setTaskStatus(task, holder.taskStatus);
        // These steps run after the root click listener is set, because the options menu is
        // attached to the same root view.
        showOptionsMenuFromMapDataLocationTaskAndAnaliticalQuery(rootView, task);
        showWhatsAppIcon(task, position, holder);
        showChatIcon(task, holder);
    }
}
