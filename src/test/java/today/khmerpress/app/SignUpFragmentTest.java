/*
 * Fills the sign-up form inside LoginTabActivity and taps its button, then checks the errors on
 * each input field, the toast, the stored referral code and the activity started next.
 * FirebaseAuth.getInstance is shared across tests, so each one signs out first and uses an e-mail
 * address no earlier test used.
 */
package today.khmerpress.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import today.khmerpress.app.ui.activity.account.LoginTabActivity;
import today.khmerpress.quizapponline.R;

@RunWith(RobolectricTestRunner.class)
public class SignUpFragmentTest {
    private LoginTabActivity activity;
    /**
     * nanoTime gives each test instance its own address, so an account made by one test does not
     * clash with another's.
     */
    private final String email = "user" + System.nanoTime() + "@example.com";

    @Before
    public void setUp() {
        FirebaseAuth.getInstance().signOut();
        activity = Robolectric.buildActivity(LoginTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signUp(String name, String mail, String password, String refer) {
        ((EditText) activity.findViewById(R.id.edtName)).setText(name);
        ((EditText) activity.findViewById(R.id.edtEmail)).setText(mail);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.edtRefer)).setText(refer);
        activity.findViewById(R.id.signupryt).performClick();
        // Runs the work posted by the click, so errors, toast and navigation are in place when the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String errorOf(int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void badInputPutsTheErrorsOnTheirFieldsAndMakesNoAccount() {
        signUp("", "", "", "");
        assertEquals("Enter your name", errorOf(R.id.inputName));
        assertEquals("Enter a valid e-mail address", errorOf(R.id.inputEmail));
        assertEquals("Enter a password", errorOf(R.id.inputPass));

        // " abc12 " is seven characters with its spaces yet gets the six-character error, so the
        // password is checked after trimming to five. The name error is cleared once a name is
        // entered.
        signUp("Dara", "not-an-email", " abc12 ", "");
        assertNull(errorOf(R.id.inputName));
        assertEquals("Enter a valid e-mail address", errorOf(R.id.inputEmail));
        assertEquals("The password needs at least 6 characters", errorOf(R.id.inputPass));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void goodInputMakesTheAccountAndOpensTheLogin() {
        signUp("Dara", email, "secret1", "REF42");

        assertEquals("Account created. Verification e-mail sent to " + email, ShadowToast.getTextOfLatestToast());
        assertEquals("REF42", activity.getSharedPreferences("quiz_prefs", Context.MODE_PRIVATE).getString("refer_code", null));
        // A new account leaves nobody signed in; the user is sent to the login screen in a fresh
        // task, with exactly these two flags.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginTabActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        // Signing in afterwards proves the account exists with this password and that the entered
        // name became its display name.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1");
        assertEquals("Dara", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
    }

    @Test
    public void takenEmailShowsTheServiceMessageOnTheEmailField() {
        // Creating the account signs it in, so signOut follows; the form then meets an address
        // already taken.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        FirebaseAuth.getInstance().signOut();
        signUp("Dara", email, "secret2", "");
        assertEquals("The email address is already in use by another account.", errorOf(R.id.inputEmail));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
