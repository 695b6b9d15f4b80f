// Stand-in for AndroidX GridLayoutManager (not served here): items are laid out as a list.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    /**
     * Ignores spanCount and lays items out in one column, unlike AndroidX.
     */
    public GridLayoutManager(Context context, int spanCount) {
        super(context);
    }
}
