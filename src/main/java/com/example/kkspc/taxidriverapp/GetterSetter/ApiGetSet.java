/*
 * Holds one item of a driver API answer as Gson builds it. There are no setters, so each field is
 * filled only from the JSON key of the same name, and any key the answer lacks leaves its field
 * null. Different calls fill different subsets, from the login fields to the earnings figures.
 */
package com.example.kkspc.taxidriverapp.GetterSetter;

/**
 * One item of a driver API answer: st tells the result; the login, profile and earnings
 * answers carry the driver's or the record's fields.
 */
public class ApiGetSet {
    /**
     * Outcome code as a string; the login screen treats "1", in any case, as success.
     */
    private String st;
    private String id;
    private String name;
    private String phone;
    private String dob;
    private String address;
    private String vehicleNo;
    private String vehicleType;
    private String date;
    private String myComission;
    private String totalEarning;
    private String cashReceived;
    private String waitingAmt;

    public String getSt() {
        return st;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getDob() {
        return dob;
    }

    public String getAddress() {
        return address;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getDate() {
        return date;
    }

    public String getMyComission() {
        return myComission;
    }

    public String getTotalEarning() {
        return totalEarning;
    }

    public String getCashReceived() {
        return cashReceived;
    }

    public String getWaitingAmt() {
        return waitingAmt;
    }
}
