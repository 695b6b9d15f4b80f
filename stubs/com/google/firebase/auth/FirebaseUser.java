// Stand-in for Firebase Auth (not served here): one in-memory account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String uid;
    private final String email;
    final String password;
    private String displayName;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.displayName;
        return Task.forResult();
    }

    /**
     * Returns a finished task without refreshing anything.
     */
    public Task<Void> reload() {
        return Task.forResult();
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        if (credential == null || !email.equalsIgnoreCase(String.valueOf(credential.email).trim())
                || !password.equals(credential.password)) {
            return Task.forFailure(new FirebaseAuthInvalidCredentialsException(
                    "The email address or password is incorrect."));
        }
        return Task.forResult();
    }

    /**
     * No e-mail is sent in this stub; the task just succeeds.
     */
    public Task<Void> sendEmailVerification() {
        return Task.forResult();
    }
}
