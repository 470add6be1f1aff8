/*
 * Realm model with fifteen text fields for ids, in and out times, coordinates, address, photo,
 * remarks and status.
 */
package com.ixvelor.salestrack.data;

import io.realm.RealmObject;

public class ParseData extends RealmObject {

    /**
     * No accessors are declared, so these fields are reached through Realm itself, for example by
     * name in queries.
     */
    private String employeeId;
    private String companyId;
    private String timeIn;
    private String latitude;
    private String longitude;
    private String address;
    private String photoUrl;
    private String remarks;
    private String location;
    private String type;
    private String department;
    private String status;
    private String timeOut;
    private String objectId;
    private String sessionId;

}
