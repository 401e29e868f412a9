/*
 * Lists an activity's visible sections, each with its icon, a status mark, and a dimmed or
 * full-strength look. The filtered list, the execution state and the services are fixed at
 * construction. Each bind works out the row's state from those. The section holding the incomplete
 * item gets an alert mark and bold text. A complete section gets a check mark. Only those two
 * kinds show the cancel icon. Tapping a row runs ActionExecuteSection, and tapping the cancel icon
 * runs ActionCancelSection.
 */
package com.cyvavik.umovandroid.adapter.materialdesign;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionCancelSection;
import com.cyvavik.umovandroid.action.ActionExecuteSection;
import com.cyvavik.umovandroid.action.ActionShowMedia;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.List;

/**
 * Sections of the current activity on the material design sections screen: the visible sections
 * only, each with its icon, a status mark (alert for the section holding the incomplete item,
 * check for a complete one), dimmed while it cannot be executed yet, and a cancel icon for
 * sections that already hold data. Tapping a section executes it.
 */
public class SectionsAdapterMD extends RecyclerView.Adapter<SectionsAdapterMD.SectionViewHolder> {

    private final Activity activity;
    /**
     * Holds only the visible sections, and positions index this filtered list, not the list passed
     * in.
     */
    private final List<Section> sections;
    private final ExecutionState executionState;
    private final SectionService sectionService;
    private final MultimediaLinksService multimediaLinksService;
    private final SystemParametersService systemParametersService;
    private final int imageIconSize;

    public SectionsAdapterMD(Activity activity, List<Section> sections, ExecutionState executionState) {
        this.activity = activity;
        this.sectionService = new SectionService(activity);
        // Filtered once, as on the old interface's sections list.
        this.sections = sectionService.getVisibleSections(sections);
        this.executionState = executionState;
        this.multimediaLinksService = new MultimediaLinksService(activity);
        this.systemParametersService = new SystemParametersService(activity);
        // getDimension gives pixels as a float, and the cast truncates them; the value is used for
        // both the width and the height of the icon.
        this.imageIconSize = (int) activity.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
    }

    private boolean isSectionHasIncompleteItem(Section section) {
        // False for every section when there is no execution state, so no row is then bold or
        // marked with an alert.
        return executionState != null && executionState.getIncompleteItemSectionId() == section.getId();
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.generic_list_adapter_new_list_item, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        final Section section = sections.get(position);

        setIcon(holder.icon, holder.statusIcon, section);

        holder.description.setText(section.getDescription());
        holder.description.setTypeface(null, isSectionHasIncompleteItem(section) ? Typeface.BOLD : Typeface.NORMAL);
        // The inflated layout may lack a details view, and findViewById then gives null, hence the
        // check.
        if (holder.details != null) {
            holder.details.setVisibility(View.GONE);
        }
        configureEnabled(section, holder.icon, holder.description);

        // The cancel icon is shown only for a complete section or the one holding the incomplete
        // item, and is hidden otherwise.
        holder.action.setVisibility(section.isComplete() || isSectionHasIncompleteItem(section) ? View.VISIBLE : View.GONE);
        holder.action.setImageBitmap(BitmapStaticIcons.clearBlackIcon);
        // Click listeners are set again on each bind, so a recycled row acts on the section it now
        // shows.
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionCancelSection(activity, section).execute();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionExecuteSection(activity, section).execute();
            }
        });
    }

    private void setIcon(ImageView icon, ImageView statusIcon, final Section section) {
        statusIcon.setVisibility(View.VISIBLE);
        // The alert mark takes precedence: a section that is both complete and holds the
        // incomplete item shows the alert.
        if (isSectionHasIncompleteItem(section)) {
            statusIcon.setImageBitmap(BitmapStaticIcons.alertIcon);
        } else if (section.isComplete()) {
            statusIcon.setImageBitmap(BitmapStaticIcons.completedIcon);
        } else {
            statusIcon.setVisibility(View.GONE);
        }

        final String url = section.getUrlIconDownload();
        // Cleared first, so a recycled row loses the media long press of the section it showed
        // before.
        icon.setOnLongClickListener(null);
        if (!TextUtils.isEmpty(url)) {
            final MultimediaLinksService.MultimediaIdResult result = multimediaLinksService.getMultimediaId(url);
            // A long press opens the media only when the icon URL resolves to a valid multimedia
            // id; otherwise the icon has no long press.
            if (result.isValidMultimediaId()) {
                icon.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new ActionShowMedia(activity, result.getMultimediaId(), url, "I").execute();
                        return true;
                    }
                });
            }
        }
        // Passes the system parameters' default section image along with the section's URL, drawn
        // at imageIconSize on both sides.
        multimediaLinksService.setImageByUrlOrDefaultImage(systemParametersService.getSystemParameters().getUrlSectionImageDefault(),
                url, icon, false, 0, imageIconSize, imageIconSize);
    }

    /**
     * Full strength for a complete section, the one holding the incomplete item, or one without a
     * predecessor still to execute; a finisher section with other mandatory sections pending is
     * always dimmed.
     */
    private void configureEnabled(Section section, ImageView icon, TextView description) {
        // Works out the finisher flag against this adapter's visible list and stores it on the
        // section before the check below reads it.
        section.setActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted(
                sectionService.isActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted(section, sections));
        int textColor = ContextCompat.getColor(activity, R.color.gray_4);
        // A section with none of the three conditions, such as one that is neither complete nor
        // holds the incomplete item and still has a predecessor, is dimmed. A complete section
        // whose finisher flag is true is dimmed as well.
        if ((section.isComplete() || isSectionHasIncompleteItem(section)
                || !sectionService.hasPredecessorSection(section, TaskExecutionManager.getInstance()))
                && !section.isActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted()) {
            description.setTextColor(UMovUtils.adjustAlpha(textColor, 1.0f));
            // Full alpha is 255; the dimmed branch uses 126 for the icon and half alpha for the
            // gray text.
            icon.setImageAlpha(255);
        } else {
            description.setTextColor(UMovUtils.adjustAlpha(textColor, 0.5f));
            icon.setImageAlpha(126);
        }
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final ImageView statusIcon;
        final TextView description;
        final ImageView action;
        final TextView details;

        SectionViewHolder(View view) {
            super(view);
            // Looked up once per holder so binding does not search the view tree again.
            icon = (ImageView) view.findViewById(R.id.generic_list_adapter_new_list_item_icon);
            statusIcon = (ImageView) view.findViewById(R.id.generic_list_adapter_new_list_item_over_icon);
            description = (TextView) view.findViewById(R.id.generic_list_adapter_new_list_item_description);
            action = (ImageView) view.findViewById(R.id.generic_list_adapter_new_list_item_action);
            details = (TextView) view.findViewById(R.id.generic_list_adapter_new_list_item_details);
        }
    }
}
