package com.cyvavik.umovandroid.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Numbers the photos an activity asks for (the photo step before finalizing): the count of photos
 * kept, the number the next photo gets, and the numbers already given, which the next number never
 * repeats. Kept in the app's preferences, so the numbering survives a restart of the app.
 */
public class PhotoManager {

    private static final String PREFERENCES = "PhotoManager";
    private static final String PHOTO_COUNTER = "photoCounter";
    private static final String PHOTO_NUMBER = "photoNumber";
    private static final String USED_PHOTO_NUMBERS = "usedPhotoNumbers";
    private static final int FIRST_PHOTO_NUMBER = 1;

    private static PhotoManager instance;

    private final SharedPreferences preferences;

    private PhotoManager(Context context) {
        // The application context, so the singleton holds no activity.
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context is kept; later contexts are ignored.
     */
    public static synchronized PhotoManager getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoManager(context);
        }
        return instance;
    }

    private synchronized int getPhotoCounter() {
        return preferences.getInt(PHOTO_COUNTER, 0);
    }

    public synchronized void incrementPhotoCounter() {
        // apply() writes to disk later, but the stored value changes at once, so a read right
        // after sees it.
        preferences.edit().putInt(PHOTO_COUNTER, getPhotoCounter() + 1).apply();
    }

    /**
     * Never below zero.
     */
    public synchronized void decrementPhotoCounter() {
        // At 0 the counter stays 0.
        preferences.edit().putInt(PHOTO_COUNTER, Math.max(0, getPhotoCounter() - 1)).apply();
    }

    private Set<String> getUsedPhotoNumbers() {
        // The returned set must not be changed in place; putPhotoNumber copies it first.
        return preferences.getStringSet(USED_PHOTO_NUMBERS, new HashSet<String>());
    }

    /**
     * The number the next photo gets: the current number, moved past any number already given.
     */
    public synchronized int getPhotoNumber() {
        int photoNumber = preferences.getInt(PHOTO_NUMBER, FIRST_PHOTO_NUMBER);
        Set<String> usedPhotoNumbers = getUsedPhotoNumbers();
        // Stored 3 with {3, 4} given returns 5; the stored number itself is not moved.
        while (usedPhotoNumbers.contains(String.valueOf(photoNumber))) {
            photoNumber++;
        }
        return photoNumber;
    }

    public synchronized void incrementPhotoNumber() {
        // Adds one to the stored number, not to the skipped one: stored 3 with {3, 4} given
        // becomes 4, and getPhotoNumber then still returns 5.
        preferences.edit().putInt(PHOTO_NUMBER, preferences.getInt(PHOTO_NUMBER, FIRST_PHOTO_NUMBER) + 1).apply();
    }

    /**
     * Records a number as given to a photo.
     */
    public synchronized void putPhotoNumber(int photoNumber) {
        // A copy, because changing the set returned by getStringSet in place may not be saved.
        Set<String> usedPhotoNumbers = new HashSet<String>(getUsedPhotoNumbers());
        usedPhotoNumbers.add(String.valueOf(photoNumber));
        preferences.edit().putStringSet(USED_PHOTO_NUMBERS, usedPhotoNumbers).apply();
    }
}
