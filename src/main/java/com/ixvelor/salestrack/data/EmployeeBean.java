/*
 * Holds one employee's profile as a Realm-persisted object whose fetch and update methods read and
 * write single fields directly.
 */
package com.ixvelor.salestrack.data;

import io.realm.RealmObject;

public class EmployeeBean extends RealmObject{
    /**
     * Realm persists these fields under their declared names, capitalised ones included, so
     * renaming a field changes the stored schema.
     */
    private String Code;
    private String Name;
    private String Designation;
    private String Department;
    private String Photo_url;
    private String Status;
    /**
     * Kept as text; nothing here parses or checks the date format.
     */
    private String Join_date;
    private String Remarks;
    private String Gender;
    /**
     * Mobile has no fetch or update method in this class.
     */
    private String Phone;
    private String Email;
    private String Mobile;
    private String Address;
    private String City;
    private String State;

    /**
     * The accessors are plain field reads and writes; on an object managed by Realm they act on
     * the stored row, and writes need an open write transaction.
     */
    public String fetchCode() {
        return Code;
    }

    public void updateCode(String code) {
        Code = code;
    }

    public String fetchName() {
        return Name;
    }

    public void updateName(String name) {
        Name = name;
    }

    public String fetchDesignation() {
        return Designation;
    }

    public void updateDesignation(String designation) {
        Designation = designation;
    }

    public String fetchDepartment() {
        return Department;
    }

    public void updateDepartment(String department) {
        Department = department;
    }

    public String fetchPhotoUrl() {
        return Photo_url;
    }

    public void updatePhotoUrl(String photoUrl) {
        Photo_url = photoUrl;
    }

    public String fetchGender() {
        return Gender;
    }

    public void updateGender(String gender) {
        Gender = gender;
    }

    public String fetchJoinDate() {
        return Join_date;
    }

    public void updateJoinDate(String joindate) {
        Join_date = joindate;
    }

    public String fetchRemarks() {
        return Remarks;
    }

    public void updateRemarks(String remarks) {
        Remarks = remarks;
    }

    public String fetchAddress() {
        return Address;
    }

    public void updateAddress(String address) {
        Address = address;
    }

    public String fetchCity() {
        return City;
    }

    public void updateCity(String city) {
        City = city;
    }

    public String fetchState() {
        return State;
    }

    public void updateState(String state) {
        State = state;
    }

    public String fetchStatus() {
        return Status;
    }

    public void updateStatus(String status) {
        Status = status;
    }

    public String fetchEmail() {
        return Email;
    }

    public void updateEmail(String email) {
        Email = email;
    }

    /**
     * The writers keep the employee's home address in Email.
     */
    public String fetchHomeAddress() {
        // Returns the same Email field as fetchEmail, so updateEmail changes both results.
        return Email;
    }

    public String fetchPhone() {
        return Phone;
    }

    public void updatePhone(String phone) {
        Phone = phone;
    }

}
