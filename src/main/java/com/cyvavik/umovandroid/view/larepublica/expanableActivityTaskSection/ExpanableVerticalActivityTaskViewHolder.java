/*
 * View holder for one row of the vertical list: it looks up the row's views once so binding can
 * reuse them when the row is recycled.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableActivityTaskSection;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;

public class ExpanableVerticalActivityTaskViewHolder extends RecyclerView.ViewHolder {
	final public View rootView;
	final public ProgressBar progressBar;
	final public ImageView imgItem;
	final public ImageView activityStatus;
	final public TextView activityTaskExhibitionDescription;

	public ExpanableVerticalActivityTaskViewHolder(View itemView) {
		super(itemView);
		this.rootView = itemView;
		// findViewById returns null when the layout lacks the id; the section checks imgItem for
		// null before it loads an image.
		this.progressBar =  itemView.findViewById(R.id.activityProgressBar);
		this.imgItem = itemView.findViewById(R.id.imgActivityTask);
		this.activityStatus = itemView.findViewById(R.id.activityStatus);
		this.activityTaskExhibitionDescription = itemView.findViewById(R.id.activityTaskSectionDescription);
	}
}
