// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree of
// FirebaseDatabase. Writes happen at once and give a real Task that has already succeeded.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(String[] path) {
        super(path, null, 0);
    }

    // The path may hold "/"; "" is this node.
    public DatabaseReference child(String path) {
        return new DatabaseReference(FirebaseDatabase.join(this.path, FirebaseDatabase.split(path)));
    }

    // Each key (which may be a path) gets its value under this node; null removes it.
    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> e : update.entrySet()) {
            FirebaseDatabase.getInstance().write(child(e.getKey()).path, e.getValue());
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        FirebaseDatabase.getInstance().write(path, null);
        return Tasks.forResult(null);
    }
}
