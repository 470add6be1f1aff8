// Stand-in for Realm (io.realm), which no registry serves usably here: an in-memory store with the members this app calls.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One store per Realm file (the configuration's directory and name), kept in memory for the life of the process.
 * Each thread gets one Realm per file, as Realm caches them; writes need a transaction on that instance.
 */
public class Realm {

    static Context applicationContext;

    private static final Map<String, Map<Class<?>, List<Object>>> stores = new HashMap<>();
    private static final ThreadLocal<Map<String, Realm>> instances = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };

    private final Map<Class<?>, List<Object>> store;
    private boolean inTransaction;

    private Realm(Map<Class<?>, List<Object>> store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        String path = configuration.getPath();
        Map<String, Realm> ofThread = instances.get();
        Realm realm = ofThread.get(path);
        if (realm == null) {
            synchronized (stores) {
                Map<Class<?>, List<Object>> store = stores.get(path);
                if (store == null) {
                    store = new HashMap<>();
                    stores.put(path, store);
                }
                realm = new Realm(store);
            }
            ofThread.put(path, realm);
        }
        return realm;
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object;
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create an object of " + clazz.getName(), e);
        }
        synchronized (store) {
            rows(clazz).add(object);
        }
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** The rows of one class, in insertion order. Callers hold the store's lock. */
    List<Object> rows(Class<?> clazz) {
        List<Object> rows = store.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            store.put(clazz, rows);
        }
        return rows;
    }

    Object lock() {
        return store;
    }
}
