/*
 * Stand-in for Realm's RealmResults (not the real library): a plain list.
 */
package io.realm;

import java.util.ArrayList;

/**
 * A list you can change that never updates itself, unlike Realm's live results, which reject add.
 */
public class RealmResults<E> extends ArrayList<E> {
}
