/*
 * Stand-in for Realm's RealmQuery (not the real library): all objects of one class.
 */
package io.realm;

import java.util.List;

public class RealmQuery<E> {

    private final List<Object> mRows;

    RealmQuery(List<Object> rows) {
        mRows = rows;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (Object row : mRows) {
            results.add((E) row);
        }
        return results;
    }
}
