/*
 * Every call opens the same private preferences file by name and reads or writes one key. For a
 * missing key, getString returns an empty string while getToken returns null, so callers must test
 * the two results differently.
 */
package today.khmerpress.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's stored values: id, name, picture, token, referral code and settings.
 */
public class PrefsHelper {
    private static final String PREFS_NAME = "quiz_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static boolean getBoolean(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }

    public static void saveReferCode(String code, Context context) {
        // apply writes to disk in the background and returns at once; reads made later in the same
        // process already see the new value.
        prefs(context).edit().putString("refer_code", code).apply();
    }
}
