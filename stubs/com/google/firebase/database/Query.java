/*
 * Stand-in for the Firebase Realtime Database's query (see FirebaseDatabase in this folder): a
 * path, optionally with its children ordered by one child's value.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;

    Query(FirebaseDatabase database, List<String> path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child);
    }

    /**
     * Firebase calls onCancelled when the server refuses a read; this stub never calls it.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(new Registration(listener, null));
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = snapshot(database.read(path));
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(new Registration(null, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(path, listener);
    }

    private DataSnapshot snapshot(Object value) {
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value, orderBy);
    }

    /** One listener and the value at its path that it was last told of. */
    class Registration {
        private final ValueEventListener valueListener;
        private final ChildEventListener childListener;
        private boolean told;
        private boolean removed;
        private Object last;

        Registration(ValueEventListener valueListener, ChildEventListener childListener) {
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        /** Stops this registration if it is the listener's at path; a change already posted is dropped. */
        boolean remove(List<String> at, Object listener) {
            removed = at.equals(path) && (listener == valueListener || listener == childListener);
            return removed;
        }

        void check() {
            final Object now = database.read(path);
            if (told && (last == null ? now == null : last.equals(now))) {
                return;
            }
            final Object before = last;
            told = true;
            last = now;
            FirebaseDatabase.post(new Runnable() {
                @Override
                public void run() {
                    if (removed) {
                        return;
                    }
                    if (valueListener != null) {
                        valueListener.onDataChange(snapshot(now));
                    } else {
                        tellChildren(snapshot(before), snapshot(now));
                    }
                }
            });
        }

        private void tellChildren(DataSnapshot before, DataSnapshot now) {
            Map<?, ?> old = before.getValue() instanceof Map ? (Map<?, ?>) before.getValue() : null;
            for (DataSnapshot child : before.getChildren()) {
                if (!now.child(child.getKey()).exists()) {
                    childListener.onChildRemoved(child);
                }
            }
            List<DataSnapshot> changed = new ArrayList<>();
            String previous = null;
            for (DataSnapshot child : now.getChildren()) {
                Object was = old == null ? null : old.get(child.getKey());
                if (was == null) {
                    childListener.onChildAdded(child, previous);
                } else if (!was.equals(child.getValue())) {
                    changed.add(child);
                }
                previous = child.getKey();
            }
            for (DataSnapshot child : changed) {
                // Firebase passes the key of the preceding sibling as previousChildName; this stub
                // always passes null.
                childListener.onChildChanged(child, null);
            }
        }
    }
}
