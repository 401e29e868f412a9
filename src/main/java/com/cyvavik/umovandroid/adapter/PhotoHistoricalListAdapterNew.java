/*
 * Adapts the generic list adapter to media history records. Each row shows a fixed gray photo icon
 * and a localized pictures label followed by the record's media number. Tapping the row's action
 * icon, a clear bitmap, runs a delete action for that record, and selecting the row runs a select
 * action. No header view is supplied.
 */
package com.cyvavik.umovandroid.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionDeletePhotoHistorical;
import com.cyvavik.umovandroid.action.ActionSelectPhotoHistoricalList;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class PhotoHistoricalListAdapterNew extends GenericListAdapterNew<MediaHistorical> {

    public PhotoHistoricalListAdapterNew(TTActionBarActivity activity, List<MediaHistorical> mediaHistoricalList) {
        super(activity, mediaHistoricalList);
    }

    @Override
    protected void setIcon(ImageView imageView, ImageView hiddenImageView, MediaHistorical historical, int position) {
        // The secondary image slot is always hidden, since every row uses the same single icon.
        hiddenImageView.setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.list_photo_gray);
    }

    @Override
    protected void setDescription(TextView descriptionTextView, MediaHistorical mediaHistorical) {
        // For example, a media number of 7 gives the "general.pictures" value followed by " - 7".
        descriptionTextView.setText(LanguageService.getValue(getActivity(), "general.pictures") + " - " + mediaHistorical.getMediaNumber());
    }

    @Override
    protected View getListHeader() {
        // Returns null instead of a header view.
        return null;
    }

    @Override
    protected void setActionIcon(ImageView actionImageView, MediaHistorical mediaHistorical) {
        actionImageView.setImageBitmap(BitmapStaticIcons.clearBlackIcon);
    }

    @Override
    protected void onAction(MediaHistorical item, int position) {
        // Passes the hosting activity, the flag as true and the tapped record. The position is not
        // used.
        new ActionDeletePhotoHistorical(getActivity(), true, item).execute();
    }

    @Override
    protected void onSelectedFlow(MediaHistorical item, int position) {
        // The select flow receives the same arguments as the delete action.
        new ActionSelectPhotoHistoricalList(getActivity(), true, item).execute();
    }
}
