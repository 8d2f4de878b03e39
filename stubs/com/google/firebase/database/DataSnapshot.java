/*
 * Stand-in for the Firebase Realtime Database's snapshot (see FirebaseDatabase in this folder):
 * the value at one path when it was read.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** A String, Long, Double, Boolean, a Map of such values, or null. */
    public Object getValue() {
        // Real Firebase gives a List when the child keys are consecutive integers; this stub
        // always gives a Map.
        return value instanceof Map ? new HashMap<>((Map<?, ?>) value) : value;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String last = key;
        for (String part : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
            last = part;
        }
        return new DataSnapshot(last, node, null);
    }

    /** The children in key order, or by the value of the ordering child when there is one. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey().toString(), entry.getValue(), null));
            }
        }
        if (orderBy != null) {
            Collections.sort(children, new Comparator<DataSnapshot>() {
                @Override
                public int compare(DataSnapshot a, DataSnapshot b) {
                    int byValue = compareValues(a.child(orderBy).value, b.child(orderBy).value);
                    return byValue != 0 ? byValue : a.key.compareTo(b.key);
                }
            });
        }
        return children;
    }

    /** Fills a new instance's fields from the children of the same name. */
    public <T> T getValue(Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        try {
            // Real Firebase maps through public fields and getters or setters and converts nested
            // objects and lists. This stub writes declared fields of any visibility directly and
            // leaves fields of other types unset.
            T bean = type.newInstance();
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Object child = child(field.getName()).value;
                    if (child == null || java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Class<?> fieldType = field.getType();
                    if (fieldType == String.class) {
                        field.set(bean, child.toString());
                    } else if (fieldType == int.class || fieldType == Integer.class) {
                        field.set(bean, ((Number) child).intValue());
                    } else if (fieldType == long.class || fieldType == Long.class) {
                        field.set(bean, ((Number) child).longValue());
                    } else if (fieldType == double.class || fieldType == Double.class) {
                        field.set(bean, ((Number) child).doubleValue());
                    } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                        field.set(bean, child);
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new DatabaseException(e);
        }
    }

    private static int compareValues(Object a, Object b) {
        int rank = rank(a) - rank(b);
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String || a instanceof Boolean) {
            return a instanceof String ? ((String) a).compareTo((String) b) : ((Boolean) a).compareTo((Boolean) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }
}
