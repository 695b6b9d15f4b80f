// Stand-in for Material TextInputLayout (not served here): shows its error text under the field.
package com.google.android.material.textfield;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {
    private final TextView errorView;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        errorView = new TextView(context);
        // Always plain red here, where Material takes the error colour from the theme.
        errorView.setTextColor(Color.RED);
        errorView.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(errorView);
    }

    public void setError(CharSequence error) {
        errorView.setText(error);
        errorView.setVisibility(error == null ? View.GONE : View.VISIBLE);
    }

    public CharSequence getError() {
        return errorView.getVisibility() == View.VISIBLE ? errorView.getText() : null;
    }
}
