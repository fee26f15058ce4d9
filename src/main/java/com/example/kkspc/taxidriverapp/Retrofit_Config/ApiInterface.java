/*
 * Declares the driver API for Retrofit. Each method posts a form-encoded body to the path in its
 * POST annotation, with one form field per Field parameter. It returns a Call whose JSON array
 * Gson turns into a list of the getter-setter classes. Nothing is sent until the caller enqueues
 * or executes the Call; the login screen and the ride poll service enqueue theirs and read the
 * body in callbacks.
 */
package com.example.kkspc.taxidriverapp.Retrofit_Config;

import com.example.kkspc.taxidriverapp.GetterSetter.ApiGetSet;
import com.example.kkspc.taxidriverapp.GetterSetter.UserRideDetailsGetSet;
import com.example.kkspc.taxidriverapp.GetterSetter.driverRidesRequestGetSet;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The driver API. Every answer is a JSON array; calls that are not lists answer one item whose st
 * tells the result.
 */
public interface ApiInterface {
    @FormUrlEncoded
    @POST("driverLogin")
    Call<ArrayList<ApiGetSet>> getdriverLoginReult(@Field("phone") String phone, @Field("password") String password);

    /**
     * Fields are encoded in parameter order, so the dashboard tests expect bodies such as
     * "userId=7&vehicleType=2", with a comma in latLong sent as %2C.
     */
    @FormUrlEncoded
    @POST("driverRides")
    Call<ArrayList<driverRidesRequestGetSet>> getdriverRidesReult(@Field("userId") String userId, @Field("vehicleType") String vehicleType);

    @FormUrlEncoded
    @POST("driverCurrentRides")
    Call<ArrayList<driverRidesRequestGetSet>> getdriverCurrentRidesReult(@Field("userId") String userId, @Field("vehicleType") String vehicleType);

    @FormUrlEncoded
    @POST("driverHistory")
    Call<ArrayList<UserRideDetailsGetSet>> getdriverHistoryReult(@Field("userId") String userId);

    /**
     * In the dashboard tests, st "1" here marks a booking already accepted and "0" a free one.
     */
    @FormUrlEncoded
    @POST("checkAcceptStatus")
    Call<ArrayList<ApiGetSet>> getcheckdriverAcceptstatusReult(@Field("bookingId") String bookingId);

    @FormUrlEncoded
    @POST("driverAccept")
    Call<ArrayList<ApiGetSet>> getdriverAcceptReult(@Field("bookingId") String bookingId, @Field("userId") String userId, @Field("latLong") String latLong);

    @FormUrlEncoded
    @POST("driverReject")
    Call<ArrayList<ApiGetSet>> getdriverRejectReult(@Field("bookingId") String bookingId, @Field("userId") String userId);

    @FormUrlEncoded
    @POST("driverRideStatus")
    Call<ArrayList<ApiGetSet>> getdriverArrivedstatusReult(@Field("bookingId") String bookingId, @Field("status") String status);

    @FormUrlEncoded
    @POST("rideCancel")
    Call<ArrayList<ApiGetSet>> getrideCancelReult(@Field("bookingId") String bookingId, @Field("userId") String userId, @Field("reason") String reason, @Field("role") String role);

    @FormUrlEncoded
    @POST("driverEarning")
    Call<ArrayList<ApiGetSet>> getdriverearningReult(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("driverProfile")
    Call<ArrayList<ApiGetSet>> getprofileReult(@Field("userId") String userId);

    /**
     * This call and the next post the same three fields to different paths. The dashboard tests
     * see each fix posted here with status ONLINE or OFFLINE.
     */
    @FormUrlEncoded
    @POST("driverLocationUpdate")
    Call<ArrayList<ApiGetSet>> getdriverLocationUpdateReult(@Field("userId") String userId, @Field("latLong") String latLong, @Field("status") String status);

    @FormUrlEncoded
    @POST("driverLocation")
    Call<ArrayList<ApiGetSet>> getdriverLocationReult(@Field("userId") String userId, @Field("latLong") String latLong, @Field("status") String status);
}
