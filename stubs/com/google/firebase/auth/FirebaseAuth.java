// Stand-in for Firebase Auth (not served here): accounts kept in memory.
package com.google.firebase.auth;

import android.util.Patterns;
import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts and the signed-in user live only in this process and are lost on restart, unlike
 * Firebase, which keeps them.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            return Task.forFailure(new FirebaseAuthInvalidCredentialsException(
                    "The email address is badly formatted."));
        }
        if (password == null || password.length() < 6) {
            return Task.forFailure(new FirebaseAuthWeakPasswordException(
                    "The password is too weak: it must be at least 6 characters."));
        }
        String key = keyOf(email);
        if (accounts.containsKey(key)) {
            return Task.forFailure(new FirebaseAuthUserCollisionException(
                    "The email address is already in use by another account."));
        }
        String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        FirebaseUser user = new FirebaseUser(uid, email.trim(), password);
        accounts.put(key, user);
        currentUser = user;
        return Task.forResult();
    }

    public synchronized Task<Void> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = email == null ? null : accounts.get(keyOf(email));
        if (user == null || !user.password.equals(password)) {
            return Task.forFailure(new FirebaseAuthInvalidCredentialsException(
                    "The email address or password is incorrect."));
        }
        currentUser = user;
        return Task.forResult();
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private static String keyOf(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }
}
