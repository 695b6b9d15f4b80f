// Stand-in for AndroidX LinearLayoutManager (not served here).
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    public int getItemCount() {
        return recyclerView == null ? 0 : recyclerView.getChildCount();
    }

    /**
     * Reports only the last scrollToPosition target, or -1, not what is actually on screen.
     */
    public int findLastVisibleItemPosition() {
        return lastVisiblePosition;
    }
}
