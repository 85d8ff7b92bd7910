/*
 * Stand-in for Realm's RealmObject (not the real library): the base of stored classes.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {
}
