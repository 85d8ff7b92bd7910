/*
 * Stand-in for Realm (not the real library, whose native code can't load in the host): one
 * default realm that keeps its objects in memory, with the members the app calls.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Objects live only in memory and are lost with the process, unlike Realm, which writes them to a
 * file.
 */
public class Realm {

    private static Realm sDefault;
    private final Map<Class<?>, List<Object>> mTables = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (sDefault == null) {
            sDefault = new Realm();
        }
    }

    public static synchronized Realm getDefaultInstance() {
        if (sDefault == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return sDefault;
    }

    public synchronized void executeTransaction(Transaction transaction) {
        Map<Class<?>, List<Object>> before = new HashMap<>();
        mTables.forEach((type, rows) -> before.put(type, new ArrayList<>(rows)));
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            mTables.clear();
            mTables.putAll(before);
            throw e;
        }
    }

    public void delete(Class<? extends RealmModel> type) {
        mTables.remove(type);
    }

    /**
     * The object itself is stored, not a managed copy as in Realm, and a write outside
     * executeTransaction is not refused.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        mTables.computeIfAbsent(object.getClass(), type -> new ArrayList<>()).add(object);
        return object;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(mTables.getOrDefault(type, new ArrayList<>()));
    }
}
