/*
 * Gives subclasses their host through two public fields that are set in onAttach. Both are null
 * until the fragment is attached, and the cast requires the host to be an Activity.
 */
package base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * A fragment that keeps its host as both activity and context once attached.
 */
public class BaseFragment extends Fragment {
    public Activity activity;
    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (Activity) context;
    }
}
