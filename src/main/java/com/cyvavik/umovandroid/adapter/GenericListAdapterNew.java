/*
 * Turns a list of items into rows or grid cells for an Android list, and can put an optional
 * header view at position 0. Subclasses provide the header, the icon, the description, the action
 * icon and the selection flow, and this base class calls them in a fixed order on each bind.
 * Adapter positions are shifted by one when a header exists, so the first item sits at position 1.
 * Tapping a row first dismisses any dialog the adapter was placed in, then runs the subclass's
 * selection flow. Services and image sizes are fetched once and reused by subclasses through the
 * protected getters.
 */
package com.cyvavik.umovandroid.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionShowMedia;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.ValidationExpressionService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public abstract class GenericListAdapterNew<T> extends BaseAdapter implements ActionListBaseAdapterInterface {

	/**
	 * Caches the child views of one inflated row so recycled rows skip the findViewById lookups;
	 * details stays null for grid cells because the grid layout does not look it up.
	 */
	private static class ViewHolder {
		ImageView icon;
		ImageView overIcon;
		TextView description;
		ImageView action;
		TextView details;
	}

	protected TTActionBarActivity activity;
	private List<T> list;
	private Dialog dialog;
	private View listHeader;
	private FeatureToggle featureToggle;
	private SystemParameters systemParameters;
	private MultimediaLinksService multimediaLinksService;
	private ValidationExpressionService validationExpressionService;
	private ItemService itemService;
	
	private int imageMaxSize;
	private int imageIconSize;

	protected boolean gridMode;

	/**
	 * A list mode adapter: rows use the list item layout and the smaller icon size.
	 */
	protected GenericListAdapterNew(TTActionBarActivity activity, List<T> list) {
		this(activity, list, false);
	}

	protected GenericListAdapterNew(TTActionBarActivity activity,
			List<T> list, boolean gridMode) {

		this.activity = activity;
		this.list = list;
		this.gridMode = gridMode;
		// Must be set before getListHeader() runs, because the subclass overrides read
		// getFeatureToggle() to decide whether to build a header.
		this.featureToggle = new FeatureToggleService(activity)
				.getFeatureToggle();
		// Runs while the superclass constructor is still executing, so an override may use only
		// base fields set above it; the subclass's own fields are still null at this point.
		listHeader = getListHeader();
		this.systemParameters = new SystemParametersService(this.activity)
				.getSystemParameters();
		this.validationExpressionService = new ValidationExpressionService(activity);
		this.itemService = new ItemService(activity);
				
		// The dimensions are converted to pixels and cast to int: imageIconSize is used in list
		// mode and imageMaxSize in grid mode, as chosen by getImageViewDimension().
		imageIconSize = (int) activity.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
		imageMaxSize = (int) activity.getResources().getDimension(R.dimen.imageMaxSizeIconByScreenDensity);
	}
	
	protected abstract View getListHeader();

	/**
	 * Number of adapter positions taken by the header, 1 or 0, added in getCount() and subtracted
	 * in getItem().
	 */
	private int getListShift() {
		return hasListHeader() ? 1 : 0;
	}

	private boolean hasListHeader() {
		return listHeader != null;
	}

	protected abstract void setIcon(ImageView icon, ImageView overIcon,
			T item, int position);

	/**
	 * A hook that runs after the icon and description are set, so an override can grey out or
	 * change them for items that cannot be chosen.
	 */
	protected void configureEnabled(T item, ImageView icon, TextView description) {
		// nothing to do
	}

	protected abstract void setActionIcon(ImageView action, T item);

	protected abstract void setDescription(TextView description, T item);

	protected void setDetails(TextView details, T item) {
		// nothing to do
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (hasListHeader() && position == 0) {
			// A null tag keeps the header from passing the check below when the list offers it for
			// reuse, so it is never bound as an item row.
			listHeader.setTag(null);
			return listHeader;
		} else {
			T item = getItem(position);

			ViewHolder viewHolder;

			// Reuses a recycled row only if it carries a ViewHolder; otherwise a new row is
			// inflated for the current mode.
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolder = new ViewHolder();

				if (gridMode) {
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.generic_grid_adapter_new_grid_item, null);

					viewHolder.icon = (ImageView) convertView
							.findViewById(R.id.generic_grid_adapter_new_grid_item_icon);
					viewHolder.overIcon = (ImageView) convertView
							.findViewById(R.id.generic_grid_adapter_new_grid_item_over_icon);
					viewHolder.description = (TextView) convertView
							.findViewById(R.id.generic_grid_adapter_new_grid_item_description);
					viewHolder.action = (ImageView) convertView
							.findViewById(R.id.generic_grid_adapter_new_grid_item_action);
				} else {
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.generic_list_adapter_new_list_item, null);

					viewHolder.icon = (ImageView) convertView
							.findViewById(R.id.generic_list_adapter_new_list_item_icon);
					viewHolder.overIcon = (ImageView) convertView
							.findViewById(R.id.generic_list_adapter_new_list_item_over_icon);
					viewHolder.description = (TextView) convertView
							.findViewById(R.id.generic_list_adapter_new_list_item_description);
					viewHolder.action = (ImageView) convertView
							.findViewById(R.id.generic_list_adapter_new_list_item_action);
					viewHolder.details = (TextView) convertView
							.findViewById(R.id.generic_list_adapter_new_list_item_details);
				}
				// Stores the holder on the row so the next recycle of this view can skip the
				// lookups.
				convertView.setTag(viewHolder);
			}

			// Bind order matters: configureEnabled sees the icon and description already filled,
			// and listeners are replaced on every bind, so a recycled row never keeps the previous
			// item's handlers.
			setIcon(viewHolder.icon, viewHolder.overIcon, item, position);
			setOnSelectedClickListener(convertView, item, position);
			setDescription(viewHolder.description, item);
			configureEnabled(item, viewHolder.icon, viewHolder.description);
			setActionIcon(viewHolder.action, item);
			setOnActionClickListener(viewHolder.action, item, position);
			// In grid mode details is null, so an override of setDetails must allow for a null
			// view.
			setDetails(viewHolder.details, item);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// One extra slot for the header. For example, three items and a header give 4, and a null
		// list with a header gives 1.
		return list == null ? getListShift() : list.size() + getListShift();
	}

	@Override
	public T getItem(int position) {
		// Maps an adapter position to a list index. With a header, position 3 reads list index 2.
		return list == null ? null : list.get(position - getListShift());
	}

	protected List<T> getList() {
		return list;
	}

	private void setOnSelectedClickListener(View view, final T item,
			final int position) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSelected(item, position);
			}
		});
	}

	protected abstract void onAction(T item, int position);

	/**
	 * The dialog is closed before the flow starts, so any screen the flow opens is not left behind
	 * the dialog.
	 */
	private void onSelected(T item, int position) {
		dismissDialogContainer();
		onSelectedFlow(item, position);
	}

	protected abstract void onSelectedFlow(T item, int position);

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends the count only when it is positive and no validation expression hides items in the
	 * current section. For example, "Tools" with 3 gives "Tools (3) " with a trailing space, and
	 * with 0 gives "Tools".
	 */
	protected String getDescriptionAndCountItems(String description, int countItems) {

        StringBuilder descriptionBuilder = new StringBuilder();
        descriptionBuilder.append(description);

        if (countItems > 0 && thereAreNotValidationExpressionFromItems()) {
            descriptionBuilder.append(" (");
            descriptionBuilder.append(String.valueOf(countItems));
            descriptionBuilder.append(") ");
        }
        return descriptionBuilder.toString();
    }

    /**
     * Asks about the section that TaskExecutionManager holds at bind time, so the result follows
     * that shared state.
     */
    private boolean thereAreNotValidationExpressionFromItems() {
        return validationExpressionService.thereAreValidationExpressionsThatHideItemsForSection(TaskExecutionManager.getInstance().getCurrentSection()) == false;
    }

    private void setOnActionClickListener(ImageView action, final T item,
			final int position) {
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAction(item, position);
			}
		});
	}

	@Override
	public void setDialogContainer(Dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Does nothing when no container dialog has been set through setDialogContainer.
	 */
	protected void dismissDialogContainer() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public FeatureToggle getFeatureToggle() {
		return featureToggle;
	}

	protected TTActionBarActivity getActivity() {

		return activity;
	}

	/**
	 * Only attaches handlers when the URL is not empty and resolves to a valid multimedia id. A
	 * long press opens that media.
	 */
	protected void setOnLongClickListenerOnImageViewForShowImage(
			ImageView viewId, String url, final T item, final int position) {
		if (!TextUtils.isEmpty(url)) {

			final MultimediaLinksService.MultimediaIdResult result = getMultimediaLinksService()
					.getMultimediaId(url);

			if (result.isValidMultimediaId()) {
				viewId.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						new ActionShowMedia(activity, result.getMultimediaId(),
								url, "I")
								.execute();
						return true;
					}
				});
				// The image now handles its own touches, so it also gets the row's select handler,
				// and a plain tap on the image still selects the item.
				setOnSelectedClickListener(viewId, item, position);
			}
		}
	}
	
	/**
	 * Created lazily on first use and then reused for every later bind.
	 */
	protected MultimediaLinksService getMultimediaLinksService() {
		if (multimediaLinksService == null) {
			multimediaLinksService = new MultimediaLinksService(getActivity());
		}
		return multimediaLinksService;
	}

	/**
	 * Built again here only if the constructor got null from the service.
	 */
	protected SystemParameters getSystemParamaeters() {
		if (systemParameters == null) {
			systemParameters = new SystemParametersService(activity)
					.getSystemParameters();
		}
		return systemParameters;
	}
	
	/**
	 * Gives the square size that subclasses pass when loading item images: the larger size for
	 * grid cells, the icon size for list rows.
	 */
	protected int getImageViewDimension() {
		 return gridMode ? imageMaxSize : imageIconSize;
	 }
}
