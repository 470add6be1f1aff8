// Stand-in for Realm's RealmResults (io.realm), which no registry serves usably here: a live list over a query, with the members this app calls.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/** Reads go to the store each time, so the list follows later writes and deletes, as Realm's live results do. */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.matches().get(location);
    }

    @Override
    public int size() {
        return query.matches().size();
    }

    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        List<E> doomed = query.matches();
        synchronized (realm.lock()) {
            for (E object : doomed) {
                List<Object> rows = realm.rows(object.getClass());
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i) == object) {
                        rows.remove(i);
                        break;
                    }
                }
            }
        }
        return !doomed.isEmpty();
    }
}
