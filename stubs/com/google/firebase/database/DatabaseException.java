/*
 * Stand-in for the Firebase Realtime Database's runtime error (see FirebaseDatabase in this
 * folder): thrown when a value cannot be stored or read into a class.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(Throwable cause) {
        super(cause);
    }
}
