package com.jalridor.apps.ddcompletereference.content;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and bookmarks, all in one SharedPreferences file. The screens use three
 * families of names (get/put/set, load/save, and getIntSetting/getBookmarks/loadValue) for the same
 * two operations, and a key written under one name is read under another, so every name reaches
 * the same file. Bookmarks are stored under "<Type>lijst" as comma-separated ids.
 */
public class BookmarkStore {

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("dnd35settings", Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return preferences(context).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).apply();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return preferences(context).getInt(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		preferences(context).edit().putInt(key, value).apply();
	}

	public static void setString(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static String loadString(Context context, String key, String defaultValue) {
		return getString(context, key, defaultValue);
	}

	public static void saveString(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static int loadInt(Context context, String key, int defaultValue) {
		return getInt(context, key, defaultValue);
	}

	public static void saveInt(Context context, String key, int value) {
		putInt(context, key, value);
	}

	public static int getIntSetting(Context context, String key, int defaultValue) {
		return getInt(context, key, defaultValue);
	}

	public static String loadValue(Context context, String key, String defaultValue) {
		return getString(context, key, defaultValue);
	}

	public static void saveValue(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static String getBookmarks(Context context, String key, String defaultValue) {
		return getString(context, key, defaultValue);
	}
}
