// Stand-in for Firebase Realtime Database's Query: a read of the node at a path, its children
// optionally ordered by one child's value and cut to the last n.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final String[] path;
    private final String orderBy;
    private final int last;

    Query(String[] path, String orderBy, int last) {
        this.path = path;
        this.orderBy = orderBy;
        this.last = last;
    }

    public Query orderByChild(String key) {
        return new Query(path, key, last);
    }

    public Query limitToLast(int n) {
        return new Query(path, orderBy, n);
    }

    // Answers later, as the real one does: onDataChange is posted on the main thread, with the
    // node as it stands when the post runs.
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot());
            }
        });
    }

    private DataSnapshot snapshot() {
        Object value = FirebaseDatabase.getInstance().read(path);
        String key = path.length == 0 ? null : path[path.length - 1];
        if (!(value instanceof Map)) return new DataSnapshot(key, value, null);
        final Map<?, ?> node = (Map<?, ?>) value;
        List<String> keys = new ArrayList<>();
        for (Object k : node.keySet()) keys.add((String) k);
        if (orderBy != null) {
            final String[] by = FirebaseDatabase.split(orderBy);
            keys.sort(Comparator.comparingInt((String k) -> rank(FirebaseDatabase.at(node.get(k), by)))
                    .thenComparing((a, b) -> compare(FirebaseDatabase.at(node.get(a), by), FirebaseDatabase.at(node.get(b), by))));
        }
        if (last > 0 && keys.size() > last) keys = keys.subList(keys.size() - last, keys.size());
        TreeMap<String, Object> kept = new TreeMap<>();
        for (String k : keys) kept.put(k, node.get(k));
        return new DataSnapshot(key, kept, keys);
    }

    // Missing first, then booleans, numbers, text, nodes.
    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2
                : v instanceof String ? 3 : 4;
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        return 0;
    }
}
