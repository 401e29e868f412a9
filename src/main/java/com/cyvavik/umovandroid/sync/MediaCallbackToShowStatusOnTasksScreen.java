package com.cyvavik.umovandroid.sync;

/**
 * A tasks screen that shows how many medias are still being sent by the MediaSyncController.
 */
public interface MediaCallbackToShowStatusOnTasksScreen {

	/**
	 * Called with the number of medias not yet sent, to update the shown status.
	 */
	void showMediaStatus(int remainingMedias);

	/**
	 * Removes the status shown by showMediaStatus.
	 */
	void dismissMediaStatus();
}
