/*
 * Zooms by scaling the whole view about its pivot, which by default is its center; resetZoom goes
 * back to a scale of 1. Scaling changes how the view is drawn, not its layout size.
 */
package today.khmerpress.app.views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image that can be shown enlarged.
 */
public class TouchImageView extends NetworkImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoom(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public void resetZoom() {
        setZoom(1f);
    }
}
