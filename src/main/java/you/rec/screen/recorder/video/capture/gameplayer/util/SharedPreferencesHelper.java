package you.rec.screen.recorder.video.capture.gameplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Stores values in the private "sr:shared" file. Primitive wrappers and String map to native
 * types; anything else is stored as Gson JSON.
 */
public class SharedPreferencesHelper {
    private static final String preferencesName = "sr:shared";

    public static <T extends Serializable> void putPreference(Context context, String str, T t) {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences.Editor editor = context.getSharedPreferences("sr:shared", 0).edit();
        if (t instanceof Integer) {
            editor.putInt(str, ((Integer) t).intValue());
        } else if (t instanceof String) {
            editor.putString(str, (String) t);
        } else if (t instanceof Long) {
            editor.putLong(str, ((Long) t).longValue());
        } else if (t instanceof Boolean) {
            editor.putBoolean(str, ((Boolean) t).booleanValue());
        } else if (t instanceof Float) {
            editor.putFloat(str, ((Float) t).floatValue());
        } else {
            // other types are stored as JSON
            editor.putString(str, new Gson().toJson(t));
        }
        // apply writes asynchronously; the in-memory value is visible to reads right away.
        editor.apply();
    }

    /**
     * The type of the default decides how the key is read, so it must match the type used when
     * writing. A key stored as another native type throws ClassCastException.
     */
    public static <T extends Serializable> T getPreference(Context context, String str, T t) {
        Serializable value;
        SharedPreferences sharedPreferences = context.getSharedPreferences("sr:shared", 0);
        if (t instanceof Integer) {
            value = Integer.valueOf(sharedPreferences.getInt(str, ((Integer) t).intValue()));
        } else if (t instanceof String) {
            value = sharedPreferences.getString(str, (String) t);
        } else if (t instanceof Long) {
            value = Long.valueOf(sharedPreferences.getLong(str, ((Long) t).longValue()));
        } else if (t instanceof Boolean) {
            value = Boolean.valueOf(sharedPreferences.getBoolean(str, ((Boolean) t).booleanValue()));
        } else if (t instanceof Float) {
            value = Float.valueOf(sharedPreferences.getFloat(str, ((Float) t).floatValue()));
        } else {
            String preference = sharedPreferences.getString(str, "");
            // An empty or missing entry returns the default object itself. Otherwise JSON is
            // decoded into the default's runtime class, so the default must not be null here.
            value = !TextUtils.isEmpty(preference) ? (Serializable) new Gson().fromJson(preference, t.getClass()) : t;
        }
        return (T) value;
    }
}
