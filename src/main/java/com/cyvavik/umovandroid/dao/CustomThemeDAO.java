package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;

/**
 * The CUSTOMTHEME table holds the single theme sent by the server: the components' primary
 * color, the group of the button icons (1 white, 2 black, 3 gray), whether field type icons show
 * and the background image URL.
 */
public class CustomThemeDAO extends DAO<CustomTheme> {

	public CustomThemeDAO(Context context) {
		super("CUSTOMTHEME", context);
	}

	/**
	 * The table keeps one row, so a theme stands for whatever row is stored.
	 */
	@Override
	protected Criteria getDefaultCriteriaToCompare(CustomTheme object) {
		// With no arguments this clause matches every row. Update rewrites all rows, delete(theme)
		// empties the table, and createOrUpdate creates a row only when the table is empty.
		return new Criteria("1 = 1");
	}

	@Override
	protected CustomTheme readFromCursor(Cursor cursor) {
		CustomTheme customTheme = new CustomTheme();

		// Columns are found by name. A column missing from the table gives index -1, and the read
		// fails.
		customTheme.setComponentsPrimaryColor(cursor.getInt(cursor.getColumnIndex("componentsPrimaryColor")));
		customTheme.setButtonsIconsGroup(cursor.getInt(cursor.getColumnIndex("buttonsIconsGroup")));
		// Booleans are stored as 1 or 0; only 1 reads as true.
		customTheme.setShowFieldTypeIcon(cursor.getInt(cursor.getColumnIndex("showFieldTypeIcon")) == 1);
		customTheme.setBackgroundImageURL(cursor.getString(cursor.getColumnIndex("backgroundImageURL")));

		return customTheme;
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(CustomTheme customTheme, ContentValues values) {
		values.put("componentsPrimaryColor", customTheme.getComponentsPrimaryColor());
		values.put("buttonsIconsGroup", customTheme.getButtonsIconsGroup());
		// The boolean is stored as 1 or 0, the form readFromCursor compares against 1.
		values.put("showFieldTypeIcon", customTheme.isShowFieldTypeIcon());
		values.put("backgroundImageURL", customTheme.getBackgroundImageURL());
	}
}
