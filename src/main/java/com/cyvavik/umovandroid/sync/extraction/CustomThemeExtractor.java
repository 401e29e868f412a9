package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.CustomThemeService;

/**
 * Reads the theme of the app (primary color, icons group, whether field type icons are shown and
 * the background image URL), stores it and makes it the theme in use.
 */
public class CustomThemeExtractor extends EntityExtractor {
    private final CustomThemeService customThemeService;

    public CustomThemeExtractor(Context context) {
        customThemeService = new CustomThemeService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        CustomTheme customTheme = new CustomTheme();
        customTheme.setComponentsPrimaryColor(record.getNextInt());
        customTheme.setButtonsIconsGroup(record.getNextInt());
        // The column comes as 1 or 0.
        customTheme.setShowFieldTypeIcon(record.getNextBooleanAs1Or0());
        customTheme.setBackgroundImageURL(record.getNextString());
        // The record is stored first and then made the theme in use. When several records come,
        // the last one read stays the current theme.
        customThemeService.createOrUpdate(customTheme);
        customThemeService.setCustomTheme(customTheme);
    }

    @Override
    public CrudService getService() {
        return customThemeService;
    }
}
