/*
 * Stand-in for the Firebase Realtime Database (a server, replaced here by a small working copy):
 * one in-memory tree for the process, shared by every reference. Writes apply at once; each
 * listener, until removed, is told of what changed under its path on the main thread, posted, as
 * the real client does.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Query.Registration> registrations = new ArrayList<>();
    private long lastPushTime;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /** A key that sorts after every key made before it, like the real push ids. */
    synchronized String pushKey() {
        lastPushTime = Math.max(System.currentTimeMillis() * 1000, lastPushTime + 1);
        return String.format("-%019d", lastPushTime);
    }

    /** A copy of the value at path: a TreeMap for a node with children, a plain value, or null. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    void write(List<String> path, Object value) {
        synchronized (this) {
            put(root, path, 0, normalize(value));
        }
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            registration.check();
        }
    }

    void register(Query.Registration registration) {
        registrations.add(registration);
        registration.check();
    }

    void unregister(List<String> path, Object listener) {
        for (Iterator<Query.Registration> each = registrations.iterator(); each.hasNext(); ) {
            if (each.next().remove(path, listener)) {
                each.remove();
            }
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @SuppressWarnings("unchecked")
    private static void put(TreeMap<String, Object> node, List<String> path, int index, Object value) {
        String key = path.get(index);
        if (index == path.size() - 1) {
            if (value == null) {
                node.remove(key);
            } else {
                node.put(key, value);
            }
            return;
        }
        Object next = node.get(key);
        if (!(next instanceof TreeMap)) {
            if (value == null) {
                return;
            }
            next = new TreeMap<String, Object>();
            node.put(key, next);
        }
        put((TreeMap<String, Object>) next, path, index + 1, value);
        if (((TreeMap<?, ?>) next).isEmpty()) {
            node.remove(key);
        }
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put(entry.getKey().toString(), copy(entry.getValue()));
        }
        return copy;
    }

    /** Maps and beans become TreeMaps, whole numbers Longs; null and empty maps mean no value. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            return (value instanceof Float) ? (Object) number.doubleValue() : (Object) number.longValue();
        }
        TreeMap<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(entry.getKey().toString(), child);
                }
            }
        } else {
            for (Class<?> type = value.getClass(); type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        Object child = normalize(field.get(value));
                        if (child != null) {
                            map.put(field.getName(), child);
                        }
                    } catch (IllegalAccessException e) {
                        throw new DatabaseException(e);
                    }
                }
            }
        }
        return map.isEmpty() ? null : map;
    }
}
