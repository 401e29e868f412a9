/*
 * Base class for actions that run in a linked-action chain: doAction calls the subclass's run(),
 * which reports its outcome by replacing the ActionResult through the message, confirm and execute
 * helpers. setResult copies the finish-activity flag into every new result, so that choice
 * survives each replacement. showListData builds a themed list dialog, and picking an item
 * dismisses it and reaches onSelectItemAlertList through runAndCheckResultSafety. For a unique
 * list with a selected-item row, a title icon toggles a search box that refilters uniqueListData
 * on each keystroke. The dialog fields are set only in showListData, so the search helpers must
 * run after it.
 */
package com.cyvavik.umovandroid.action.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.ActionMessage;
import com.cyvavik.umovandroid.action.ActionMessage.ActionMessageCallback;
import com.cyvavik.umovandroid.action.ActionResult;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.adapter.AlertDialogListAdapter;
import com.cyvavik.umovandroid.adapter.TTUniqueListAdapter;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.util.CleanerAccentsAndCedilla;
import com.cyvavik.umovandroid.view.lib.TTActivityBase;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public abstract class ActionBehavior extends LinkedAction implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept in step with the current result by its setter and by setResult, and checked by
	 * finishActivity.
	 */
	private boolean activityMustBeFinishedAfterAction;
	private boolean gravityDescriptionAsCenterOnListOptions;
	/**
	 * Passed to Activity.setResult just before finish; stays RESULT_OK unless setActivityResult
	 * changes it.
	 */
	private int activityResult = Activity.RESULT_OK;
	/**
	 * Root of the inflated dialog layout; it is null until showListData runs, and the search
	 * helpers look up their views in it.
	 */
	private View layoutAlertDialogList;
	private ListView listItems;
	/**
	 * When true, the unique list has one extra leading row, so positions reported on click are
	 * shifted by one.
	 */
	private boolean addSelectedItem;
	/**
	 * Unfiltered source list; filtering builds new adapters from it and never changes it.
	 */
	private Vector<Object> uniqueListData;
	
	public ActionBehavior(Activity activity, boolean showDialogProgress) {
		super(activity, showDialogProgress);
	}
	
	/**
	 * Emptying the text also fires any attached filter watcher, which then restores the full list
	 * before the keyboard is hidden.
	 */
	private void clearSearchFilter(EditText editTextSearch) {
		editTextSearch.setText("");
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
	}

	/**
	 * The title button starts in open mode; each click swaps its listener between the open and
	 * close handlers.
	 */
	private void configureOpenSearchIcon() {
		ImageButton dialogTitleAction = (ImageButton) layoutAlertDialogList.findViewById(R.id.dialogTitleAction);
		dialogTitleAction.setImageResource(R.drawable.icon_search_gray);
		dialogTitleAction.setVisibility(View.VISIBLE);
		dialogTitleAction.setOnClickListener(getAddSearchFilterOnClick());
	}
	
	private void configureSearch() {
		configureOpenSearchIcon();
	}
	
	@SuppressLint("DefaultLocale")
	private void doFilterListData(String textToSearch) {
		
		// Null or empty text restores the full list. Otherwise both sides are cleaned and
		// lowercased, so "SAN" matches "Santos" because "santos" contains "san".
		if (!TextUtils.isEmpty(textToSearch)) {
			Vector<Object> resultFilter = new Vector<Object>();
			for (Object object : uniqueListData) {
				String textObject = CleanerAccentsAndCedilla.getInstance().getCleanAndLowerCase(object.toString());
				String filter = CleanerAccentsAndCedilla.getInstance().getCleanAndLowerCase(textToSearch.toLowerCase());
				if (textObject.toLowerCase().contains(filter.toLowerCase())) {
					resultFilter.add(object);
				}
			}
			// A new adapter is built on every keystroke, so listItems must already be set by
			// showListData.
			TTUniqueListAdapter adapter = new TTUniqueListAdapter(resultFilter, getActivity(), addSelectedItem);
			listItems.setAdapter(adapter);
		}
		else {
			TTUniqueListAdapter adapter = new TTUniqueListAdapter(uniqueListData,getActivity(), addSelectedItem);
			listItems.setAdapter(adapter);
		}

	}

	private OnClickListener getAddSearchFilterOnClick() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchComponents();
				// The listener is swapped so that the next click on the same button closes the
				// search.
				v.setOnClickListener(getRemoveSearchFilterOnClick());
			}
		};
	}

	private OnClickListener getClickOnClearButton(final EditText editTextSearch) {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearSearchFilter(editTextSearch);
				// Resets the list directly as well, in case no filter watcher is attached yet.
				TTUniqueListAdapter adapter = new TTUniqueListAdapter(uniqueListData,getActivity(), addSelectedItem);
				listItems.setAdapter(adapter);
			}
		};
	}
	
	private OnClickListener getRemoveSearchFilterOnClick() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSearchComponents();
				v.setOnClickListener(getAddSearchFilterOnClick());
			}
		};
	}
	
	private TextWatcher getSearchFilterTextChangedListener() {
		return new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				doFilterListData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
	}

	/**
	 * Clearing the text here means that reopening the search starts empty, with the full list
	 * shown.
	 */
	private void hideSearchComponents() {
		LinearLayout llSearchContainer = (LinearLayout) layoutAlertDialogList.findViewById(R.id.searchContainer);
		llSearchContainer.setVisibility(View.GONE);
		EditText editTextSearch = (EditText) llSearchContainer.findViewById(R.id.editTextSearch);
		clearSearchFilter(editTextSearch);
		TTUniqueListAdapter adapter = new TTUniqueListAdapter(uniqueListData, getActivity(), addSelectedItem);
		listItems.setAdapter(adapter);
	}
	
	/**
	 * The item and position are captured as finals so the Runnable can pass them to the subclass
	 * hook.
	 */
	private void onSelectItemAlertListAndCheckResult(final Object item, final int position) {
		runAndCheckResultSafety(new Runnable() {			
			@Override
			public void run() {
				onSelectItemAlertList(item, position);
			}
		});
	}
	
	/**
	 * Shows the search row, focuses it, opens the keyboard and wires the clear button and the live
	 * filter to the same EditText.
	 */
	private void showSearchComponents() {
		final LinearLayout llSearchContainer = (LinearLayout) layoutAlertDialogList.findViewById(R.id.searchContainer);		
		final EditText editTextSearch = (EditText) llSearchContainer.findViewById(R.id.editTextSearch);		
		final ImageButton clearButton = (ImageButton) llSearchContainer.findViewById(R.id.clearEditText);
		llSearchContainer.setVisibility(View.VISIBLE);
		editTextSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the search text is non-empty.
				clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
			}
		});
		editTextSearch.requestFocus();		
		//Keyboard
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editTextSearch, InputMethodManager.SHOW_IMPLICIT);
		// Added after focus and keyboard setup; from here on, every text change refilters the
		// list.
		editTextSearch.addTextChangedListener(getSearchFilterTextChangedListener());
		clearButton.setOnClickListener(getClickOnClearButton(editTextSearch));
	}
	
	/**
	 * Muda o modo da barra de progresso.
	 */
	protected void changeProcessingDialogMode(byte mode) {
		// Changes the mode of the progress dialog held by the executer's async execution.
		getActionExecuter().getSafetyAsyncExecution().getProcessingDialog().setMode(mode);
	}

	@Override
	public void doAction() {
		run();
	}

	/**
	 * Empty hook reached through saveStateForRestore; subclasses override it to save state that
	 * doRollback can restore.
	 */
	public void doBackupOfPreviousState() {

	}
	
	public void doRollback() {

	}
	
	/**
	 * Unlike executeProxyAction, this also asks for the action stack to be cleared before the next
	 * action runs.
	 */
	public void executeNewAction(LinkedAction action) {
		setResult(new ActionResult());
		getResult().setNextAction(action);
		getResult().setClearActionStack(true);
	}
	
	public void executeProxyAction(LinkedAction action) {
		setResult(new ActionResult());
		getResult().setNextAction(action);
	}
	
	public void executeSafety() {
		execute();
	}
	
	/**
	 * Does nothing unless the flag was set; otherwise it hands activityResult back to the caller
	 * and closes the activity.
	 */
	public void finishActivity() {
		if (activityMustBeFinishedAfterAction) {
			getActivity().setResult(activityResult);
			getActivity().finish();
		}
	}
	
	@Override
	public UMovApplication getUMovApplication() {
		// The cast assumes the hosting activity is a TTActivityBase; any other activity throws
		// ClassCastException.
		return ((TTActivityBase) getActivity()).getUMovApplication();
	}
	
	public boolean isGravityDescriptionAsCenterOnListOptions() {
		return gravityDescriptionAsCenterOnListOptions;
	}
	
	public void onConfirmMessageNo() {

	}
	
	public void onConfirmMessageYes() {

	}
	
	protected void onSelectItemAlertList(Object item, int position) {

	}

	/**
	 * Marks the current result for undo; a result must already exist.
	 */
	protected void rollbackAction(){	
		getResult().setUndo(true);
	}

	/**
	 * This method implements the action requested.
	 */
	public abstract void run();

	@Override
	public void saveStateForRestore() {
		doBackupOfPreviousState();
	}
	
	public void setActivityMustBeFinishedAfterAction(
			boolean activityMustBeFinishedAfterAction) {
		// Writes to the current result first, so getResult() must not be null here; later results
		// get the flag through setResult.
		getResult().setFinishActivity(activityMustBeFinishedAfterAction);
		this.activityMustBeFinishedAfterAction = activityMustBeFinishedAfterAction;
	}
	
	public void setActivityResult(int activityResult) {
		this.activityResult = activityResult;
	}
	
	public void setGravityDescriptionAsCenterOnListOptions(
			boolean gravityDescriptionAsCenterOnListOptions) {
		this.gravityDescriptionAsCenterOnListOptions = gravityDescriptionAsCenterOnListOptions;
	}
	
	@Override
	public void setResult(ActionResult result) {
		super.setResult(result);
		// Without this copy, each helper that replaces the result would silently drop the
		// finish-activity choice.
		result.setFinishActivity(activityMustBeFinishedAfterAction);
	}
	
	/**
	 * A null or empty list does nothing. With two or more items, or exactly one item and
	 * runIfOnlyOneItem true, the dialog is posted to the activity handler. With one item and the
	 * flag false, onSelectItemAlertList(item, 0) runs with no dialog.
	 */
	protected void showAlertList(final List<?> list, final String title, boolean runIfOnlyOneItem, final boolean gravityDescriptionAsCenter) {
		if (list != null && !list.isEmpty()) {
			if (list.size() > 1 || (list.size() == 1 && runIfOnlyOneItem)) {
				((TTActivityBase) getActivity()).getHandler().post(new Runnable() {
					public void run() {
						// Because list is non-null, the plain AlertDialogListAdapter is used and
						// search is never set up, whatever the other arguments are.
						showListData(title, list, null, true, true);
					}
				});
			}
			else {
				runAndCheckResult(new Runnable() {
					
					@Override
					public void run() {
						onSelectItemAlertList(list.get(0), 0);
					}
				});
			}
		}
	}
	
	public void showConfirmMessage(String message) {
		showConfirmMessage(message, false, false);
	}

	@SuppressLint("InflateParams")
	protected void showListData(String title, List<?> list, Vector<Object> uniqueListData, boolean addSelectedItem, 
			boolean cancelable) {
		// Stored before any views are built, because the search and click handlers read these
		// fields later.
		this.uniqueListData = uniqueListData;
		this.addSelectedItem = addSelectedItem;
		final List<?> firstListData = list;
		final CustomThemeService service = new CustomThemeService(getActivity());
		CustomTheme customTheme = service.getCustomTheme();
		Context conThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.customDialogTheme);
		AlertDialog.Builder  builder = new AlertDialog.Builder(conThemeWrapper);
		builder.setInverseBackgroundForced(true);
		layoutAlertDialogList = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_dialog_list_new, null);
		TextView tvTitleDialog = (TextView) layoutAlertDialogList.findViewById(R.id.layoutAlertDialogListTextViewTitle);
		// With no title, both the title view and its separator are hidden.
		if (TextUtils.isEmpty(title)) {
			tvTitleDialog.setVisibility(View.GONE);
			layoutAlertDialogList.findViewById(R.id.dialogListTitleSeparator).setVisibility(View.GONE);
		}
		else {
			tvTitleDialog.setTextColor(customTheme.getComponentsPrimaryColor());
			tvTitleDialog.setText(title);	
		}
		
		listItems = (ListView) layoutAlertDialogList.findViewById(R.id.layoutAlertDialogList_listView_list);
		// A non-null list takes priority. Only when it is null is uniqueListData shown, and search
		// is offered only if addSelectedItem is true.
		if (list != null) {
			listItems.setAdapter(new AlertDialogListAdapter(list, getActivity()));
		}
		else {

			if (addSelectedItem) {
				configureSearch();
			}

			TTUniqueListAdapter adapter = new TTUniqueListAdapter(uniqueListData, getActivity(), addSelectedItem);
			// Centering comes from the field set by setGravityDescriptionAsCenterOnListOptions,
			// not from a parameter.
			adapter.setGravityDescriptionAtCenter(isGravityDescriptionAsCenterOnListOptions());
			listItems.setAdapter(adapter);
		}
		
		builder.setView(layoutAlertDialogList);
		final Dialog dialog = builder.create();
		dialog.setCancelable(cancelable);

		// Requested before show(), since window features cannot change once the dialog is
		// displayed.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		listItems.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before the callback, so any UI the callback opens is not
				// covered by the list.
				dialog.dismiss();
				if (firstListData != null) {
					onSelectItemAlertListAndCheckResult(parent.getAdapter().getItem(position), position);
				}
				else {
					Object item = parent.getAdapter().getItem(position);
					// The position reported is the item's index in the unfiltered uniqueListData,
					// not the visible row. For [A, B, C] filtered to show only C at row 0, it
					// reports 2, or 3 with the selected-item row. indexOf returns the first equal
					// element.
					if (ActionBehavior.this.addSelectedItem) {
						onSelectItemAlertListAndCheckResult(item, ActionBehavior.this.uniqueListData.indexOf(item) + 1);						
					}
					else {
						onSelectItemAlertListAndCheckResult(item, ActionBehavior.this.uniqueListData.indexOf(item));						
					}
				}
			}
		});
		dialog.show();
	}

	public void showMessage(String message) {
		// This is the only showMessage variant that passes the raw string to setMessage instead of
		// an ActionMessage.
		setResult(new ActionResult());
		getResult().setMessage(message);
	}

	@Override
	public void undoAction() {
		doRollback();
	}

	public void showConfirmMessage(String message, boolean hasCheckbox, boolean checkedCheckbox) {
		setResult(new ActionResult());
		getResult().setMessage(new ActionMessage(null, message, ActionMessageType.CONFIRMATION, new ActionMessageCallback() {

			@Override
			public void onMessageDismissed(boolean value) {
				// A fresh result is set before the yes or no hook runs, so the hook starts clean
				// and can set its own next action or message.
				setResult(new ActionResult());

				if (value) {
					onConfirmMessageYes();
				} else {
					onConfirmMessageNo();
				}
			}
		}, hasCheckbox, checkedCheckbox));
	}

	public void showMessage(String message, boolean showOnlyToast) {
		setResult(new ActionResult());
		// With no callback, dismissing the message leaves the current result as it is.
		getResult().setMessage(new ActionMessage(null, message, showOnlyToast ? ActionMessageType.TOAST : ActionMessageType.SIMPLE, null));
	}

	public void showConfirmMessage (String message, String textForPositive, String textForNegative) {
		setResult(new ActionResult());
		getResult().setMessage(new ActionMessage(null, message, ActionMessageType.CONFIRMATION, new ActionMessageCallback() {

			@Override
			public void onMessageDismissed(boolean value) {
				setResult(new ActionResult());

				if (value) {
					onConfirmMessageYes();
				} else {
					onConfirmMessageNo();
				}
			}
		}));
		// The custom button labels can only be set once the message is attached to the new result.
		getResult().getMessage().setCustomYesButton(textForPositive);
		getResult().getMessage().setCustomNoButton(textForNegative);
	}
	
	public void showMessage(String message, boolean showOnlyToast, LinkedAction nextAction) {
		setResult(new ActionResult());
		// A toast sets the next action at once, without clearing the stack. The other branch
		// defers the next action until dismissal and clears the stack then.
		if (showOnlyToast) {
			getResult().setMessage(new ActionMessage(null, message, ActionMessageType.TOAST, null));
			getResult().setNextAction(nextAction);
		}
		else {
			showMessage(message, nextAction);
		}
	}
	
	public void showMessage(String message, final LinkedAction nextAction) {
		setResult(new ActionResult());
		getResult().setMessage(new ActionMessage(null, message, new ActionMessageCallback() {
			
			@Override
			public void onMessageDismissed(boolean value) {
				// The next action is attached only after the user dismisses the message, so it
				// does not run while the message is still showing.
				setResult(new ActionResult());
				getResult().setNextAction(nextAction);
				getResult().setClearActionStack(true);
			}
		}));
	}
	
	public void showMessage(String message, final Runnable action, boolean showOnlyToast) {
		setResult(new ActionResult());
		getResult().setMessage(new ActionMessage(null, message, showOnlyToast ? ActionMessageType.TOAST : ActionMessageType.SIMPLE,  new ActionMessageCallback() {
			
			@Override
			public void onMessageDismissed(boolean value) {
				// The result is replaced before the Runnable runs, so anything the Runnable sets
				// lands on the new result.
				setResult(new ActionResult());
				action.run();
			}
		}));
	}
}
