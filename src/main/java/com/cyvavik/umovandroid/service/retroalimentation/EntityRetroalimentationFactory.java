package com.cyvavik.umovandroid.service.retroalimentation;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Gives the writer of a retroalimentation's entity. One factory serves one run of the
 * retroalimentations of an activity, and the writers it gives share which items had their
 * former changes undone in the run, so that is done only once per item.
 */
public class EntityRetroalimentationFactory {

	/**
	 * One set per factory, so a new factory starts a run with no item undone.
	 */
	private final Set<String> itemsAlreadyRolledBack = new HashSet<String>();

	/**
	 * Entries of custom entities are the records the mobile writes; for any other entity the
	 * writer loads no entry, so its fields change nothing.
	 */
	public EntityRetroalimentation getEntityRetroalimentation(Context context, String entity) {
		EntityRetroalimentation entityRetroalimentation = new CustomEntityEntryRetroalimentation(context);
		// The set is shared, not copied, so a writer made later skips the items an earlier one
		// already undid.
		entityRetroalimentation.setItemsAlreadyRolledBack(itemsAlreadyRolledBack);
		return entityRetroalimentation;
	}
}
