/*
 * One ride from the driverRides or driverCurrentRides answer, filled by Gson from JSON keys named
 * like the fields. The ride poll service offers a ride only when serviceId matches the driver's
 * vehicle type, and copies the other values into extras for the offer screen.
 */
package com.example.kkspc.taxidriverapp.GetterSetter;

/**
 * A ride request as the driver API lists it.
 */
public class driverRidesRequestGetSet {
    private String bookingId;
    private String name;
    private String serviceId;
    private String serviceName;
    private String phoneNumber;
    private String pickupLocation;
    private String destinationLocation;
    private String fareCharge;
    /**
     * A "lat,long" string, passed on as the pickLatLong extra that the ride map splits at the
     * comma.
     */
    private String originLatLong;
    private String destLatLong;
    private String rideDistance;
    private String rideTime;
    private String payMode;
    private String paidAmt;
    private String totalDiscount;
    /**
     * Gson matches keys to these exact names, so renaming seates or promoCOde without a
     * SerializedName would leave them null.
     */
    private String seates;
    private String promoCOde;

    public String getBookingId() {
        return bookingId;
    }

    public String getName() {
        return name;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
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

    public String getOriginLatLong() {
        return originLatLong;
    }

    public String getDestLatLong() {
        return destLatLong;
    }

    public String getRideDistance() {
        return rideDistance;
    }

    public String getRideTime() {
        return rideTime;
    }

    public String getPayMode() {
        return payMode;
    }

    public String getPaidAmt() {
        return paidAmt;
    }

    public String getTotalDiscount() {
        return totalDiscount;
    }

    public String getSeates() {
        return seates;
    }

    public String getPromoCOde() {
        return promoCOde;
    }
}
