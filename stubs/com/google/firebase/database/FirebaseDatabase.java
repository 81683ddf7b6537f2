package com.google.firebase.database;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database, which no registry here serves: one in-memory tree of
 * values per process. Nodes are maps sorted by key, leaves are strings, numbers and booleans.
 * Every write queues an event, with the data as it is then, for each listener whose path is at,
 * above or below the written path. Events are told in order; a write made by a listener is told
 * after the events already queued, as the real database does.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /**
     * Keys sort as plain strings; Firebase puts integer-like keys first in number order.
     */
    private final Map<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final ArrayDeque<Runnable> events = new ArrayDeque<>();
    private boolean dispatching;
    private long pushCount;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** The reference of the URL's path; the host is not looked at. */
    public DatabaseReference getReferenceFromUrl(String url) {
        // Firebase throws when the host is not this app's database.
        return new DatabaseReference(this, URI.create(url).getPath());
    }

    /** Keys that sort in the order they were made, as push() keys do. */
    synchronized String newKey() {
        return String.format("-K%015d", ++pushCount);
    }

    /** A deep copy of the value at path, or null when there is none. */
    synchronized Object read(String path) {
        Object node = root;
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Puts value at path, or removes what is there when value is null, then tells the listeners. */
    synchronized void write(String path, Object value) {
        String[] keys = keys(path);
        if (keys.length == 0) {
            root.clear();
            // A leaf at the root is dropped; Firebase stores it.
            if (value instanceof Map) {
                root.putAll(asNode(value));
            }
        } else {
            set(root, keys, 0, value);
        }
        for (Registration registration : registrations) {
            String listened = registration.ref.path;
            if (within(path, listened) || within(listened, path)) {
                registration.queue();
            }
        }
        dispatch();
    }

    synchronized void listen(DatabaseReference ref, ValueEventListener valueListener, ChildEventListener childListener) {
        Registration registration = new Registration(ref, valueListener, childListener);
        registrations.add(registration);
        registration.queue();
        dispatch();
    }

    /** Ends every registration of the listener; events already queued for it are still told. */
    synchronized void unlisten(Object listener) {
        registrations.removeIf(r -> r.valueListener == listener || r.childListener == listener);
    }

    private void dispatch() {
        if (dispatching) {
            return;
        }
        dispatching = true;
        try {
            for (Runnable event = events.poll(); event != null; event = events.poll()) {
                event.run();
            }
        } finally {
            dispatching = false;
        }
    }

    /** Empty nodes are removed, as the real database keeps none. */
    private static void set(Map<String, Object> node, String[] keys, int i, Object value) {
        if (i < keys.length - 1) {
            Object child = node.get(keys[i]);
            Map<String, Object> map = child instanceof Map ? asNode(child) : new TreeMap<>();
            set(map, keys, i + 1, value);
            value = map.isEmpty() ? null : map;
        }
        if (value == null) {
            node.remove(keys[i]);
        } else {
            node.put(keys[i], value);
        }
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static boolean within(String path, String parent) {
        return parent.isEmpty() || path.equals(parent) || path.startsWith(parent + "/");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asNode(Object value) {
        return (Map<String, Object>) value;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> node = new TreeMap<>();
        for (Map.Entry<String, Object> entry : asNode(value).entrySet()) {
            node.put(entry.getKey(), copy(entry.getValue()));
        }
        return node;
    }

    /** A listener at one path. A child listener keeps the children it was last told of. */
    private class Registration {
        final DatabaseReference ref;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Map<String, Object> seen = new TreeMap<>();

        Registration(DatabaseReference ref, ValueEventListener valueListener, ChildEventListener childListener) {
            this.ref = ref;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void queue() {
            final DataSnapshot snapshot = new DataSnapshot(ref, read(ref.path));
            if (valueListener != null) {
                events.add(() -> valueListener.onDataChange(snapshot));
                return;
            }
            Map<String, Object> before = seen;
            seen = snapshot.getValue() instanceof Map ? asNode(snapshot.getValue()) : new TreeMap<>();
            String previous = null;
            for (DataSnapshot child : snapshot.getChildren()) {
                Object old = before.get(child.getKey());
                String previousChild = previous;
                if (old == null) {
                    events.add(() -> childListener.onChildAdded(child, previousChild));
                } else if (!old.equals(child.getValue())) {
                    events.add(() -> childListener.onChildChanged(child, previousChild));
                }
                previous = child.getKey();
            }
            for (Map.Entry<String, Object> entry : before.entrySet()) {
                if (!seen.containsKey(entry.getKey())) {
                    DataSnapshot removed = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
                    events.add(() -> childListener.onChildRemoved(removed));
                }
            }
        }
    }
}
