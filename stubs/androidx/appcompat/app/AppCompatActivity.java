// Stand-in for AndroidX AppCompatActivity (not served here): the Toolbar becomes the window's action bar.
package androidx.appcompat.app;

import android.app.ActionBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    /**
     * Hands the Toolbar to the framework action bar; AppCompat wraps it in its own ActionBar type,
     * which getSupportActionBar returns instead of android.app.ActionBar.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
