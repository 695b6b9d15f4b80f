/*
 * Builds a Volley POST whose form body is the given map and queues it on the shared AppController
 * queue. Success and failure both reach the same callback and are told apart by the boolean.
 */
package today.khmerpress.app.helper;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Sends the form parameters of one API call by POST and hands the answer to the callback.
 */
public class ApiClient {

    // The API server's address; it points at this machine
    public static String apiUrl = "http://127.0.0.1:8080/api";

    public interface ApiCallback {
        void onResult(boolean success, String response);
    }

    public static void request(ApiCallback callback, Map<String, String> params) {
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl,
                response -> callback.onResult(true, response),
                error -> callback.onResult(false, String.valueOf(error.getMessage()))) {
            @Override
            protected Map<String, String> getParams() {
                // Hands back the caller's map as is, and Volley encodes it as the form body.
                return params;
            }
        };
        AppController.getInstance().getRequestQueue().add(request);
    }
}
