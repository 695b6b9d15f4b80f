// Stand-in for Firebase Realtime Database (not served here): a path into the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                childPath.add(part);
            }
        }
        return new DatabaseReference(database, List.copyOf(childPath));
    }

    /**
     * The write lands in memory at once and the returned task has already succeeded.
     */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Task.forResult();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    /**
     * Removes the listener from every path it was added to, not only from this reference's path.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(listener);
    }
}
