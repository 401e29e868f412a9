/*
 * Lists master groups of the current section through the generic adapter, always in list mode, and
 * adds a header row only when neither the Material Design nor the LaRepublica interface toggle is
 * on. Each group shows its icon with a status overlay and its description with an item count.
 * Selecting a group hands the group and its adapter position to ActionSelectMasterGroup.
 */
package com.cyvavik.umovandroid.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionSelectMasterGroup;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.HeaderService;
import com.cyvavik.umovandroid.service.MasterGroupService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class MasterGroupListAdapterNew extends GenericListAdapterNew<MasterGroup> {
		
	public MasterGroupListAdapterNew(TTActionBarActivity activity, List<MasterGroup> list) {
        super(activity, list);
        // These subclass fields are set only after super() has already called getListHeader(), so
        // that method must not read them.
        masterGroupService = new MasterGroupService(getActivity());
        fieldHistoricalService =  new FieldHistoricalService(getActivity());
        // The section is read once, so the status overlays reflect the section that was current
        // when the adapter was built.
        currentSection = TaskExecutionManager.getInstance().getCurrentSection();
    }

	private Section currentSection;
    private MasterGroupService masterGroupService;
    private FieldHistoricalService fieldHistoricalService;

    @Override
    @SuppressLint("InflateParams")
    protected View getListHeader() {
        // A header is built only when both interface toggles are off. Otherwise null is returned
        // and no position is reserved for a header.
        if (!getFeatureToggle().isEnableMaterialDesignInterface() && !getFeatureToggle().isEnableLaRepublicaInterface()) {
            View listHeader = LayoutInflater.from(getActivity()).inflate(R.layout.header, null);
            listHeader.findViewById(R.id.headerLine).setVisibility(View.VISIBLE);
            new HeaderService(
                    getActivity(),
                    (TextView) listHeader.findViewById(R.id.generic_list_adapter_new_list_header_description),
                    (ImageView) listHeader.findViewById(R.id.generic_list_adapter_new_list_header_icon))
                    .loadHeaderData(1);
            return listHeader;
        }
        return null;
    }

    @Override
    protected void setIcon(ImageView icon, ImageView overIcon, MasterGroup item, int position) {
        // The long-press media viewer is attached first, then the status overlay, then the icon,
        // which falls back to the default subgroup image at the mode's square size.
        setOnLongClickListenerOnImageViewForShowImage(icon, item.getUrlIconDownload(), item, position);
        masterGroupService.manageStatusIcon(currentSection, item, fieldHistoricalService, overIcon);
        getMultimediaLinksService().setImageByUrlOrDefaultImage(getSystemParamaeters().getUrlSubgroupImageDefault(), item.getUrlIconDownload(), icon, false, 0, getImageViewDimension(), getImageViewDimension());
    }

    @Override
    protected void setActionIcon(ImageView action, MasterGroup item) {
        // The action icon is hidden for every master group, which is why onAction does nothing.
        action.setVisibility(View.GONE);
    }

    @Override
    protected void onAction(MasterGroup item, int position) {
    }

    @Override
    protected void onSelectedFlow(MasterGroup item, int position) {
    	// The position passed is the adapter position, so with the header shown, the first master
    	// group arrives as 1 rather than 0.
    	new ActionSelectMasterGroup(getActivity(), position, item, false).execute();

    }

    @Override
    protected void setDescription(TextView textView, MasterGroup item) {
        textView.setText(getDescriptionAndCountItems(item.getDescription(), item.getCountItems()));
        // Screen readers get the bare description without the item count that the text may show.
        textView.setContentDescription(item.getDescription());
    }
    
}
