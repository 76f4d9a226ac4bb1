// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of one node (or leaf) taken when
// a read is answered. A missing node has a null value and no children.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final List<String> order;

    // order: the children's keys in a query's order, or null for key order.
    DataSnapshot(String key, Object value, List<String> order) {
        this.key = key;
        this.value = value;
        this.order = order;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String path) {
        String[] p = FirebaseDatabase.split(path);
        return new DataSnapshot(p.length == 0 ? key : p[p.length - 1], FirebaseDatabase.at(value, p), null);
    }

    public boolean hasChild(String path) {
        return child(path).getValue() != null;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (!(value instanceof Map)) return children;
        Iterable<?> keys = order != null ? order : ((Map<?, ?>) value).keySet();
        for (Object k : keys) children.add(child((String) k));
        return children;
    }
}
