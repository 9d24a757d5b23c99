/*
 * Reads and writes typed values in one private preferences file named sr:shared. The runtime type
 * of the value, or of the default when reading, picks the matching SharedPreferences method. Other
 * Serializable types go through Gson as a JSON string. The default passed to getPreference must
 * therefore have the same type the key was written with.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;

public class SharedPreferencesHelper {
    private static final String PREFERENCES_NAME = "sr:shared";

    public static <T extends Serializable> void putPreference(Context context, String key, T value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // other types are stored as JSON
            editor.putString(key, new Gson().toJson(value));
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        editor.apply();
    }

    public static <T extends Serializable> T getPreference(Context context, String key, T defaultValue) {
        Serializable value;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            value = sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof String) {
            value = sharedPreferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Long) {
            value = sharedPreferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            value = sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = sharedPreferences.getFloat(key, (Float) defaultValue);
        } else {
            String preference = sharedPreferences.getString(key, "");
            // A missing or empty string returns the default. Otherwise the JSON is parsed into the
            // default's class, so a null default combined with stored text throws
            // NullPointerException.
            value = !TextUtils.isEmpty(preference) ? new Gson().fromJson(preference, defaultValue.getClass()) : defaultValue;
        }
        return (T) value;
    }
}
