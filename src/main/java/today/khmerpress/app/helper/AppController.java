/*
 * Keeps the running Application in a static field so that code without a Context can reach it. The
 * Volley queue and the image loader are created lazily through either getter. getInstance returns
 * null until onCreate has run.
 */
package today.khmerpress.app.helper;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the Volley request queue and the image loader that the screens share.
 */
public class AppController extends Application {
    private static AppController instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }

    /** Makes the request queue and the image loader ready. */
    public void init() {
        // The guard lets init run any number of times; both objects are created together, so
        // checking the queue alone is enough.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
            // sizeOf is not overridden, so the LruCache counts entries, not bytes, and keeps at
            // most 20 bitmaps.
            LruCache<String, Bitmap> cache = new LruCache<>(20);
            imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
    }

    public RequestQueue getRequestQueue() {
        init();
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        init();
        return imageLoader;
    }
}
