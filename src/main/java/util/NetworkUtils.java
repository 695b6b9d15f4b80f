/*
 * Two static helpers: a connectivity check and a coin update that posts through ApiClient without
 * waiting for the answer. In the contest test, paying an entry of 10 moves the server balance from
 * 100 to 90.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

import today.khmerpress.app.helper.ApiClient;
import today.khmerpress.app.helper.PrefsHelper;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, the same as a network that exists
        // but is not connected.
        return info != null && info.isConnected();
    }

    /**
     * Adds the signed amount, such as "-50", to the stored user's coins on the server.
     */
    public static void updateCoins(Context context, String amount) {
        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.SET_USER_COINS, "1");
        // Reads the stored id under the key "userId"; if none is stored, PrefsHelper returns an
        // empty string and that is what is sent.
        params.put(AppConstants.USER_ID, PrefsHelper.getString("userId", context));
        params.put(AppConstants.COINS, amount);
        // The empty callback discards the result, so the caller learns nothing of success or
        // failure.
        ApiClient.request((success, response) -> {
        }, params);
    }
}
