/*
 * Realm model of one punch record whose fetch methods read single fields and whose update and set
 * methods write them. Most set methods write a field whose name differs from their own, so a set
 * call and an update call on the same field overwrite each other. The matching fetch returns
 * whichever write came last.
 */
package com.ixvelor.salestrack.data;

import io.realm.RealmObject;

public class ParsePunchDetails extends RealmObject{
    private String punchId;
    private String employeeId;
    private String companyId;
    private String punchTime;
    private String punchType;
    private String inAddress;
    private String latitude;
    private String longitude;
    private String remarks;
    private String address;
    private String photoUrl;
    private String status;
    private String mobileNo;
    private int distance;
    /**
     * mobileNo, distance and punchDate have update methods but no fetch method in this class.
     */
    private String punchDate;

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
        // inAddress is written by both updatePunchDate and setInAddress.
        return inAddress;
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
        this.inAddress = punchDate;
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

    public void updateDistance(int  distance) {
        this.distance = distance;
    }

    public void updateStatus(String status) {
        this.status = status;
    }

    public void updateNote(String note) {
        // Writes mobileNo, the same field setMobileNo writes.
        this.mobileNo = note;
    }

    public void updateDeviceId(String deviceId) {
        // Writes punchDate, the same field setPunchDate writes.
        this.punchDate = deviceId;
    }

    public String fetchComment() {
        return status;
    }

    public String fetchPunchInfo() {
        return status;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setInAddress(String inAddress) {
        this.inAddress = inAddress;
    }

    public void setOutAddress(String outAddress) {
        // The out address is stored in latitude, so fetchLatitude returns whichever of this method
        // and updateLatitude ran last.
        latitude = outAddress;
    }

    public void setInImage(String inImage) {
        // Read back by fetchPunchType; updatePunchType writes the same field.
        punchType = inImage;
    }

    public void setOutImage(String outImage) {
        // Read back by fetchRemarks.
        remarks = outImage;
    }

    public void setInLatitude(String inLatitude) {
        // Read back by fetchEmployeeId, sharing the field with updateEmployeeId.
        employeeId = inLatitude;
    }

    public void setInLongitude(String inLongitude) {
        // Read back by fetchCompanyId.
        companyId = inLongitude;
    }

    public void setOutLatitude(String outLatitude) {
        // Read back by fetchLongitude.
        longitude = outLatitude;
    }

    public void setOutLongitude(String outLongitude) {
        // Read back by fetchAddress.
        address = outLongitude;
    }

    public void setStatusCount(int statusCount) {
        // Same field as updateDistance.
        distance = statusCount;
    }

    public void setInTime(String inTime) {
        // Read back by fetchPunchTime.
        punchTime = inTime;
    }

    public void setOutTime(String outTime) {
        // Read back by fetchPhotoUrl.
        photoUrl = outTime;
    }

    public void setComment(String comment) {
        // Writes status, which fetchComment, fetchPunchInfo and fetchStatus all return and
        // updateStatus also writes.
        status = comment;
    }

    public void setPunchDate(String punchDate) {
        this.punchDate = punchDate;
    }
}
