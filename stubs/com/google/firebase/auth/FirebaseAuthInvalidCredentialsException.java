// Stand-in for Firebase Auth (not served here): bad e-mail, password or credential.
package com.google.firebase.auth;

/**
 * Extends plain Exception, not FirebaseAuthException, so it carries no error code.
 */
public class FirebaseAuthInvalidCredentialsException extends Exception {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
