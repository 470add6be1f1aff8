/*
 * Realm model of one attendance record with a timestamp, a count and a note, read and written
 * through fetch and update methods.
 */
package com.ixvelor.salestrack.data;

import io.realm.RealmObject;

public class ParseAttendance extends RealmObject{
    private String objectId;
    private String userName;
    private String mobileNo;
    private String timestamp;
    private int count;
    private String note;

    public String fetchDate() {
        // Returns the first ten characters of the timestamp, while getAttendanceDate returns it
        // whole; a shorter timestamp throws StringIndexOutOfBoundsException.
        return timestamp.substring(0,10);
    }

    public String getAttendanceDate() {
        return timestamp;
    }

    public String fetchNote() {
        return note;
    }

    public int fetchCount() {
        return count;
    }

    public void updateTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void updateStatus(String status) {
        // Stores the status in mobileNo, the only writer of that field in this class.
        this.mobileNo = status;
    }

    public void updateCount(int count) {
        this.count = count;
    }

    public void updateNote(String note) {
        this.note = note;
    }
}
