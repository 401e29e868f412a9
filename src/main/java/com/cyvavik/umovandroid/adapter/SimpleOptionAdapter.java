/*
 * Binds a list of option models into RecyclerView rows with an icon, a description and optional
 * details, and runs the model's action when a row is tapped. Each bind attaches a fresh click
 * listener that runs the action either on the current thread or through execute and then dismisses
 * the dialog given to setDialog. setDialog must therefore be called before any row can be clicked.
 */
package com.cyvavik.umovandroid.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.SimpleOptionModel;
import com.cyvavik.umovandroid.service.MultimediaLinksService;

import java.util.List;

public class SimpleOptionAdapter extends Adapter<ViewHolder> {
	
	final private Context context;
	final private List<SimpleOptionModel> models;
	final private int iconSize;
	final private MultimediaLinksService multimediaLinksService;
	private Dialog dialog;
	
	public SimpleOptionAdapter (Context context, List<SimpleOptionModel> models) {
		this.context = context;
		this.models = models;
		multimediaLinksService = new MultimediaLinksService(context);
		// Icon size in pixels, read once from the dimension resource and used as both width and
		// height for icons loaded by URL.
		iconSize = (int)context.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
	}
	
	@Override
	public int getItemCount() {
		return models.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		SimpleOptionModel model = models.get(position);
		// onCreateViewHolder only ever creates OptionViewHolder, so this cast holds.
		OptionViewHolder vh = (OptionViewHolder)holder;
		setIcon(vh.icon, model);
		setDescription (vh.description, model);
		setDetails(vh.details, model);
		onSelected(vh.rootView, model);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.simple_option_element, null);
		return new OptionViewHolder(view);
	}
	
	@Override
	public long getItemId(int position) {
		// Item ids are the positions themselves, so they do not follow an item if the list
		// changes.
		return position;
	}
	
	protected void onSelected(View item, final SimpleOptionModel model) {
		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The model decides where its action runs: executeOnCurrentThread or execute.
				if (model.isExecuteActionOnCurrentThread()) {
					model.getAction().executeOnCurrentThread();
				} else {
					model.getAction().execute();
				}
				
				// The dialog is dismissed after the action starts; the dialog field stays null
				// until setDialog is called.
				dialog.dismiss();
				
			}
		});
	}	
	
	protected void setDescription (TextView description, SimpleOptionModel model) {
		description.setText(model.getDescription());
	}	
	
	protected void setDetails (TextView details, SimpleOptionModel model) {
		// Null or empty details hide the details view entirely rather than leaving a blank line.
		if (TextUtils.isEmpty(model.getDetails())) {
			details.setVisibility(View.GONE);
		} else {
			details.setVisibility(View.VISIBLE);
			details.setText(model.getDetails());
		}
	}	
	
	class OptionViewHolder extends ViewHolder {
		final View rootView;
		final ImageView icon;
		final TextView description;
		final TextView details;
		
		public OptionViewHolder (View view) {
			super(view);
			rootView = view;
			icon = (ImageView)view.findViewById(R.id.simpleOptionIcon);
			description = (TextView)view.findViewById(R.id.simpleOptionDescription);
			details = (TextView)view.findViewById(R.id.simpleOptionDetails);
		}
	}
	
	public void setDialog (Dialog dialog) {
		this.dialog = dialog;
	}

	protected void setIcon(ImageView icon, SimpleOptionModel model) {
		// A resource id of 0 loads the icon by URL, with the default URL as the fallback; -10
		// hides the icon; any other value is used as a drawable resource.
		if (model.getResourceImageId() == 0) {
			multimediaLinksService.setImageByUrlOrDefaultImage(model.getUrlDefaultIconDownload(), model.getUrlIconDownload(), icon, false, 0, iconSize, iconSize);
		} else if (model.getResourceImageId() == -10) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setImageResource(model.getResourceImageId());
		}	
	}
}
