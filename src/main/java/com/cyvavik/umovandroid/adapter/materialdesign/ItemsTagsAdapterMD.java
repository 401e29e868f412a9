/*
 * Shows one check box row for each distinct, non-null tag in the item tags list, in the order the
 * tags first appear. The adapter keeps its own copy of the selection it was given. Each row starts
 * checked when its tag is in that copy, and the check listener adds or removes the tag as the user
 * toggles it. getSelectedItemTags then reads the result.
 */
package com.cyvavik.umovandroid.adapter.materialdesign;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.model.ItemTag;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The item tags of the filter dialog, one check box per distinct tag, checked for the tags
 * already selected. getSelectedItemTags gives the tags checked when the filter is applied.
 */
public class ItemsTagsAdapterMD extends RecyclerView.Adapter<ItemsTagsAdapterMD.TagViewHolder> {

    private final Activity activity;
    /**
     * Adapter position indexes this list, so its order fixes the row order and its size is the
     * item count.
     */
    private final List<String> tags = new ArrayList<String>();
    private final Set<String> selectedItemTags;
    private final CustomTheme customTheme;

    public ItemsTagsAdapterMD(Activity activity, List<ItemTag> itemsTags, Set<String> selectedItemTags, CustomTheme customTheme) {
        this.activity = activity;
        this.customTheme = customTheme;
        // Copied, so toggling rows never changes the caller's set. A null selection gives an empty
        // set, so every row starts unchecked.
        this.selectedItemTags = selectedItemTags == null ? new HashSet<String>() : new HashSet<String>(selectedItemTags);
        if (itemsTags != null) {
            for (ItemTag itemTag : itemsTags) {
                // Duplicates and null tags are skipped: tags "a", "b", "a", null give the two rows
                // "a" and "b".
                if (itemTag.getTag() != null && !tags.contains(itemTag.getTag())) {
                    tags.add(itemTag.getTag());
                }
            }
        }
    }

    /**
     * Returns the live set rather than a copy, so it reflects every toggle made so far. It can
     * also hold tags from the initial selection that no row shows, because the copy is not
     * filtered against the tags.
     */
    public Set<String> getSelectedItemTags() {
        return selectedItemTags;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckBox checkBox = new CheckBox(activity);
        checkBox.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each new row's check mark is tinted with the theme's components primary color.
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(customTheme.getComponentsPrimaryColor()));
        return new TagViewHolder(checkBox);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        final String tag = tags.get(position);
        CheckBox checkBox = holder.checkBox;
        // The listener is removed before the checked state is set, so binding a recycled row
        // does not change the selection.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(tag);
        checkBox.setChecked(selectedItemTags.contains(tag));
        // The listener holds the tag of this binding, so a recycled row updates the tag it shows
        // now.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedItemTags.add(tag);
                } else {
                    selectedItemTags.remove(tag);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {

        final CheckBox checkBox;

        TagViewHolder(CheckBox checkBox) {
            super(checkBox);
            this.checkBox = checkBox;
        }
    }
}
