// Stand-in for Glide (not served here): with(context).load(url).into(view), loaded through Volley.
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import today.khmerpress.app.helper.AppController;

public class Glide {
    private String url;

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(String url) {
        this.url = url;
        return this;
    }

    /**
     * A null or empty URL leaves the view as it is, where Glide clears it.
     */
    public void into(ImageView view) {
        if (url != null && !url.isEmpty()) {
            AppController.getInstance().getImageLoader().get(url, ImageLoader.getImageListener(view, 0, 0));
        }
    }
}
