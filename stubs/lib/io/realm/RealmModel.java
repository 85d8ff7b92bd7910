/*
 * Stand-in for Realm's RealmModel (not the real library): the marker of stored classes.
 */
package io.realm;

public interface RealmModel {
}
