// Stand-in for AndroidX Fragment (not served here): the members this app calls, driven by FragmentManager.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    private FragmentActivity activity;
    private Bundle arguments;

    public void onAttach(Context context) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Resources getResources() {
        return activity.getResources();
    }

    public final String getString(int resId) {
        return activity.getString(resId);
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * Runs only onAttach, onCreateView and onResume, where AndroidX also calls onCreate,
     * onViewCreated and onStart in between.
     */
    void attach(FragmentActivity host, ViewGroup container) {
        activity = host;
        onAttach(host);
        View view = onCreateView(LayoutInflater.from(host), container, null);
        if (view != null) {
            container.addView(view);
        }
        onResume();
    }

    void detach() {
        onDestroy();
        activity = null;
    }
}
