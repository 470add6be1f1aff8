package com.ixvelor.salestrack.data;

import io.realm.RealmObject;

/**
 * Realm model for one punch record. Field names are the stored column names. Latitude and
 * longitude are kept as strings, so readers must parse them.
 */
public class ParsePunchDetails extends RealmObject{
    private String punchId;
    private String employeeId;
    private String companyId;
    private String punchTime;
    private String punchType;
    private String punchDate;
    private String latitude;
    private String longitude;
    private String remarks;
    private String address;
    private String photoUrl;
    private String status;
    private String note;
    /**
     * This is an int, so a record without a set distance reads as 0.
     */
    private int distance;
    /**
     * note, distance and deviceId have update methods but no fetch method in this class.
     */
    private String deviceId;

    public String fetchPunchType() {
        return punchType;
    }

    public String fetchAddress() {
        return address;
    }

    public String fetchPunchTime() {
        return punchTime;
    }

    public String fetchPunchDate() {
        return punchDate;
    }

    public String fetchEmployeeId() {
        return employeeId;
    }

    public String fetchCompanyId() {
        return companyId;
    }

    public String fetchRemarks() {
        return remarks;
    }

    public String fetchLatitude() {
        return latitude;
    }

    public String fetchLongitude() {
        return longitude;
    }

    public String fetchPhotoUrl() {
        return photoUrl;
    }

    public String fetchStatus() {
        return status;
    }

    public void updatePunchType(String punchType) {
        this.punchType = punchType;
    }

    public void updateAddress(String address) {
        this.address = address;
    }

    public void updatePunchTime(String punchTime) {
        this.punchTime = punchTime;
    }

    public void updatePunchDate(String punchDate) {
        this.punchDate = punchDate;
    }

    public void updateEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void updateCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void updateRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void updateLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void updateLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void updatePhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * Takes an int, so any fractional distance is already truncated by the caller.
     */
    public void updateDistance(int  distance) {
        this.distance = distance;
    }

    public void updateStatus(String status) {
        this.status = status;
    }

    public void updateNote(String note) {
        this.note = note;
    }

    public void updateDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
