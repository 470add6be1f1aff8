/*
 * Realm model of one attendance log entry, exposing the user name, the action and the date part of
 * the timestamp.
 */
package com.ixvelor.salestrack.data;

import io.realm.RealmObject;

public class ParseAttList extends RealmObject{
    private String objectId;
    private String userName;
    private String timestamp;
    private String action;

    public String fetchUserName() {
        return userName;
    }

    public String fetchDate() {
        // Keeps the first ten characters; a shorter timestamp throws
        // StringIndexOutOfBoundsException.
        return timestamp.substring(0,10);
    }

    public String fetchAction() {
        return action;
    }

}
