/*
 * Paints an opaque background color with a thin gradient strip across the top that runs from a
 * shifted shade down into the background color. The constructor picks both colors once. Each draw
 * fills the canvas and then re-sizes the strip from the current bounds.
 */
package com.cyvavik.umovandroid.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.util.ColorUtils;

public class ActivityBackground extends Drawable {

	private GradientDrawable shadow;
	private int backgroundColor;
	
	public ActivityBackground(Context context, CustomTheme customTheme){

		this.backgroundColor = context.getResources().getColor(R.color.white_1);  
		
		
		// The strip's top color is the background color passed through ColorUtils with a
		// brightness change of -25, so it differs from the background it fades into.
		int shadowColor = ColorUtils.addBrightnessToColor(-25, backgroundColor);
		
		this.shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ shadowColor, backgroundColor});
	
	}
	
	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	@Override
	public void draw(Canvas canvas) {
		
		canvas.drawColor(backgroundColor);
		
		Rect bounds = getBounds();
		// The strip height is 2.5% of the bounds height, truncated by the int cast. For example,
		// 800 px gives 20 px and 30 px gives 0. It is anchored at 0,0 rather than at
		// bounds.left/top.
		shadow.setBounds(0, 0, bounds.right, (int)(bounds.height() * 0.025));
		shadow.draw(canvas);
	}

}
