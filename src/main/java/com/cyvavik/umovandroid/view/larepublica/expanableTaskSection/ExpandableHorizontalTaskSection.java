/*
 * Builds one expandable section that shows all of a group's tasks as a single horizontally
 * scrolling row of cards. The constructor stores the task list and display options, then loadViews
 * inflates one CardView per task up front, sized from the screen width and the card type, and
 * keeps them in cardsObjects. The section reports one content item when expanded and none when
 * collapsed. Binding that item moves the prebuilt cards into the row's container, so cards are
 * created once per section and only re-parented on later binds.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableTaskSection;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.CardObject;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.PicassoService;
import com.cyvavik.umovandroid.util.ExpandOrCollapseAllTasksModel;
import com.cyvavik.umovandroid.view.larepublica.FooterViewHolder;
import com.cyvavik.umovandroid.view.larepublica.HeaderViewHolder;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExpandableHorizontalTaskSection extends ExpandableTaskSection {

    private final TaskViewType viewTaskType;
    /**
     * One entry per task, in task order, filled by loadViews and read on every bind; only the card
     * view of each entry is read in this class.
     */
    private final List<CardObject> cardsObjects = new ArrayList<>();
    /**
     * How many cards fit across the screen: 3 for CARD_33, 2 for CARD_50 and 1 for every other
     * view type; set once in the constructor.
     */
    private final int widthDivision;

    public ExpandableHorizontalTaskSection(String sectionTagIdentifier, final Activity activity, ActivityType activityType, String groupDescription, List<Task> tasks,
                                           final TaskViewType viewTaskType, final SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter,
                                           final boolean showHeaderDataLocationAndTask,
                                           final String taskExhibitionField1, String taskExhibitionField2, String taskExhibitionField3,
                                           String taskExhibitionField4) {

        // The header uses fragment_task_section_header and the single content item uses
        // horizontal_scroll_view, whose holder exposes the container the cards are added to.
        super(sectionTagIdentifier, activity, R.layout.fragment_task_section_header, R.layout.horizontal_scroll_view, groupDescription, sectionedRecyclerViewAdapter);
        // Tasks, view type and width divisor must be set before loadViews runs last, since it
        // reads them while sizing and building the cards.
        this.setTasks(tasks);
        this.viewTaskType = viewTaskType;
        if (viewTaskType == TaskViewType.CARD_33) {
            widthDivision = 3;
        } else if (viewTaskType == TaskViewType.CARD_50) {
            widthDivision = 2;
        } else {
            widthDivision = 1;
        }

        this.showHeaderDataLocationAndTask = showHeaderDataLocationAndTask;
        this.taskExhibitionField1 = taskExhibitionField1;
        this.taskExhibitionField2 = taskExhibitionField2;
        this.taskExhibitionField3 = taskExhibitionField3;
        this.taskExhibitionField4 = taskExhibitionField4;

        super.setActivityType(activityType);
        loadViews();
    }

    /**
     * Returns each card's width in pixels: the screen width minus 30 when all tasks fit on one
     * screen, or minus 70 when they do not, then divided by widthDivision with integer division.
     * For a 1080-pixel-wide screen and CARD_33, three tasks give (1080 - 30) / 3 = 350 and four
     * give (1080 - 70) / 3 = 336; for CARD_100, one task gives 1050 and two give 1010. An empty
     * task list takes the first branch for CARD_33 and CARD_50 and the second for other types.
     */
    private int getCardWidthByTaskListSize() {
        // Pegar o tamanho da tela para poder calcular o tamanho de cada CARD.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;

        int cardWidth = screenWidth;
        // Switching on a null viewTaskType throws NullPointerException, so the section needs a
        // non-null type even though the constructor's == checks accept null.
        switch (viewTaskType) {
            case CARD_33:
                if (getTasks().size() <= 3) {
                    cardWidth -= 30;
                    cardWidth = cardWidth / widthDivision;
                } else {
                    cardWidth = screenWidth - 70;
                    cardWidth = cardWidth / widthDivision;
                }
                break;
            case CARD_50:
                if (getTasks().size() <= 2) {
                    cardWidth -= 30;
                    cardWidth = cardWidth / widthDivision;
                } else {
                    cardWidth = screenWidth - 70;
                    cardWidth = cardWidth / widthDivision;
                }
                break;
            // CARD_100 and any other view type share this case; their divisor is 1, so each card
            // spans the screen width less the margin.
            case CARD_100:
            default:
                if (getTasks().size() == 1) {
                    cardWidth -= 30;
                    cardWidth = cardWidth / widthDivision;
                } else {
                    cardWidth = screenWidth - 70;
                    cardWidth = cardWidth / widthDivision;
                }
                break;
        }
        return cardWidth;
    }

    /**
     * Runs once from the constructor; with an empty task list it builds nothing and the row stays
     * empty.
     */
    private void loadViews() {
        // Inserir as TASKS dentro da horizontal section.
        int sizeOfCard = getCardWidthByTaskListSize();
        for (final Task task : getTasks()) {

            CardObject cardObject = new CardObject();
            CardView cardViewTask;

            // CARD_100 has its own card layout and every other view type uses the shared one; the
            // factory in this package only passes CARD_33, CARD_50 and CARD_100, so the first two
            // differ only in the computed width.
            if (viewTaskType == TaskViewType.CARD_100) {
                cardViewTask = (CardView) activity.getLayoutInflater().inflate(R.layout.fragment_task_section_item_card100, null);
            } else {
                cardViewTask = (CardView) activity.getLayoutInflater().inflate(R.layout.fragment_task_section_item_card55_and33, null);
            }
            // Width is fixed to the computed card width and height fills the row; inflating with a
            // null parent gives the card no layout params of its own, so these are the ones it
            // keeps.
            FrameLayout.LayoutParams cardLayout = new FrameLayout.LayoutParams(sizeOfCard, FrameLayout.LayoutParams.MATCH_PARENT);
            cardViewTask.setLayoutParams(cardLayout);

            TextView taskSectionFirstDetailAsTextView = (TextView) cardViewTask.findViewById(R.id.taskSectionFirstDetail);
            TextView taskSectionSecondDetailAsTextView = (TextView) cardViewTask.findViewById(R.id.taskSectionSecondDetail);
            TextView taskSectionThirthDetailAsTextView = (TextView) cardViewTask.findViewById(R.id.taskSectionThirdDetail);
            TextView taskSectionFourthDetailAsTextView = (TextView) cardViewTask.findViewById(R.id.taskSectionFourthDetail);

            WebView taskSectionFirstDetailAsWebView = (WebView) cardViewTask.findViewById(R.id.taskSectionFirstDetailAsWebView);
            WebView taskSectionSecondDetailAsWebView = (WebView) cardViewTask.findViewById(R.id.taskSectionSecondDetailAsWebView);
            WebView taskSectionThirthDetailAsWebView = (WebView) cardViewTask.findViewById(R.id.taskSectionThirdDetailAsWebView);
            WebView taskSectionFourthDetailAsWebView = (WebView) cardViewTask.findViewById(R.id.taskSectionFourthDetailAsWebView);

            // Adicionar um OnClickListener  em cada WebView para quando o usuário clicar em cima
            // do WebView, selecionar a TASK.
            setClickListenerOnUMovWebView(task, taskSectionFirstDetailAsWebView);
            setClickListenerOnUMovWebView(task, taskSectionSecondDetailAsWebView);
            setClickListenerOnUMovWebView(task, taskSectionThirthDetailAsWebView);
            setClickListenerOnUMovWebView(task, taskSectionFourthDetailAsWebView);

            ImageView imgItem = (ImageView) cardViewTask.findViewById(R.id.imgItem);
            ImageView taskStatus = (ImageView) cardViewTask.findViewById(R.id.taskStatus);

            ProgressBar progressBar = (ProgressBar) cardViewTask.findViewById(R.id.taskSectionProgressBar);

            // The same progress bar is handed both to this image loader listener and to the
            // Picasso callback passed below.
            final ImageLoaderListener theImageLoaderListener = getMultimediaLinksService().createImageLoaderListener(progressBar);

            MultimediaLinksService multimediaLinksService = getMultimediaLinksService();
            // Passes the default location image URL and the task's icon URL to the image service
            // for imgItem, with imageViewDimensionAsGrid as both the width and the height.
            multimediaLinksService.setImageByUrlOrDefaultImage(systemParameters.getUrlLocationImageDefault(), task.getUrlIconDownload(), imgItem,
                    false, theImageLoaderListener, 0, imageViewDimensionAsGrid, imageViewDimensionAsGrid, PicassoService.createPicassoCallback(progressBar));

            setTaskStatus(task, taskStatus);

            // Setar os campos no card.
            setValuesToDetails(task, taskSectionFirstDetailAsTextView, taskSectionSecondDetailAsTextView, taskSectionThirthDetailAsTextView,
                    taskSectionFourthDetailAsTextView, taskSectionFirstDetailAsWebView, taskSectionSecondDetailAsWebView,
                    taskSectionThirthDetailAsWebView, taskSectionFourthDetailAsWebView);

            // A click on the card body selects the task with the same arguments, 0 and false, as
            // the WebView listeners, so both paths behave alike.
            cardViewTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTask(task, 0, false);
                }
            });

            cardViewTask.setMinimumWidth(100);
            // Only the card, the image and the four TextViews are kept; the WebViews stay
            // reachable only through the card itself.
            cardObject.setCardView(cardViewTask);
            cardObject.setImageView(imgItem);
            cardObject.setTextView1(taskSectionFirstDetailAsTextView);
            cardObject.setTextView2(taskSectionSecondDetailAsTextView);
            cardObject.setTextView3(taskSectionThirthDetailAsTextView);
            cardObject.setTextView4(taskSectionFourthDetailAsTextView);

            cardsObjects.add(cardObject);

            showOptionsMenuFromMapDataLocationTaskAndAnaliticalQuery(cardViewTask, task);
        }
    }

    /**
     * findViewById returns null when the inflated card layout lacks that WebView id, so a missing
     * WebView is skipped instead of failing.
     */
    private void setClickListenerOnUMovWebView(final Task task, WebView webView) {
        if (webView != null) {
            webView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTask(task, 0, false);
                }
            });
        }
    }

    /**
     * The whole card row counts as one content item, so this returns 1 when expanded and 0 when
     * collapsed. When the global adjust flag is set, the shared expanded value overwrites this
     * section's own before the count is taken, so the section follows the menu's expand or
     * collapse choice.
     */
    @Override
    public int getContentItemsTotal() {
        boolean isAdjustExpandOrCollapseFlag = ExpandOrCollapseAllTasksModel.Companion.getAdjustExpandOrCollapseByMenu();
        if (isAdjustExpandOrCollapseFlag) {
            // É preciso ajustar as seções expandidas com a variavel expanded de acordo com o menu Expand ou Collapse ou a atual no formulário.
            expanded = ExpandOrCollapseAllTasksModel.Companion.getExpanded();
        }

        return expanded ? 1 : 0;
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
        // Built for the one content item; the holder wraps the horizontal scroll view and the
        // container the cards go into.
        return new ExpandableHorizontalTaskCardViewHolder(view);
    }

    /**
     * The card views are shared across binds; detaching them from any parent first avoids adding a view that
     * already has a parent, which Android rejects.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableHorizontalTaskCardViewHolder itemHolder = (ExpandableHorizontalTaskCardViewHolder) holder;
        // Remover todas os CARDS da linha horizontal para voltar a montar.
        itemHolder.elementsContainer.removeAllViews();

        // Cards are re-added in task order, so the row always lists the tasks in the order given
        // to the constructor.
        for (CardObject cardObject : cardsObjects) {
            View cardView = cardObject.getCardView();
            if (cardView.getParent() instanceof ViewGroup) {
                ((ViewGroup) cardView.getParent()).removeView(cardView);
            }
            itemHolder.elementsContainer.addView(cardView);
        }
    }
}
