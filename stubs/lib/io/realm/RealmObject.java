// Stand-in for Realm's RealmObject (io.realm), which no registry serves usably here: the base class of the app's stored beans.
package io.realm;

public abstract class RealmObject {
}
