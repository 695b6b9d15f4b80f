// Stand-in for Firebase Realtime Database (not served here): an error that is never raised.
package com.google.firebase.database;

public class DatabaseError {
}
