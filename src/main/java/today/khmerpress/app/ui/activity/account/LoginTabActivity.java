/*
 * Builds its layout in code: a FrameLayout given the id R.id.container, so that the fragment
 * transaction can find it, and then places a new SignUpFragment in it.
 */
package today.khmerpress.app.ui.activity.account;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.fragment.SignUpFragment;
import today.khmerpress.quizapponline.R;

/**
 * The account screen; it shows the sign-up form.
 */
public class LoginTabActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        // There is no check of savedInstanceState, so this runs on every onCreate, and after
        // recreation a restored fragment is replaced by a fresh one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new SignUpFragment()).commit();
    }
}
