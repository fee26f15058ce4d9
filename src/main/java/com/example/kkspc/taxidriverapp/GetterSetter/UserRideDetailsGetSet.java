/*
 * One past ride from the driverHistory answer, filled by Gson from JSON keys named like the
 * fields. With only getters, values stay as the server sent them, and absent keys leave null.
 */
package com.example.kkspc.taxidriverapp.GetterSetter;

/**
 * A past ride of the driver's job history.
 */
public class UserRideDetailsGetSet {
    private String bookingId;
    private String date;
    private String pickupLocation;
    private String destinationLocation;
    /**
     * Fare, distance, time and commission are kept as strings, so any sum or comparison needs
     * parsing first.
     */
    private String fareCharge;
    private String rideDistance;
    private String rideTime;
    private String status;
    private String rideComission;

    public String getBookingId() {
        return bookingId;
    }

    public String getDate() {
        return date;
    }

    public String getPickupLocation() {
        return pickupLocation;
    }

    public String getDestinationLocation() {
        return destinationLocation;
    }

    public String getFareCharge() {
        return fareCharge;
    }

    public String getRideDistance() {
        return rideDistance;
    }

    public String getRideTime() {
        return rideTime;
    }

    public String getStatus() {
        return status;
    }

    public String getRideComission() {
        return rideComission;
    }
}
