// Stand-in for AndroidX FragmentManager (not served here): one fragment per container view.
package androidx.fragment.app;

import android.util.SparseArray;
import android.view.ViewGroup;

public class FragmentManager {
    private final FragmentActivity activity;
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /**
     * A container id with no view throws NullPointerException here, where AndroidX reports that no
     * view was found for the id.
     */
    void replace(int containerViewId, Fragment fragment) {
        ViewGroup container = activity.findViewById(containerViewId);
        Fragment old = fragments.get(containerViewId);
        if (old != null) {
            old.detach();
        }
        container.removeAllViews();
        fragments.put(containerViewId, fragment);
        fragment.attach(activity, container);
    }

    void destroyAll() {
        for (int i = 0; i < fragments.size(); i++) {
            fragments.valueAt(i).detach();
        }
        fragments.clear();
    }
}
