package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

/**
 * Stand-in for the color picker library's ColorPickerView (com.flask.colorpicker, not served by
 * Maven Central): a grid of swatches, one ring of hues per density step from the most saturated to
 * the palest, plus a gray ring; tapping a swatch selects its color.
 */
public class ColorPickerView extends GridLayout {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private static final int HUES = 12;

    private int selectedColor;

    public ColorPickerView(Context context, int initialColor, int density) {
        super(context);
        this.selectedColor = initialColor;
        setColumnCount(HUES);
        // Density only sets the number of saturation rings here, at least one; the library draws
        // that many circles of its wheel.
        int rings = Math.max(1, density);
        for (int ring = 0; ring < rings; ring++) {
            float saturation = 1f - (float) ring / rings;
            for (int hue = 0; hue < HUES; hue++) {
                addSwatch(Color.HSVToColor(new float[]{hue * 360f / HUES, saturation, 1f}));
            }
        }
        for (int gray = 0; gray < HUES; gray++) {
            int value = Math.round(255f * gray / (HUES - 1));
            addSwatch(Color.rgb(value, value, value));
        }
    }

    private void addSwatch(final int color) {
        View swatch = new View(getContext());
        swatch.setBackgroundColor(color);
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams();
        params.width = size;
        params.height = size;
        swatch.setLayoutParams(params);
        swatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColor = color;
            }
        });
        addView(swatch);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Every color the view offers, the selected one first.
     */
    public Integer[] getAllColors() {
        Integer[] colors = new Integer[getChildCount() + 1];
        colors[0] = selectedColor;
        for (int i = 0; i < getChildCount(); i++) {
            colors[i + 1] = ((android.graphics.drawable.ColorDrawable) getChildAt(i).getBackground()).getColor();
        }
        return colors;
    }
}
