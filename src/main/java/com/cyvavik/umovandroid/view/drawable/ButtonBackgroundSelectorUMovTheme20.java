/*
 * Builds the button background from three plain rectangles colored from the theme's primary color.
 * Their brightness is shifted by -40 when pressed and by +60 when disabled, and the color is left
 * as it is otherwise.
 */
package com.cyvavik.umovandroid.view.drawable;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.util.ColorUtils;

/**
 * Background of the themed buttons: the theme's primary color, darker while pressed and lighter
 * while disabled.
 */
public class ButtonBackgroundSelectorUMovTheme20 extends StateListDrawable {

	public ButtonBackgroundSelectorUMovTheme20(CustomTheme customTheme) {
		int primaryColor = customTheme.getComponentsPrimaryColor();

		// StateListDrawable uses the first entry whose states match. Pressed is checked first, so
		// a pressed button is always drawn darker.
		addState(new int[] { android.R.attr.state_pressed }, createShape(ColorUtils.addBrightnessToColor(-40, primaryColor)));
		// The negative attribute matches when state_enabled is absent, that is, when the button is
		// disabled.
		addState(new int[] { -android.R.attr.state_enabled }, createShape(ColorUtils.addBrightnessToColor(60, primaryColor)));
		// An empty state set matches every state, so this entry must stay last or it would hide
		// the two above.
		addState(new int[] {}, createShape(primaryColor));
	}

	/**
	 * Each state gets its own rectangle with no corners or stroke.
	 */
	private GradientDrawable createShape(int color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		shape.setColor(color);
		return shape;
	}
}
