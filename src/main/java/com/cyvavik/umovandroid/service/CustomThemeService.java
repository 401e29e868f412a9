/*
 * Supplies the app's theme colors and themed icon resources from one CustomTheme cached in a
 * static field shared by every instance. The first getter call loads the first stored theme
 * through the CRUD layer. When none is stored, it builds a new theme and takes its primary color
 * and icon group from the settings properties wherever those are nonzero. The public getters then
 * turn the cached theme into an ARGB color, a color resource, a drawable id or a colored span.
 * setCustomTheme replaces the cache for all later calls.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.dao.CustomThemeDAO;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;

public class CustomThemeService extends CrudService<CustomTheme> {

    /**
     * Shared by all instances of the service. It stays null until getCustomTheme or setCustomTheme
     * assigns it, and once set it is not reloaded unless setCustomTheme replaces it.
     */
    private static CustomTheme customTheme;

    public CustomThemeService(Context context) {
        super(new CustomThemeDAO(context));
    }

    /**
     * Masks out each 8-bit channel of the packed int and repacks the four values with Color.argb.
     * For example, 0xFF336699 gives r=0x33, g=0x66, b=0x99.
     */
    private int getColorInARGB(int color) {

        int a = (color & 0xFF000000) >> 24;
        int r = (color & 0x00FF0000) >> 16;
        int g = (color & 0x0000FF00) >> 8;
        int b = (color & 0x000000FF);

        return Color.argb(a, r, g, b);

    }

    /**
     * A zero setting counts as unset, so the theme keeps its current value for that attribute; any
     * nonzero setting overwrites it.
     */
    private void loadCustomThemeAttributesFromSettingsProperties(CustomTheme objCustomTheme) {

        SettingsPropertiesService service = new SettingsPropertiesService(getContext());
        SettingsProperties objSettingsProperties = service.getSettingsProperties();

        //COLOR
        objCustomTheme.setComponentsPrimaryColor(objSettingsProperties.getCustomThemeComponentsPrimaryColor() == 0 ? objCustomTheme.getComponentsPrimaryColor() : objSettingsProperties.getCustomThemeComponentsPrimaryColor());

        //ICON COLOR
        objCustomTheme.setButtonsIconsGroup(objSettingsProperties.getCustomThemeButtonsIconsGroup() == 0 ? objCustomTheme.getButtonsIconsGroup() : objSettingsProperties.getCustomThemeButtonsIconsGroup());

    }

    /**
     * When several themes are stored only the first is used. A newly built theme is returned
     * without being stored here.
     */
    private CustomTheme loadOrCreateCustomTheme() {

        DataResult<CustomTheme> objDataResult = retrieveAll();

        if (objDataResult.getQueryResult().isEmpty()) {

            //Create new CustomTheme and load its properties.
            CustomTheme objCustomTheme = new CustomTheme();

            //Load custom theme attributes from settings properties table..
            loadCustomThemeAttributesFromSettingsProperties(objCustomTheme);
            return objCustomTheme;

        }

        return objDataResult.getQueryResult().get(0);

    }

    /**
     * Maps icon group 1 to white_1, 2 to black_1 and 3 to gray_4. Any other value, zero included,
     * falls back to white_1.
     */
    public int getColorByButtonsIconsGroup() {

        CustomTheme objCustomTheme = getCustomTheme();

        switch (objCustomTheme.getButtonsIconsGroup()) {
            case 1:
                return getContext().getResources().getColor(R.color.white_1);
            case 2:
                return getContext().getResources().getColor(R.color.black_1);
            case 3:
                return getContext().getResources().getColor(R.color.gray_4);
            default:
                return getContext().getResources().getColor(R.color.white_1);
        }

    }

    public int getComponentsPrimaryColorInARGB() {

        CustomTheme objCustomTheme = getCustomTheme();

        return getColorInARGB(objCustomTheme.getComponentsPrimaryColor());

    }

    /**
     * Only the first call reads the database; later calls return the shared cached instance.
     */
    public CustomTheme getCustomTheme() {

        if (customTheme == null)
            customTheme = loadOrCreateCustomTheme();

        return customTheme;

    }

    /**
     * Appends _white, _black or _gray to the base name for groups 1 to 3, so "ic_save" with group
     * 2 looks up "ic_save_black". Any other group adds no suffix and the plain name is looked up.
     * getIdentifier returns 0 when no drawable has that name.
     */
    public int getDrawableIdByButtonsIconsGroup(final String drawableName) {

        CustomTheme objCustomTheme = getCustomTheme();

        String iconColor = "";
        switch (objCustomTheme.getButtonsIconsGroup()) {
            case 1:
                iconColor = "_white";
                break;
            case 2:
                iconColor = "_black";
                break;
            case 3:
                iconColor = "_gray";
                break;
        }

        return getContext().getResources().getIdentifier(drawableName + iconColor, "drawable", getContext().getPackageName());

    }

    public SpannableString getTextWithThemePrimaryColor(String strText) {

        CustomTheme objCustomTheme = getCustomTheme();

        SpannableString sbText = new SpannableString(strText);
        // Uses the stored primary color as is, without passing it through getColorInARGB, and
        // spans the whole text.
        sbText.setSpan(new ForegroundColorSpan(objCustomTheme.getComponentsPrimaryColor()), 0, sbText.length(), 0);

        return sbText;

    }

    /**
     * Writes the static cache, so every instance sees the new theme from then on.
     */
    public void setCustomTheme(CustomTheme customTheme) {
        CustomThemeService.customTheme = customTheme;
    }

}
