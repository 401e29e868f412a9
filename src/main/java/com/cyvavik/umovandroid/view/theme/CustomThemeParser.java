/*
 * Applies a custom colour theme to Android views by walking the view tree and choosing styling by
 * each view's type and by marker words in its String tag. applyCustomThemeOnActivity styles the
 * action bar and the activity background, then hands the root view to applyCustomThemeOnView,
 * which dispatches by type. View groups recurse into every child before any ListView-specific
 * styling is applied. Theme colours are fetched from CustomThemeService on each styling call.
 * Button and text colours follow the theme's buttons-icons group, whose values 1, 2 and 3 map to
 * white, black and gray.
 */
package com.cyvavik.umovandroid.view.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.clans.fab.FloatingActionButton;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.component.TTDateTimePicker;
import com.cyvavik.umovandroid.component.editphoto.ActivityDrawEditPhoto;
import com.cyvavik.umovandroid.component.editphoto.ActivityEditPhotoView;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.view.drawable.ButtonBackgroundSelectorUMovTheme20;

import java.util.HashMap;

public class CustomThemeParser {

    private static final String TAG_ATTRIBUTE_IMAGE_BUTTON_MUST_RENDER_IMAGE = "mustRenderImage";
    private static final String TAG_ATTRIBUTE_IMAGE_BUTTON_ONLY_IMAGE = "onlyImage";
    private static final String TAG_ATTRIBUTE_ALIGNMENT = "alignment";

    private Context context;
    /**
     * Source of the current CustomTheme. It is queried on each call rather than having the theme
     * cached here.
     */
    private CustomThemeService customThemeService;

    public CustomThemeParser(Context context) {
        // Builds its own theme service from the same context.
        this(context, new CustomThemeService(context));
    }

    public CustomThemeParser(Context context, CustomThemeService customThemeService) {
        this.context = context;
        this.customThemeService = customThemeService;
    }

    /**
     * Only AppCompatActivity instances are styled; any other activity leaves the bar untouched.
     * The photo-edit screens get a fixed gray bar, and every other screen gets the theme's primary
     * colour. If the custom view is null, it passes through applyCustomThemeOnView as a no-op,
     * because every instanceof test fails.
     */
    private void applyCustomThemeOnActionBar(Activity activity) {

        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            actionBar.hide();
            actionBar.show();

            if (activity instanceof ActivityEditPhotoView ||
                activity instanceof ActivityDrawEditPhoto) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.gray_edit_photo_primary)));
            } else {

                CustomTheme customTheme = customThemeService.getCustomTheme();
                actionBar.setBackgroundDrawable(new ColorDrawable(customTheme.getComponentsPrimaryColor()));

                View view = actionBar.getCustomView();
                applyCustomThemeOnView(view);

            }
        }

    }

    /**
     * The text-colour step runs even for noCustomTheme buttons. The background branches are
     * checked in order: a disabled button with parentBackground clears both its own background and
     * its parent's, so the parent must be a LinearLayout. A disabled button without
     * parentBackground clears only its own. An enabled button gets the theme selector.
     */
    private void applyCustomThemeOnButton(Button button) {
        boolean isNoCustomTheme = isNoCustomTheme(button);


        if (isMustPaintTextColorAsButtonsIconsGroup(button)) {
            setButtonTextColorForUMovTheme20AsButtonsIconsGroup(button);
        }

        if (!isNoCustomTheme && !button.isEnabled() && isParentBackground(button)) {
            button.setBackgroundDrawable(null);
            ((LinearLayout) button.getParent()).setBackgroundDrawable(null);

        } else if (!isNoCustomTheme && !button.isEnabled()) {
            button.setBackgroundDrawable(null);

        } else if (!isNoCustomTheme) {
            button.setBackgroundDrawable(new ButtonBackgroundSelectorUMovTheme20(customThemeService.getCustomTheme()));
        }
    }

    /**
     * Normal and pressed states get the same primary colour, so a press shows no colour change.
     */
    private void applyCustomThemeOnClansFloatingActionButton(FloatingActionButton clansFloatingActionButton) {
        clansFloatingActionButton.setColorNormal(customThemeService.getCustomTheme().getComponentsPrimaryColor());
        clansFloatingActionButton.setColorPressed(customThemeService.getCustomTheme().getComponentsPrimaryColor());

    }

    /**
     * EditTexts ignore noCustomTheme. Only a disabled one tagged parentBackground is changed, and
     * its parent must be a LinearLayout for the cast.
     */
    private void applyCustomThemeOnEditText(EditText editText) {
        if (!editText.isEnabled() && isParentBackground(editText)) {
            editText.setBackgroundDrawable(null);
            ((LinearLayout) editText.getParent()).setBackgroundDrawable(null);
        }
    }

    private void applyCustomThemeOnFloatingActionButton(com.google.android.material.floatingactionbutton.FloatingActionButton floatingActionButton) {
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(customThemeService.getCustomTheme().getComponentsPrimaryColor()));
        floatingActionButton.invalidate();
    }

    /**
     * Unlike Button, disabled image buttons still receive the selector background.
     */
    private void applyCustomThemeOnImageButton(ImageButton imageButton) {
        boolean isNoCustomTheme = isNoCustomTheme(imageButton);

        if (!isNoCustomTheme) {
            imageButton.setBackgroundDrawable(new ButtonBackgroundSelectorUMovTheme20(customThemeService.getCustomTheme()));
        }
    }

    private boolean containsOthersTagAttributes(String tag) {
        return tag.contains("|");
    }

    /**
     * Case-sensitive substring test on a String tag. For example, the tag "image=x|footer"
     * satisfies isFooter. Non-String or null tags always give false.
     */
    private boolean containsTagAttribbute(View view, String attributeName) {
        return view.getTag() != null && view.getTag() instanceof String && ((String) view.getTag()).contains(attributeName);
    }

    /**
     * Returns the text between the first '=' and the first '|', or to the end when there is no
     * '|'. For example, "image=logo|onlyImage=true" gives "logo", and "image=logo" gives "logo".
     */
    private String getImageNameFromImageTag(String tag){
        if (containsOthersTagAttributes(tag)) {
            return tag.substring(tag.indexOf('=') + 1, tag.indexOf("|"));
        } else {
            return tag.substring(tag.indexOf('=') + 1);
        }
    }

    /**
     * Only tags starting with "image=" are parsed. The first '|' segment, the image name, is
     * skipped, and each later segment is split on '='. For example, "image=a|alignment=left" gives
     * {alignment=left}. Each later segment must contain '=' so that index 1 exists. A repeated key
     * keeps its last value.
     */
    private HashMap<String, String> getTagAttributesAndValues(View view) {
        HashMap<String, String> tagAttributesAndValues = new HashMap<>();
        if (hasImageTag(view)) {
            String tagAttributes[] = TextUtils.split((String) view.getTag(), "\\|");

            if (tagAttributes.length > 1) {
                for (int i = 1; i < tagAttributes.length; i++) {
                    String tagAttribute[] = TextUtils.split(tagAttributes[i], "\\=");
                    tagAttributesAndValues.put(tagAttribute[0], tagAttribute[1]);
                }
            }
        }

        return tagAttributesAndValues;

    }

    private boolean hasImageTag(View view) {
        return view.getTag() instanceof String && ((String)view.getTag()).startsWith("image=");
    }

    private boolean isFooter(View view) {
        return containsTagAttribbute(view, "footer");
    }

    private boolean isHeader(View view) {
        return containsTagAttribbute(view, "header");
    }

    private boolean isListHeader(View view) {
        return containsTagAttribbute(view, "listHeader");
    }

    private boolean isMenuNavigationDrawerWithData(View listLayout) {
        return containsTagAttribbute(listLayout, "menuNavigationDrawerWithData");
    }

    private boolean isMenuNavigationDrawerWithMenu(View listLayout) {
        return containsTagAttribbute(listLayout, "menuNavigationDrawerWithMenu");
    }

    private boolean isMustPaintTextColorAsButtonsIconsGroup(View view) {
        return containsTagAttribbute(view, "mustPaintTextColorAsButtonsIconsGroup");
    }

    /**
     * Opts Buttons and ImageButtons out of background styling.
     */
    private boolean isNoCustomTheme(View v) {
        return containsTagAttribbute(v, "noCustomTheme");
    }

    private boolean isOnPrimaryColor(View view) {
        return containsTagAttribbute(view, "onPrimaryColor");
    }

    /**
     * Marks a disabled Button or EditText whose enclosing LinearLayout background should be
     * cleared as well.
     */
    private boolean isParentBackground(View v) {
        return containsTagAttribbute(v, "parentBackground");
    }

    private boolean isPrimaryColor(View v) {
        return containsTagAttribbute(v, "primaryColor");
    }

    private boolean isSeparator(View v) {
        return containsTagAttribbute(v, "separator");
    }

    /**
     * True only for an image tag that carries the key with exactly this value. For example,
     * "image=a|onlyImage=true" checked for ("onlyImage", "true") gives true, and for ("alignment",
     * "left") gives false.
     */
    private boolean verifyTagAttribute(View view, String tagAttributeName, String value) {

        HashMap<String, String> tagAttributesAndValues = getTagAttributesAndValues(view);

        if (tagAttributesAndValues.isEmpty() || !tagAttributesAndValues.containsKey(tagAttributeName)) {
            return false;
        }

        return tagAttributesAndValues.get(tagAttributeName).equals(value);
    }

    /**
     * The action bar is themed even when v is null. Only the background and the tree styling need
     * a view.
     */
    public void applyCustomThemeOnActivity(View v, Activity activity) {
        applyCustomThemeOnActionBar(activity);

        if (v != null) {
            v.setBackgroundDrawable(CustomActivityBackground.getInstance(activity).getBackground());
            applyCustomThemeOnView(v);
        }
    }

    /**
     * Branch order matters. Each FloatingActionButton type is tested before the generic button
     * types. Button and EditText both extend TextView, so they must be tested before the TextView
     * branch. The TTDateTimePicker branch is reached only when the picker matches none of the
     * earlier types.
     */
    public void applyCustomThemeOnView(View v) {


        if (v instanceof FloatingActionButton) {
            applyCustomThemeOnClansFloatingActionButton((FloatingActionButton) v);
        } else if (v instanceof com.google.android.material.floatingactionbutton.FloatingActionButton) {
            applyCustomThemeOnFloatingActionButton((com.google.android.material.floatingactionbutton.FloatingActionButton) v);
        } else if (v instanceof Button) {
            applyCustomThemeOnButton((Button) v);
        } else if (v instanceof ImageButton) {
            applyCustomThemeOnImageButton((ImageButton) v);
        } else if (v instanceof EditText) {
            applyCustomThemeOnEditText((EditText) v);
        } else if (v instanceof TextView) {

            // onPrimaryColor is checked first, so a tag holding both markers gives white text.
            if (isOnPrimaryColor(v)) {
                ((TextView) v).setTextColor(Color.WHITE);
            } else if (isPrimaryColor(v)) {
                ((TextView) v).setTextColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());
            }

        } else if (v instanceof ViewGroup) {
            applyCustomThemeOnViewGroup((ViewGroup) v);
        } else if (v instanceof TTDateTimePicker) {
            applyCustomThemeOnButton(((TTDateTimePicker) v).getDatePickerButton());
            applyCustomThemeOnButton(((TTDateTimePicker) v).getTimePickerButton());
        }
   }

    /**
     * The group's own background is set first, then every child is themed recursively. ListView
     * styling comes last, and it only reaches the rows attached at call time.
     */
    public void applyCustomThemeOnViewGroup(ViewGroup v) {

        if (isPrimaryColor(v)) {
            v.setBackgroundColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());
        }

        for (int i = 0; i < v.getChildCount(); i++) {
            View viewChild = v.getChildAt(i);
            applyCustomThemeOnView(viewChild);
        }

        if (v instanceof ListView) {
            ListView listView = (ListView) v;

            // Navigation-drawer menu lists get a white background; data drawers get padded gray
            // styling; any other ListView gets the gray divider drawable.
            if (isMenuNavigationDrawerWithMenu(listView)) {

                listView.setBackgroundColor(ContextCompat.getColor(context, R.color.white_1));
                listView.setCacheColorHint(ContextCompat.getColor(context, R.color.white_1));
            } else if (isMenuNavigationDrawerWithData(listView)) {
                // Padding values are raw pixels, not dp.
                listView.setPadding(15,0,15,0);
                listView.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_6));
                listView.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.gray_3)));
                listView.setCacheColorHint(ContextCompat.getColor(context, R.color.gray_6));

            } else {
                listView.setDivider(ContextCompat.getDrawable(context, R.drawable.list_view_divider_gray_2));
                listView.setCacheColorHint(ContextCompat.getColor(context, R.color.white_1));
            }

            // setDivider replaces the divider height with the drawable's intrinsic height, so the
            // 1-pixel height is set afterwards.
            listView.setDividerHeight(1);
        }
     }

    /**
     * Group 1 gives white, 2 gives black and 3 gives gray text. Any other value leaves the colours
     * unchanged. The hint is recoloured only when applyOnHint is set and the view is an EditText.
     */
    public void applyTextColorByButtonsGroup(TextView textView, boolean applyOnHint) {

        switch (customThemeService.getCustomTheme().getButtonsIconsGroup()) {

            case 1: //Branco
                textView.setTextColor(ContextCompat.getColor(context, R.color.white_1));

                if (applyOnHint && textView instanceof EditText) {
                    ((EditText)textView).setHintTextColor(ContextCompat.getColor(context, R.color.transparent_white));
                }
                break;
            case 2: //Preto
                textView.setTextColor(ContextCompat.getColor(context, R.color.black_1));
                if (applyOnHint && textView instanceof EditText) {
                  ((EditText)textView).setHintTextColor(ContextCompat.getColor(context, R.color.transparent_black));
                }
                break;
            case 3: //Cinza
                textView.setTextColor(ContextCompat.getColor(context, R.color.gray_1));

                if (applyOnHint && textView instanceof EditText) {
                    ((EditText)textView).setHintTextColor(ContextCompat.getColor(context, R.color.transparent_gray));
                }

                break;
        }
    }

    /**
     * Uses the same group-to-colour mapping as applyTextColorByButtonsGroup, but without hint
     * handling. Unknown group values leave the button's text colour as it is.
     */
    public void setButtonTextColorForUMovTheme20AsButtonsIconsGroup(Button button) {

        switch (customThemeService.getCustomTheme().getButtonsIconsGroup()) {

            case 1: //Branco
                button.setTextColor(ContextCompat.getColor(context, R.color.white_1));
                break;
            case 2: //Preto
                button.setTextColor(ContextCompat.getColor(context, R.color.black_1));
                break;
            case 3: //Cinza
                button.setTextColor(ContextCompat.getColor(context, R.color.gray_1));
                break;
        }
    }
}
