package com.cyvavik.umovandroid.action;

import android.widget.BaseAdapter;

import com.cyvavik.umovandroid.adapter.SimpleOptionAdapter;

import java.util.List;

/**
 * A list that an action hands to ActionExecuter through its result, shown in a dialog. It is
 * either a plain list whose selection goes to the callback, or a ready adapter (simple options or
 * a BaseAdapter) that handles the selection itself.
 */
public class ActionList {

	/**
	 * Called with the selected element of the list, or with an empty string when the add button
	 * was pressed.
	 */
	public interface ActionListCallback {
		void onSelectItem(Object selectedItem);
	}

	private final String title;
	private final boolean cancelable;
	private List<?> list;
	private ActionListCallback callback;
	private SimpleOptionAdapter simpleOptionAdapter;
	private BaseAdapter baseAdapter;
	/**
	 * Both flags stay false unless set after construction.
	 */
	private boolean showAddButton;
	private boolean showListWithHasOnlyOneItem;

	/**
	 * Only this constructor sets the list and the callback; the adapter constructors leave both
	 * null.
	 */
	public ActionList(List<?> list, String title, boolean cancelable, ActionListCallback callback) {
		this.list = list;
		this.title = title;
		this.cancelable = cancelable;
		this.callback = callback;
	}

	/**
	 * Built this way, hasSimpleOptionAdapter is true, and the base adapter, list and callback are
	 * null.
	 */
	public ActionList(SimpleOptionAdapter simpleOptionAdapter, String title, boolean cancelable) {
		this.simpleOptionAdapter = simpleOptionAdapter;
		this.title = title;
		this.cancelable = cancelable;
	}

	/**
	 * Built this way, hasBaseAdapter is true, and the list, callback and simple option adapter are
	 * null.
	 */
	public ActionList(BaseAdapter baseAdapter, String title, boolean cancelable) {
		this.baseAdapter = baseAdapter;
		this.title = title;
		this.cancelable = cancelable;
	}

	public BaseAdapter getBaseAdapter() {
		return baseAdapter;
	}

	public ActionListCallback getCallback() {
		return callback;
	}

	public List<?> getList() {
		return list;
	}

	public SimpleOptionAdapter getSimpleOptionAdapter() {
		return simpleOptionAdapter;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * With a plain list both adapter checks answer false.
	 */
	public boolean hasBaseAdapter() {
		return baseAdapter != null;
	}

	public boolean hasSimpleOptionAdapter() {
		return simpleOptionAdapter != null;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public boolean isShowAddButton() {
		return showAddButton;
	}

	public boolean isShowListWithHasOnlyOneItem() {
		return showListWithHasOnlyOneItem;
	}

	public void setShowAddButton(boolean showAddButton) {
		this.showAddButton = showAddButton;
	}

	public void setShowListWithHasOnlyOneItem(boolean showListWithHasOnlyOneItem) {
		this.showListWithHasOnlyOneItem = showListWithHasOnlyOneItem;
	}
}
