package com.example.kkspc.taxidriverapp;

import android.app.Application;

/**
 * The application; holds the booking id of the ride on offer.
 */
public class GlobalServices extends Application {
    private String bookingId;

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }
}
