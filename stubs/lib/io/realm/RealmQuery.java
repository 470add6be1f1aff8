// Stand-in for Realm's RealmQuery (io.realm), which no registry serves usably here: matches stored beans by their private field's name, with the members this app calls.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(field(fieldName));
        values.add(value);
        return this;
    }

    /** A live view: each read runs this query again over the store. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    /** The rows of the class that match every condition, in insertion order. */
    List<E> matches() {
        List<E> found = new ArrayList<>();
        synchronized (realm.lock()) {
            for (Object row : realm.rows(clazz)) {
                if (matches(row)) {
                    found.add(clazz.cast(row));
                }
            }
        }
        return found;
    }

    private boolean matches(Object row) {
        try {
            for (int i = 0; i < fields.size(); i++) {
                if (!Objects.equals(fields.get(i).get(row), values.get(i))) {
                    return false;
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private Field field(String fieldName) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(fieldName)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
    }
}
