// Stand-in for the Firebase Realtime Database, whose client and server are not served here: only
// the members that the app calls, over a local JSON tree, the file that the system property
// firebase.database names.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

/**
 * A node of the tree.
 */
public class DatabaseReference {
    private static final Set<ValueEventListener> listening = new HashSet<>();
    private final String file;
    private final String path;

    DatabaseReference(String file, String path) {
        this.file = file;
        this.path = path;
    }

    /**
     * Reads the tree and hands the listener, while it is not removed, the snapshot of this node
     * on the main thread, or onCancelled when the tree can't be read; returns the listener.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        listening.add(listener);
        Runnable delivery;
        try {
            Object node = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (String key : path.split("/")) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
            }
            final DataSnapshot snapshot = new DataSnapshot(node);
            delivery = () -> listener.onDataChange(snapshot);
        } catch (Exception e) {
            final String message = "can't read " + file + ": " + e;
            Log.e("FirebaseDatabase", message);
            delivery = () -> listener.onCancelled(new DatabaseError(message));
        }
        final Runnable deliver = delivery;
        // Delivered once here. Firebase delivers again on every later change until the listener is
        // removed.
        main.post(() -> {
            if (listening.contains(listener)) {
                deliver.run();
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listening.remove(listener);
    }
}
