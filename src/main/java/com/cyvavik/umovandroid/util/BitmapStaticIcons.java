/*
 * Decodes a fixed set of drawable resources into Bitmaps and keeps them in public static fields,
 * so other code can draw the same images without decoding them again. Every field starts as null
 * and is filled only when loadBitmapIcons runs, so it must be called before any icon is used.
 * Calling it again decodes fresh bitmaps and replaces the references. The fields are shared across
 * the whole process and are not final, so any code can read or reassign them.
 */
package com.cyvavik.umovandroid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvavik.reatop.R;

public class BitmapStaticIcons {
	/**
	 * Listed in alphabetical order. Each field is assigned by loadBitmapIcons from one drawable
	 * and stays null until then, or if BitmapFactory cannot decode its resource.
	 */
	public static Bitmap addBlackIcon;
	public static Bitmap alertGreenIcon;
	public static Bitmap alertIcon;
	public static Bitmap appStatusIcon;
	public static Bitmap audioIcon;
	public static Bitmap chatGrayIcon;
	public static Bitmap chatWithBadgeGrayIcon;
	public static Bitmap clearBlackIcon;
	public static Bitmap completedGrayIcon;
	public static Bitmap completedIcon;
	public static Bitmap defaultPlaceholderIcon;
	public static Bitmap downloadUnfilledIcon;
	public static Bitmap externalLinkIcon;
	public static Bitmap externalLinkSecondaryIcon;
	public static Bitmap groupIcon;
	public static Bitmap helpIcon;
	public static Bitmap itemIcon;
	public static Bitmap locationDataIcon;
	public static Bitmap locationMapIcon;
	public static Bitmap mandatoryIcon;
	public static Bitmap menuExitLrIcon;
	public static Bitmap menuNewLocationLrIcon;
	public static Bitmap menuNewTaskLrIcon;
	public static Bitmap menuProfileLrIcon;
	public static Bitmap menuQueriesLrIcon;
	public static Bitmap menuRoutesLrIcon;
	public static Bitmap menuSettingsLrIcon;
	public static Bitmap newLocationIcon;
	public static Bitmap newTaskIcon;
	public static Bitmap noImageIcon;
	public static Bitmap okIcon;
	public static Bitmap activityIcon;
	public static Bitmap sectionIcon;
	public static Bitmap subgroupIcon;
	public static Bitmap taskAlertIcon;
	public static Bitmap taskIcon;
	public static Bitmap videoIcon;
	public static Bitmap warningIcon;
	public static Bitmap whatsappIcon;

	//Menu lateral
	public static Bitmap menuSettingsGrayIcon;
	/**
	 * Side menu icons. menuSettingsGrayIcon, declared just above without a number, belongs to this
	 * group and is loaded with them.
	 */
	public static Bitmap menuLogoffGrayIcon;
	public static Bitmap menuTasksGrayIcon;
	public static Bitmap menuChartsGrayIcon;
	public static Bitmap menuAnalyticalQueryGrayIcon;
	public static Bitmap menuRoutesGrayIcon;
	public static Bitmap menuSyncGrayIcon;
	public static Bitmap menuProfileGrayIcon;
	public static Bitmap menuMessagesIcon;
	public static Bitmap menuTasksWhiteIcon;

	/**
	 * Carrega todos os ícones e coloca em bitmap estáticos.
	 */
	public static void loadBitmapIcons(Context context) {
		// Each decode runs synchronously on the calling thread, and each bitmap stays in memory as
		// long as its static field refers to it. The context is used only to reach its Resources
		// and is not stored. BitmapFactory scales each image to the device density according to
		// the drawable folder it comes from.
		completedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_completed);
		alertIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_alert);
		alertGreenIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_alert_green);
		mandatoryIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_mandatory);
		clearBlackIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_clear_black);
		addBlackIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_add_black);
		taskIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_task);
		activityIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_activity);
		sectionIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_section);
		groupIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_group);
		subgroupIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_subgroup);
		itemIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_item);
		locationDataIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_data);
		locationMapIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_map);
		helpIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_help);
		
		// Gray and white side menu icons. menuMessagesIcon comes from a resource without the icon_
		// prefix, as do the location, new location, new task, placeholder and chat images.
		menuSettingsGrayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_settings_gray);
		menuProfileGrayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_profile_gray);
		menuLogoffGrayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_logoff_gray);
		menuTasksGrayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_tasks_gray);
		menuChartsGrayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_charts_gray);
		menuAnalyticalQueryGrayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_analytical_query_gray);
		menuRoutesGrayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_routes_gray);
		menuSyncGrayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_sync_gray);
		menuMessagesIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_messages);
		menuTasksWhiteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_tasks_white);
		
		noImageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_no_image);

		externalLinkIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_external_link);
		videoIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_video);
		// Decodes the same resource as externalLinkIcon, producing a second, separate Bitmap with
		// identical pixels rather than sharing one instance.
		externalLinkSecondaryIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_external_link);
		downloadUnfilledIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_download_unfilled);
		audioIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_audio);
		taskAlertIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_task_alert);
		okIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ok_md);
		warningIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_warning_md);

		// These use the same decode as the rest; the method has no check that skips the work when
		// the fields are already set.
		newLocationIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_location);
		newTaskIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_task);

		// Each of these seven fields decodes its own icon_menu_*_lr drawable, separate from the
		// gray side menu set above.
		menuQueriesLrIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_queries_lr);
		menuRoutesLrIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_routes_lr);
		menuSettingsLrIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_settings_lr);
		menuProfileLrIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_profile_lr);
		menuNewLocationLrIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_new_location_lr);
		menuNewTaskLrIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_new_task_lr);
		menuExitLrIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_exit_lr);

		// If this image cannot be decoded, the field is left null instead of an exception being
		// thrown, so code drawing it should allow for null.
		defaultPlaceholderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_placeholder);

		appStatusIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_appstatus);

		completedGrayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_completed_gray);
		// Like all the others, the WhatsApp and chat icons are replaced on each call. References
		// already handed out keep pointing to the previous Bitmap objects.
		whatsappIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_whatsapp);

		chatGrayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_gray);
		chatWithBadgeGrayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_with_badge_gray);

	}
}
