/*
 * Backs a dialog list of any item type. Items that implement Listable get an icon, either a
 * drawable or an image loaded from a URL. Every item shows its toString text. When the current
 * section allows duplicate items, field-history entries also get a remove button. That button
 * opens a yes/no confirmation, and only a yes runs the removal action, which receives this
 * adapter. System parameters, the image loader, the icon size and the feature toggle are all read
 * once in the constructor.
 */
package com.cyvavik.umovandroid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionRemoveFieldHistoricalFromSectionWithDuplicatedItems;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Listable;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.List;

public class AlertDialogListAdapter extends BaseAdapter {
	
	private final List<?> items;
	private final Activity activity;
	private final SystemParameters systemParameters;
	private final MultimediaLinksService multimediaLinksService;
	private final int iconSize;
	/**
	 * Decides which drawable the remove button uses, depending on whether the material design
	 * interface is enabled.
	 */
	private final FeatureToggle featureToggle;
	
	public AlertDialogListAdapter(List<?> items, Activity activity){
		this.items = items;
		this.activity = activity;
		this.systemParameters = new SystemParametersService(activity).getSystemParameters();
		this.multimediaLinksService = new MultimediaLinksService(activity);
		// The dimension resource is already in pixels; the cast drops the fraction, so 48.7
		// becomes 48.
		this.iconSize = (int) (activity.getResources().getDimension(R.dimen.imageIconSizeForListViewItem));
		this.featureToggle = new FeatureToggleService().getFeatureToggle();
	}
	
	/**
	 * The runnable passes this adapter to the removal action and runs it with
	 * executeOnCurrentThread, on whichever thread runs the runnable.
	 */
	private Runnable getClearHistoricalCallback(final FieldHistorical historical){
		return new Runnable() {
			@Override
			public void run() {
				ActionRemoveFieldHistoricalFromSectionWithDuplicatedItems action = new ActionRemoveFieldHistoricalFromSectionWithDuplicatedItems(activity, historical, AlertDialogListAdapter.this);
				action.executeOnCurrentThread();
			}
		};
	}
	
	private View.OnClickListener getOnClickClearHistoricals(final Object item){
		// The cast means item must be a FieldHistorical. getView only calls this after the
		// instanceof check.
		final Runnable callback = this.getClearHistoricalCallback((com.cyvavik.umovandroid.model.FieldHistorical) item);		
		
		final String answerYes = LanguageService.getValue(activity, "general.yes");		
		final String answerNo = LanguageService.getValue(activity, "general.no");
		
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title is empty and the body is the confirm-delete string plus the item
				// description and a question mark. The callback runs only for the yes answer,
				// because null is passed for no.
				MaterialDesignShowMessageService.getInstance().showConfirmationMessage(activity, "" , activity.getString(R.string.confirmItemDelete) + " " + ((FieldHistorical) item).getItemDescription() + "?", answerYes, answerNo, callback, null);
			}
		};
	}

	@Override
	public int getCount() {
		return this.getItems().size();
	}

    public Section getCurrentSection() {
        return TaskExecutionManager.getInstance().getCurrentSection();
    }

	@Override
	public Object getItem(int position) {		
		return this.getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are stable only while the list order stays the
		// same.
		return position;
	}

	public List<?> getItems(){
		return this.items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderNew viewHolder = null;
		// A recycled view without a holder tag is inflated again instead of being cast.
		if(convertView == null || convertView.getTag() == null){
			viewHolder = new ViewHolderNew();
			convertView = LayoutInflater.from(this.activity).inflate(R.layout.layout_alert_dialog_list_item_new, null);						
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.layoutAlertDialogListItemImageViewImage);
			viewHolder.description = (TextView) convertView.findViewById(R.id.layoutAlertDialogListItemTextViewDescription);
            viewHolder.clearButton = (ImageView) convertView.findViewById(R.id.layoutAlertDialogListItemImageViewClearHistoricals);
			convertView.setTag(viewHolder);			
		} else {
			viewHolder = (ViewHolderNew) convertView.getTag();
		}		
		
		Listable listable;
		
		if(this.getItems().get(position) instanceof Listable) {
			listable = (Listable) this.getItems().get(position);
							
			// Icon choice: if mustLoadIconByRecordOnAlertDialogList is true, the image loads from
			// the item's URL, with the location default image as fallback. In every other case the
			// drawable resource is used, so the first and third branches do the same thing.
			if (listable.mustReturnIconThroughGetDrawableResourceId() && !listable.mustLoadIconByRecordOnAlertDialogList()) {
				viewHolder.icon.setImageResource(listable.getDrawableResourceId());
			}else if (listable.mustLoadIconByRecordOnAlertDialogList()){
                this.multimediaLinksService.setImageByUrlOrDefaultImage(this.systemParameters.getUrlLocationImageDefault(), listable.getUrlIconDownloadForAlertDialogList(), viewHolder.icon, false, 0, iconSize, iconSize);
			}else{
                viewHolder.icon.setImageResource(listable.getDrawableResourceId());
            }
		} else {
            viewHolder.icon.setVisibility(View.GONE);
        }

        // The remove button only appears when the current section allows duplicate items; it is
        // hidden otherwise, so a reused view does not keep it.
        if(getCurrentSection() != null && getCurrentSection().isAllowDuplicateItems() && this.getItems().get(position) instanceof FieldHistorical){
            viewHolder.clearButton.setVisibility(View.VISIBLE);

            // Only the drawable differs between the two interfaces; visibility and listener are
            // set the same way.
            if(featureToggle.isEnableMaterialDesignInterface()){
                viewHolder.clearButton.setImageResource(R.drawable.icon_remove_gray);
            }else{
                viewHolder.clearButton.setImageResource(R.drawable.icon_clear_black);
            }

            viewHolder.clearButton.setOnClickListener(this.getOnClickClearHistoricals(this.getItems().get(position)));
        } else {
            viewHolder.clearButton.setVisibility(View.GONE);
            // Clearing the listener stops a recycled row from still removing the entry it showed
            // before.
            viewHolder.clearButton.setOnClickListener(null);
        }
		
		// Non-Listable items have no icon, so the row shows only this text.
		viewHolder.description.setText(this.getItems().get(position).toString());					
		
		return convertView;
	}
	
	private static class ViewHolderNew {
		ImageView icon;
		TextView description;
        ImageView clearButton;
	}

}
