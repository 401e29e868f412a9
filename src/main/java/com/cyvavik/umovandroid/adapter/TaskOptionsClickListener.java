/*
 * Handles a tap on a task's options icon by building a dialog with no title that lists options for
 * that task. The title shows the task description in the custom theme's primary colour. The list
 * always starts with an execute entry, followed by data and map entries only when the system
 * parameters ask to show location and task header data. Item taps go to
 * TaskOptionsItemClickListener, which receives this listener and the dialog.
 */
package com.cyvavik.umovandroid.adapter;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.ArrayList;
import java.util.List;

class TaskOptionsClickListener implements View.OnClickListener {
	final Task task;
	final TaskGridAdapterNew taskGridAdapter;
	
	TaskOptionsClickListener (TaskGridAdapterNew taskGridAdapter, Task task) {
		this.taskGridAdapter = taskGridAdapter;
		this.task =task;
	}
	@Override
	public void onClick(View v) {
		// A new dialog is built on each tap, and touching outside it closes it.
		final Dialog dialog = new Dialog(taskGridAdapter.activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		View layout = taskGridAdapter.activity.getLayoutInflater().inflate(R.layout.layout_alert_dialog_list_new, null);
		
		TextView title = (TextView) layout.findViewById(R.id.layoutAlertDialogListTextViewTitle);
		title.setTextColor((new CustomThemeService(taskGridAdapter.activity)).getCustomTheme().getComponentsPrimaryColor());
		
		title.setText(task.getDescription());
		
		ListView listView = (ListView) layout.findViewById(R.id.layoutAlertDialogList_listView_list);
		
		// The list holds either one option or three, in the order execute, data, map.
		List<Object> items = new ArrayList<Object>();
		
		items.add(taskGridAdapter.new TaskGridOptionItem(LanguageService.getValue(taskGridAdapter.activity, "general.execute"), R.drawable.execute, ""));
		
		if (taskGridAdapter.systemParameters.isShowHeaderDataLocationAndTask()) {
			
			// The data and map entries take their icon URLs from system parameters; when a URL is
			// empty, mustLoadIconByRecordOnAlertDialogList returns false for that entry.
			items.add(taskGridAdapter.new TaskGridOptionItem(LanguageService.getValue(taskGridAdapter.activity,"general.data"), R.drawable.location_data, taskGridAdapter.systemParameters.getUrlLocationDataImageDefault()));
			items.add(taskGridAdapter.new TaskGridOptionItem(LanguageService.getValue(taskGridAdapter.activity,"general.map"), R.drawable.location_map, taskGridAdapter.systemParameters.getUrlMapImageDefault()));
		}
		
		AlertDialogListAdapter adapter = new AlertDialogListAdapter(items, taskGridAdapter.activity);
		listView.setAdapter(adapter);
		
		dialog.setContentView(layout);

		listView.setOnItemClickListener(new TaskOptionsItemClickListener(this, dialog));
		
		dialog.show();
	}	
}
