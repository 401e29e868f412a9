/*
 * Lays out a section's tasks as a two-column grid in which each adapter row binds two consecutive
 * tasks. The row count is half the task count, rounded up, or zero when the section is collapsed.
 * A menu-wide expand/collapse request overrides the section's own flag. For each row,
 * onBindItemViewHolder fills the first card from index 2×row and the second from 2×row+1, or makes
 * the second card invisible when the list runs out. It sets click, long-press, icon loading and
 * detail fields on each card through the base class helpers.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableTaskSection;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.PicassoService;
import com.cyvavik.umovandroid.util.ExpandOrCollapseAllTasksModel;
import com.cyvavik.umovandroid.view.larepublica.FooterViewHolder;
import com.cyvavik.umovandroid.view.larepublica.HeaderViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

public class ExpandableVerticalGridTaskSection extends ExpandableTaskSection {
    public ExpandableVerticalGridTaskSection(
            String sectionTagIdentifier, Activity activity, ActivityType activityType, String title, List<Task> tasks, int gridCols,
            SectionedRecyclerViewAdapter sectionAdapter,
            boolean showHeaderDataLocationAndTask,
            String taskExhibitionField1,
            String taskExhibitionField2,
            String taskExhibitionField3,
            String taskExhibitionField4) {
        // gridCols is passed as the library's content item ratio, and the header uses the shared
        // task-section header layout.
        super(sectionTagIdentifier, activity, R.layout.fragment_task_section_header, gridCols, title, sectionAdapter);
        // The list is held by reference, and each row count and binding reads it again through
        // getTasks.
        super.setTasks(tasks);
        this.showHeaderDataLocationAndTask = showHeaderDataLocationAndTask;
        this.taskExhibitionField1 = taskExhibitionField1;
        this.taskExhibitionField2 = taskExhibitionField2;
        this.taskExhibitionField3 = taskExhibitionField3;
        this.taskExhibitionField4 = taskExhibitionField4;
        super.setActivityType(activityType);
    }

    @Override
    public int getContentItemsTotal() {
        ExpandOrCollapseAllTasksModel.Companion companion = ExpandOrCollapseAllTasksModel.Companion;
        // While the menu adjust flag is set, the global expanded value is copied into this
        // section's flag. It stays there after a header click clears the flag, so the section
        // keeps that state until it is toggled.
        this.expanded =
                companion.getAdjustExpandOrCollapseByMenu() ?
                    companion.getExpanded() : this.expanded;
        if (this.expanded) {
            // Rounds up so an odd last task still gets a row. For example, 5 tasks give 5/2+1 = 3
            // rows, 4 tasks give 2 rows and an empty list gives 0.
            if (this.getTasks().size() % 2 == 0)
                return this.getTasks().size() / 2;
            return (this.getTasks().size() / 2) + 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new FooterViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(this.activity, view);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new CustomGridCardViewHolder(view);
    }

    /**
     * Null-safe because a card layout may lack a given WebView.
     */
    private void setClickListenerOnUMovWebView(Task task, int taskPosition, WebView uMovWebView) {
        if (uMovWebView != null) {
            uMovWebView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTask(task, taskPosition, false);
                }
            });
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Keeps the row index before it is doubled. Both cards of a row pass this row index to
        // selectedTask. For example, row 3 binds tasks 6 and 7, and both report position 3.
        int initialPosition = position;
        CustomGridCardViewHolder itemViewHolder = (CustomGridCardViewHolder) holder;

        // Only circular icons take the theme's primary color as their border.
        if (itemViewHolder.imgItem1 != null
                && itemViewHolder.imgItem1 instanceof CircleImageView)
            ((CircleImageView)itemViewHolder.imgItem1)
                    .setBorderColor(this.getCustomTheme().getComponentsPrimaryColor());

        // each row holds two cards
        position *= 2;

        // *** FIRST CARD ****
        Task task = this.getTasks().get(position);
        // Lets a tap on a detail WebView select the task too
        this.setClickListenerOnUMovWebView(task, initialPosition, itemViewHolder.taskSectionFirstDetail1AsWebView);
        // The first card's WebViews report the row index. The second card's WebViews report the
        // row index too, as does its root view.
        this.setClickListenerOnUMovWebView(task, initialPosition, itemViewHolder.taskSectionSecondDetail1AsWebView);
        this.setClickListenerOnUMovWebView(task, initialPosition, itemViewHolder.taskSectionThirthDetail1AsWebView);
        this.setClickListenerOnUMovWebView(task, initialPosition, itemViewHolder.taskSectionFourthDetail1AsWebView);

        this.setValuesToDetails(task,
                itemViewHolder.taskSectionFirstDetail1AsTextView,
                itemViewHolder.taskSectionSecondDetail1AsTextView,
                itemViewHolder.taskSectionThirthDetail1AsTextView,
                itemViewHolder.taskSectionFourthDetail1AsTextView,
                itemViewHolder.taskSectionFirstDetail1AsWebView,
                itemViewHolder.taskSectionSecondDetail1AsWebView,
                itemViewHolder.taskSectionThirthDetail1AsWebView,
                itemViewHolder.taskSectionFourthDetail1AsWebView);

        itemViewHolder.rootView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTask(task, initialPosition, false);
            }
        });

        // Sets task icon
        if (itemViewHolder.imgItem1 != null) {
            // The listener and the Picasso callback both receive the card's progress bar. The icon
            // is requested square, at imageViewDimensionAsGrid per side, with the system default
            // image URL as a fallback.
            ImageLoaderListener imageLoaderListener = this.getMultimediaLinksService()
                    .createImageLoaderListener(itemViewHolder.progressBar1);
            this.getMultimediaLinksService().setImageByUrlOrDefaultImage(
                    this.systemParameters.getUrlLocationImageDefault(),
                    task.getUrlIconDownload(),
                    itemViewHolder.imgItem1,
                    false,
                    imageLoaderListener,
                    0,
                    imageViewDimensionAsGrid,
                    imageViewDimensionAsGrid,
                    PicassoService.createPicassoCallback(itemViewHolder.progressBar1));
        }

        // Long-press on the card opens the map, data-location and analytical-query options for
        // this task.
        this.showOptionsMenuFromMapDataLocationTaskAndAnaliticalQuery(itemViewHolder.rootView1, task);

        // **** SECOND CARD *****
        View rootView2 = itemViewHolder.rootView2;
        // Index of the second card in the row. It is past the end only on the last row of an
        // odd-sized list.
        position += 1;
        if (position < this.getTasks().size()) {
            Task secondCardTask = this.getTasks().get(position);
            if (itemViewHolder.imgItem2 != null
                    && itemViewHolder.imgItem2 instanceof CircleImageView)
                ((CircleImageView)itemViewHolder.imgItem2)
                        .setBorderColor(this.getCustomTheme().getComponentsPrimaryColor());

            this.setClickListenerOnUMovWebView(secondCardTask, initialPosition, itemViewHolder.taskSectionFirstDetail2AsWebView);
            this.setClickListenerOnUMovWebView(secondCardTask, initialPosition, itemViewHolder.taskSectionSecondDetail2AsWebView);
            this.setClickListenerOnUMovWebView(secondCardTask, initialPosition, itemViewHolder.taskSectionThirthDetail2AsWebView);
            this.setClickListenerOnUMovWebView(secondCardTask, initialPosition, itemViewHolder.taskSectionFourthDetail2AsWebView);

            this.setValuesToDetails(secondCardTask,
                    itemViewHolder.taskSectionFirstDetail2AsTextView,
                    itemViewHolder.taskSectionSecondDetail2AsTextView,
                    itemViewHolder.taskSectionThirthDetail2AsTextView,
                    itemViewHolder.taskSectionFourthDetail2AsTextView,
                    itemViewHolder.taskSectionFirstDetail2AsWebView,
                    itemViewHolder.taskSectionSecondDetail2AsWebView,
                    itemViewHolder.taskSectionThirthDetail2AsWebView,
                    itemViewHolder.taskSectionFourthDetail2AsWebView);

            // Made visible explicitly because a reused holder may have been hidden on the last row
            // of an earlier binding.
            rootView2.setVisibility(View.VISIBLE);
            rootView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTask(secondCardTask, initialPosition, false);
                }
            });

            // Sets task icon
            if (itemViewHolder.imgItem2 != null) {
                ImageLoaderListener imageLoaderListener = this.getMultimediaLinksService()
                        .createImageLoaderListener(itemViewHolder.progressBar2);
                this.getMultimediaLinksService().setImageByUrlOrDefaultImage(
                        this.systemParameters.getUrlLocationImageDefault(),
                        secondCardTask.getUrlIconDownload(),
                        itemViewHolder.imgItem2,
                        false,
                        imageLoaderListener,
                        0,
                        imageViewDimensionAsGrid,
                        imageViewDimensionAsGrid,
                        PicassoService.createPicassoCallback(itemViewHolder.progressBar2));
            }
            this.showOptionsMenuFromMapDataLocationTaskAndAnaliticalQuery(itemViewHolder.rootView2, secondCardTask);
        } else {
            // INVISIBLE, unlike GONE, still takes up its layout space.
            rootView2.setVisibility(View.INVISIBLE);
        }
    }
}
