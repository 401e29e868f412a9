package com.cyvavik.umovandroid.lib.theme;

import android.content.Context;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.BaseEntity;

/**
 * Visual theme of the environment (table CUSTOMTHEME): the primary color of the components and
 * the color group of the icons on buttons (1 white, 2 black, 3 gray).
 */
public class CustomTheme extends BaseEntity {

	/**
	 * Defaults hold until a stored theme is set: an opaque ARGB color (alpha 0xFF) and group 1,
	 * which gives white icons.
	 */
	private int componentsPrimaryColor = 0xFF1E88E5;
	private int buttonsIconsGroup = 1;
	/**
	 * Without a stored theme, showFieldTypeIcon is false and backgroundImageURL is null.
	 */
	private boolean showFieldTypeIcon;
	private String backgroundImageURL;

	public String getBackgroundImageURL() {
		return backgroundImageURL;
	}

	public int getButtonsIconsGroup() {
		return buttonsIconsGroup;
	}

	/**
	 * The color of the buttons icons group; any group other than 2 (black) or 3 (gray) is white.
	 */
	public int getColorByButtonGroup(Context context) {
		// The group is compared as stored, so 0, negative or unknown groups fall to white, the
		// same as group 1.
		switch (buttonsIconsGroup) {
			case 2:
				return context.getResources().getColor(R.color.black_1);
			case 3:
				return context.getResources().getColor(R.color.gray_4);
			default:
				return context.getResources().getColor(R.color.white_1);
		}
	}

	public int getComponentsPrimaryColor() {
		return componentsPrimaryColor;
	}

	public boolean isShowFieldTypeIcon() {
		return showFieldTypeIcon;
	}

	public void setBackgroundImageURL(String backgroundImageURL) {
		this.backgroundImageURL = backgroundImageURL;
	}

	public void setButtonsIconsGroup(int buttonsIconsGroup) {
		this.buttonsIconsGroup = buttonsIconsGroup;
	}

	public void setComponentsPrimaryColor(int componentsPrimaryColor) {
		this.componentsPrimaryColor = componentsPrimaryColor;
	}

	public void setShowFieldTypeIcon(boolean showFieldTypeIcon) {
		this.showFieldTypeIcon = showFieldTypeIcon;
	}
}
