// Stand-in for Firebase Realtime Database: one tree of nested maps held in memory and shared by
// the whole process. A node is a TreeMap (children by key); a leaf is a String, Long, Double or
// Boolean. Being local, goOnline and goOffline only set the connection state that the path
// ".info/connected" reads, as in Firebase.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final TreeMap<String, Object> root = new TreeMap<>();
    private boolean connected = true;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }

    public synchronized void goOnline() {
        connected = true;
    }

    public synchronized void goOffline() {
        connected = false;
    }

    static String[] split(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        return p.isEmpty() ? new String[0] : p.split("/+");
    }

    static String[] join(String[] a, String[] b) {
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    // The value at path below v, or null when a step is missing.
    static Object at(Object v, String[] path) {
        for (String s : path) v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
        return v;
    }

    // A copy of the value at path (null when missing), safe to keep after later writes.
    synchronized Object read(String[] path) {
        if (path.length == 2 && path[0].equals(".info") && path[1].equals("connected")) return connected;
        return normalize(at(root, path));
    }

    // Sets the value at path (null removes it); emptied nodes above it vanish, as in Firebase.
    @SuppressWarnings("unchecked")
    synchronized void write(String[] path, Object value) {
        Object v = normalize(value);
        if (path.length == 0) {
            root.clear();
            if (v instanceof Map) root.putAll((Map<String, Object>) v);
        } else {
            put(root, path, 0, v);
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(TreeMap<String, Object> node, String[] path, int i, Object v) {
        String key = path[i];
        if (i == path.length - 1) {
            if (v == null) node.remove(key); else node.put(key, v);
            return;
        }
        Object child = node.get(key);
        if (!(child instanceof TreeMap)) {
            if (v == null) return;
            child = new TreeMap<String, Object>();
            node.put(key, child);
        }
        put((TreeMap<String, Object>) child, path, i + 1, v);
        if (((TreeMap<?, ?>) child).isEmpty()) node.remove(key);
    }

    // Whole numbers become Long, other numbers Double; maps become fresh nodes without nulls and
    // an empty one counts as no value. Anything else is kept as given.
    static Object normalize(Object v) {
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (v instanceof Double || v instanceof Float) {
                return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
            }
            return ((Number) v).longValue();
        }
        if (v instanceof Map) {
            TreeMap<String, Object> node = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = normalize(e.getValue());
                if (c != null) node.put(String.valueOf(e.getKey()), c);
            }
            return node.isEmpty() ? null : node;
        }
        return v;
    }
}
