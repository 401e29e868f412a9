package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * Stand-in for the sectioned RecyclerView adapter library's StatelessSection (not served by Maven
 * Central): a Section that always shows its loaded items.
 */
public abstract class StatelessSection extends Section {

    public StatelessSection(int headerResourceId, int itemResourceId) {
        super(headerResourceId, itemResourceId);
    }
}
