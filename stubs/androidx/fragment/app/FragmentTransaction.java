// Stand-in for AndroidX FragmentTransaction (not served here): replace, then commit on the main looper.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Runnable> operations = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        operations.add(() -> manager.replace(containerViewId, fragment));
        return this;
    }

    /**
     * Always returns 0, where AndroidX returns a negative number when addToBackStack was not
     * called.
     */
    public int commit() {
        new Handler(Looper.getMainLooper()).post(() -> operations.forEach(Runnable::run));
        return 0;
    }
}
