// Stand-in for Material Snackbar (not served here): a bar with the text and an action button,
// added to the bottom of the content view.
package com.google.android.material.snackbar;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final Button actionButton;

    private Snackbar(ViewGroup parent, CharSequence text) {
        this.parent = parent;
        bar = new LinearLayout(parent.getContext());
        TextView textView = new TextView(parent.getContext());
        textView.setText(text);
        actionButton = new Button(parent.getContext());
        actionButton.setVisibility(View.GONE);
        bar.addView(textView);
        bar.addView(actionButton);
    }

    /** The bar goes into the content view that holds the given view. */
    public static Snackbar make(View view, CharSequence text, int duration) {
        View parent = view;
        while (parent.getId() != android.R.id.content && parent.getParent() instanceof View) {
            parent = (View) parent.getParent();
        }
        return new Snackbar((ViewGroup) parent, text);
    }

    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        actionButton.setText(text);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(v -> {
            parent.removeView(bar);
            listener.onClick(v);
        });
        return this;
    }

    public Snackbar setActionTextColor(int color) {
        actionButton.setTextColor(color);
        return this;
    }

    /**
     * Never hides on its own: the duration given to make is ignored, and the bar goes only when
     * its action is clicked, whereas Material Snackbar dismisses itself after LENGTH_SHORT or
     * LENGTH_LONG.
     */
    public void show() {
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
