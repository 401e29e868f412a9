package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.MultimediaLinks;

/**
 * Downloaded media: the text id of each file, the URL it came from, when it was saved and
 * whether it is the original size. The same id may be kept once resized and once original.
 */
public class MultimediaLinksDAO extends DAO<MultimediaLinks> {

	public MultimediaLinksDAO(Context context) {
		super("MULTIMEDIALINKS", context);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(MultimediaLinks object) {
		// The key is id plus originalImageSize. The resized and original copies of one file are
		// separate rows, and saving one does not match the other.
		return new Criteria("id", object.getId()).and("originalImageSize", object.isOriginalImageSize());
	}

	/**
	 * Oldest first: dateTime holds the save time in milliseconds.
	 */
	@Override
	protected String[] getOrderByCollumnNames() {
		// dateTime is text, so it is cast to sort by number. As text "1000" sorts before "999"; as
		// integers 999 comes first.
		return new String[] { "cast(dateTime as integer)" };
	}

	@Override
	protected MultimediaLinks readFromCursor(Cursor cursor) {
		MultimediaLinks model = new MultimediaLinks();

		// Here the id is a string, not a long as in the other tables.
		model.setId(cursor.getString(cursor.getColumnIndex("id")));
		model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
		model.setDateTime(cursor.getString(cursor.getColumnIndex("dateTime")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		model.setOriginalImageSize(cursor.getInt(cursor.getColumnIndex("originalImageSize")) == 1);
		model.setMediaType(cursor.getString(cursor.getColumnIndex("mediaType")));

		return model;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(MultimediaLinks model, ContentValues values) {
		values.put("id", model.getId());
		values.put("url", model.getUrl());
		values.put("dateTime", model.getDateTime());
		values.put("originalImageSize", model.isOriginalImageSize());
		values.put("mediaType", model.getMediaType());
	}
}
