package com.cyvavik.umovandroid.model.larepublica;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.CustomThemeService;

/**
 * Personalized button to check data
 */
public class CheckDataButton extends LinearLayout {

    /** text on button */
    private final TextView textView;
    /** image on button */
    private final ImageView imageView;

    /** item referring to button */
    private Item item;
    /** section referring to button */
    private Section section;
    /** line button */
    private View line;


    /**
     * Both views are added here, so every later setter call only changes their content and never
     * their order; the image always comes first in this layout, then the text.
     */
    public CheckDataButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        imageView = new ImageView(context);

        addView(imageView);
        addView(textView);

        // The theme is looked up again for each view, so the text colour and the image background
        // always use the same primary components colour.
        textView.setTextColor(new CustomThemeService(context).getCustomTheme().getComponentsPrimaryColor());
        imageView.setBackgroundColor(new CustomThemeService(context).getCustomTheme().getComponentsPrimaryColor());
    }

    /**
     * Configure the button with{@param item}{@param section}{@param imageResId},{@param text} and {@param line}
     *
     * @param item - item
     * @param section - section
     * @param imageResId - id drawable image
     * @param text - text to set
     * @param line - line button
     */
    public void configureButton(Item item, Section section, int imageResId, String text, View line){
        // The line view is only stored, never added to this layout; callers can read it back
        // through getLine.
        setItem(item);
        setImage(imageResId);
        setText(text);
        setSection(section);
        this.line = line;
    }

    public Item getItem(){
        return item;
    }

    public View getLine(){
        return line;
    }

    public Section getSection(){
        return section;
    }

    /**
     * @return Get the text shown if textview is different from null or ""
     */
    public CharSequence getText(){
        // The textView field is final and set in the constructor, so this check and the empty
        // string fallback never trigger in practice.
        if (textView != null){
            return textView.getText();
        }
        return "";
    }

    /**
     * Set image according to {@param imageResId}
     *
     * @param imageResId - drawable image id
     */
    public void setImage(int imageResId){
        imageView.setImageResource(imageResId);
    }

    public void setItem(Item item){
        this.item = item;
    }

    public void setLine(View line){
        this.line = line;
    }

    public void setSection(Section section){
        this.section = section;
    }

    /**
     * Set text according to {@param title}
     *
     * @param title Text
     */
    public void setText(String title) {
        // Setting null text through the view shows an empty label rather than failing.
        if (textView != null){
            textView.setText(title);
        }
    }
}
