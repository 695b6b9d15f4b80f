// Stand-in for AndroidX FragmentActivity (not served here): an Activity with a FragmentManager.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onDestroy() {
        fragmentManager.destroyAll();
        super.onDestroy();
    }
}
