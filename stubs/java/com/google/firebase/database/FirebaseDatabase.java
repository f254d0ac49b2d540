// Stand-in for the Firebase Realtime Database, whose client and server are not served here: only
// the members that the app calls, over a local JSON tree, the file that the system property
// firebase.database names.
package com.google.firebase.database;

/**
 * The database: the JSON file that the system property firebase.database names.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * The node at path, its keys separated by "/".
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(System.getProperty("firebase.database"), path);
    }
}
