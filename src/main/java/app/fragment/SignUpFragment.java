/*
 * Registers a new account with Firebase email and password sign-in from a form of name, email,
 * password and referral code. The click handler validates the form, shows a blocking progress
 * dialog and creates the user. On success it sets the display name and then reloads the user.
 * After a successful reload it saves any referral code, signs out and opens the login screen on a
 * cleared task. After a failed reload it reauthenticates with the typed credentials and asks
 * Firebase to send a verification email. Creation errors appear as the error text of the email
 * field.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;

import com.google.android.gms.tasks.Task;

import java.util.Objects;

import today.khmerpress.app.helper.PrefsHelper;
import today.khmerpress.app.ui.activity.account.LoginTabActivity;
import today.khmerpress.quizapponline.R;

public class SignUpFragment extends Fragment {

    // Firebase instance variables
    public static FirebaseAuth auth;
    public ProgressDialog progressDialog;
    public TextInputEditText emailInput ,passwordInput, nameInput, referInput;
    public TextInputLayout nameLayout, emailLayout, passwordLayout;
    CardView signUpButton;
    String token;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_sign_up, container, false);

        nameInput = view.findViewById(R.id.edtName);
        emailInput = view.findViewById(R.id.edtEmail);
        passwordInput = view.findViewById(R.id.edtPassword);
        referInput = view.findViewById(R.id.edtRefer);

        nameLayout = view.findViewById(R.id.inputName);
        emailLayout = view.findViewById(R.id.inputEmail);
        passwordLayout = view.findViewById(R.id.inputPass);

        signUpButton = view.findViewById(R.id.signupryt);

        auth = FirebaseAuth.getInstance();

        signUpButton.setOnClickListener(v -> onSignUpClick(v));
        // A missing stored token becomes the literal "token", so the field is never null after the
        // view is built.
        token = PrefsHelper.getToken(getActivity());
        if (token == null) {
            token = "token";
        }

        return view;


    }


    private void onSignUpComplete(String name, Task task) {
        if (task.isSuccessful()) {

            // The display-name update runs alongside reloadUser and is not waited for.
            // checkTaskResult ignores its outcome, so a failed name update does not stop the flow.
            FirebaseAuth.getInstance().getCurrentUser().updateProfile(
                    new UserProfileChangeRequest.Builder()
                            .setDisplayName(name)
                            .build()

            ).addOnCompleteListener(result -> checkTaskResult(result));

            reloadUser();

        } else {

            hideProgress();

            try {
                // Rethrowing the task's exception lets the catch clauses sort it by type. A null
                // exception becomes a NullPointerException and reaches the generic catch.
                throw Objects.requireNonNull(task.getException());

            } catch (FirebaseAuthWeakPasswordException ex) {
                // Every failure type, including a weak password, is shown on the email field and
                // not on the password field.
                emailLayout.setError(ex.getMessage());


            } catch (FirebaseAuthInvalidCredentialsException ex) {
                emailLayout.setError(ex.getMessage());

            } catch (FirebaseAuthUserCollisionException ex) {
                emailLayout.setError(ex.getMessage());

            } catch (Exception e) {
                e.printStackTrace();
                emailLayout.setError(e.getMessage());
            }
        }
    }

    private void onSignUpClick(View view) {

        if (!validateInputs()) return;

        showProgress();

        // The email is trimmed, but the password is sent exactly as typed, even though
        // validateInputs checks its trimmed form.
        String email = emailInput.getText().toString().trim();
        String pwd = passwordInput.getText().toString();
        String name = nameInput.getText().toString();


        auth.createUserWithEmailAndPassword(email, pwd)
                .addOnCompleteListener(getActivity(), task -> onSignUpComplete(name, task));
    }

    private static void checkTaskResult(Task task) {
        task.isSuccessful();
    }


    private void reloadUser() {
        final FirebaseUser user = auth.getCurrentUser();
        // The user is captured here and passed on, so onUserReloaded can read its email after the
        // reload.
        user.reload().addOnCompleteListener(getActivity(), task -> onUserReloaded(user, task));
    }

    private void onUserReloaded(FirebaseUser user, Task task) {


        if (task.isSuccessful()) {

            String refCode = referInput.getText().toString();

            // An empty referral field is skipped, so an earlier stored code is not overwritten
            // with "".
            if (!refCode.isEmpty()) {
                PrefsHelper.saveReferCode(refCode, getActivity());
            }

           Toast.makeText(getActivity(), getString(R.string.verify_email_sent) + user.getEmail(), Toast.LENGTH_LONG).show();

            // Signing out before the login screen opens means the new account has to log in again.
            // CLEAR_TASK with NEW_TASK removes the sign-up screens from the back stack.
            FirebaseAuth.getInstance().signOut();

            Intent loginIntent = new Intent(getActivity(), LoginTabActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);


        } else {
            hideProgress();
            Toast.makeText(getActivity(), getString(R.string.verify_email_sent_f), Toast.LENGTH_LONG).show();

            FirebaseUser user1 = FirebaseAuth.getInstance().getCurrentUser();

            // Reauthenticates with the current field contents and then requests the verification
            // email. sendVerificationEmail runs whether or not reauthentication succeeded.
            user1.reauthenticate(com.google.firebase.auth.EmailAuthProvider.getCredential(emailInput.getText().toString().trim(), passwordInput.getText().toString())).addOnCompleteListener(result -> sendVerificationEmail(user1, result));

        }
    }

    private static void sendVerificationEmail(FirebaseUser user, Task task) {
        user.sendEmailVerification();
    }

    // Show ProgressDialog
    public void showProgress() {
        // The dialog is built once, cannot be cancelled by the user, and is reused on later
        // submissions.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }


    // Hide ProgressDialog
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }




    /**
     * Every check runs even after one fails, so all three fields show or clear their errors in a
     * single pass.
     */
    private boolean validateInputs() {

        boolean valid = true;

        String name = nameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();



        if (TextUtils.isEmpty(name)) {
            valid = false;
            nameLayout.setError(getString(R.string.entername));

        } else {
            nameLayout.setError(null);
        }


        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            valid = false;
            emailLayout.setError(getString(R.string.email_alert_1));

        } else {
            emailLayout.setError(null);
        }

        if (TextUtils.isEmpty(password)) {
            valid = false;
            passwordLayout.setError(getString(R.string.enterpassword));

        } else if (password.length() < 6) {
            valid = false;
            passwordLayout.setError(getString(R.string.password_valid));

        } else {
            passwordLayout.setError(null);

        }

        return valid;
    }

}
