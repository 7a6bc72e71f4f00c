/*
 * Reads and writes single values in one private preferences file. put chooses the typed setter
 * from the runtime class of the value, and get chooses the typed getter from the class of the
 * default, so a value should be read back with a default of the same type.
 */
package jmvp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access typed by the value (put) or by the default (get).
 */
public class AppSharePreferenceMgr {
    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Every other type, including Double and null, is stored as text through
            // String.valueOf, so null becomes "null" and 2.5d becomes "2.5".
            editor.putString(key, String.valueOf(value));
        }
        // apply() writes to disk in the background, but a get made straight afterwards already
        // sees the value in memory.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A default of any other type, such as a Double, reads the key as a string. If the key
        // holds a value of another type, the typed getters of SharedPreferences throw
        // ClassCastException.
        return sp.getString(key, String.valueOf(defaultObject));
    }
}
