package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database's DatabaseReference, which no registry here serves: a
 * path in the in-memory tree of FirebaseDatabase. Writes are done at once, so their tasks are
 * finished and successful.
 */
public class DatabaseReference {

    private final FirebaseDatabase database;
    final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    DatabaseReference child(String key) {
        return new DatabaseReference(database, path + "/" + key);
    }

    String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** A String, number or boolean is stored as a leaf; an object as a node with a child per getter. */
    public Task<Void> setValue(Object value) {
        database.write(path, toTree(value));
        return new Task<>(true);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** A child with a new unique key, later than every key made before it. */
    public DatabaseReference push() {
        // A counter, not Firebase's time-based push id.
        return child(database.newKey());
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, null);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, null, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(listener);
    }

    /** getRegToken() gives the key regToken; getters that give null are left out. */
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value instanceof Integer ? Long.valueOf((Integer) value) : value;
        }
        Map<String, Object> node = new TreeMap<>();
        try {
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                // Only get-getters count; Firebase's mapper also reads public fields and
                // is-getters.
                if (name.startsWith("get") && name.length() > 3 && getter.getParameterCount() == 0
                        && !name.equals("getClass")) {
                    Object child = toTree(getter.invoke(value));
                    if (child != null) {
                        node.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), child);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return node.isEmpty() ? null : node;
    }
}
