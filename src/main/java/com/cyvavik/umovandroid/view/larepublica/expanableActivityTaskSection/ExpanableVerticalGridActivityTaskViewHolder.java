/*
 * View holder for one grid row that shows two activity tasks side by side. Fields ending in 1
 * belong to the left cell and fields ending in 2 to the right cell; every view is looked up once
 * here and reused when the row is recycled.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableActivityTaskSection;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;

public class ExpanableVerticalGridActivityTaskViewHolder extends RecyclerView.ViewHolder {
	public View rootView1;
	public ProgressBar progressBar1;
	public ImageView imgActivityTask1;
	public TextView activityTaskSectionName1;
	public ImageView activityStatus1;

	public View rootView2;
	public ProgressBar progressBar2;
	public ImageView imgActivityTask2;
	public TextView activityTaskSectionName2;
	public ImageView activityStatus2;


	public ExpanableVerticalGridActivityTaskViewHolder(View view) {
		super(view);
		// Views of the first cell, which always receives a task when the row is bound.
		this.rootView1 = view.findViewById(R.id.rootView1);
		this.progressBar1 =  view.findViewById(R.id.activityProgressBar1);
		this.imgActivityTask1 = view.findViewById(R.id.imgActivityTask1);
		this.activityStatus1 = view.findViewById(R.id.activityStatus1);
		this.activityTaskSectionName1 = view.findViewById(R.id.activityTaskSectionName1);

		// Views of the second cell; the section makes rootView2 invisible when an odd task count
		// leaves the last row with only one task.
		this.rootView2 = view.findViewById(R.id.rootView2);
		this.progressBar2 =  view.findViewById(R.id.activityProgressBar2);
		this.imgActivityTask2 = view.findViewById(R.id.imgActivityTask2);
		this.activityStatus2 = view.findViewById(R.id.activityStatus2);
		this.activityTaskSectionName2 = view.findViewById(R.id.activityTaskSectionName2);
	}
}
