// Stand-in for Firebase Auth (not served here): e-mail already has an account.
package com.google.firebase.auth;

/**
 * Extends plain Exception, not FirebaseAuthException, so it carries no error code.
 */
public class FirebaseAuthUserCollisionException extends Exception {
    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
