package com.cyvavik.umovandroid.type;

/**
 * Search screen whose keyboard layout is being configured.
 */
public enum KeyboardViewToConfigure {
	TASKS,
	ITEMS
}
