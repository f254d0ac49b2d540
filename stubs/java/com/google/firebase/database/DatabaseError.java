// Stand-in for the Firebase Realtime Database, whose client and server are not served here: only
// the members that the app calls, over a local JSON tree, the file that the system property
// firebase.database names.
package com.google.firebase.database;

/**
 * A read that failed, and why.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
