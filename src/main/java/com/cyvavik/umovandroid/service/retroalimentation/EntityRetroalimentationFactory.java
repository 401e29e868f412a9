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

	public static final String ENTITY_CUSTOM_ENTITY_ENTRY = "customEntityEntry";

	private final Set<String> itemsAlreadyRolledBack = new HashSet<String>();

	/**
	 * Null for an entity the mobile does not write.
	 */
	public EntityRetroalimentation getEntityRetroalimentation(Context context, String entity) {
		EntityRetroalimentation entityRetroalimentation = null;
		if (ENTITY_CUSTOM_ENTITY_ENTRY.equals(entity)) {
			entityRetroalimentation = new CustomEntityEntryRetroalimentation(context);
		}
		if (entityRetroalimentation != null) {
			entityRetroalimentation.setItemsAlreadyRolledBack(itemsAlreadyRolledBack);
		}
		return entityRetroalimentation;
	}
}
