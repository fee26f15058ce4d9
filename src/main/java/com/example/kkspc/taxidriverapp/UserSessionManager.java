/*
 * Wrapper over the private SharedPreferences file TaxiDataPref, holding the driver's login flag,
 * id, phone, city, vehicle type, booking id and ride status. One Editor, created in the
 * constructor, serves every write, and each setter commits synchronously, so the value is written
 * when the setter returns. The String getters return an empty string for unset keys, except
 * getRidestatus, which returns null.
 */
package com.example.kkspc.taxidriverapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class UserSessionManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREFER_NAME = "TaxiDataPref";
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String Name = "name";
    String name;
    public static final String City = "city";
    public static final String Phone = "phone";
    public static final String KEY_Id = "id";
    public static final String userid = "userid";
    public static final String Ridestatus = "rideStatus";
    public static final String bookingId = "bookingid";
    public static final String vehicleTYpe = "vehicleTYpe";
    /**
     * Any Context works; the preferences file is opened in private mode, so only this app can read
     * it.
     */
    public UserSessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        editor = pref.edit();

    }

    /**
     * Stores the login flag and the id together in one commit. This flag, under IsLoggedIn, is the
     * one isUserLoggedIn reads.
     */
    public void createUserLoginSession(boolean status,String code) {

        editor.putBoolean(IS_LOGIN, status);
        editor.putString(KEY_Id, code);



        editor.commit();
    }


    /**
     * Returns false and starts the login page in a cleared task when the user is not logged in;
     * NEW_TASK is needed because _context may be a non-activity context.
     */
    public boolean checkLogin() {
        if (!this.isUserLoggedIn()) {
            Intent i = new Intent(_context, Login_page.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            _context.startActivity(i);
            return false;
        }
        return true;
    }
  public void setcity(String cityart) {
      editor.putString(City, cityart);
      editor.commit();
  }
    public void setid(String id) {
        editor.putString(KEY_Id, id);
        editor.commit();
    }
    public void setbookinId(String bookingtId) {
        editor.putString(bookingId, bookingtId);
        editor.commit();
    }
    public void setPhone(String phone) {
        editor.putString(Phone, phone);
        editor.commit();
    }
    public void setRideStatus(String ride) {
        editor.putString(Ridestatus, ride);
        editor.commit();
    }
    public void setVehicleTYpe(String vType) {
        editor.putString(vehicleTYpe, vType);
        editor.commit();
    }

    /**
     * The map holds only the id, under the key id, with an empty string when no id is stored.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> use = new HashMap<String, String>();

        use.put(KEY_Id, pref.getString(KEY_Id, ""));

        return use;
    }


    /**
     * Clearing the editor removes every key in the file, including the login flag, ride status and
     * booking id, before the login screen starts.
     */
    public void logoutUser() {
        editor.clear();
        editor.commit();

        Intent i = new Intent(_context, Login_page.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add new Flag to start new Activity in a cleared task, so no logged-in screen stays behind
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Staring Login Activity
        _context.startActivity(i);
    }
    public boolean isUserRegister() {
        return pref.getBoolean("true", false);
    }

    /**
     * False until createUserLoginSession stores true, and false again after logoutUser.
     */
    public boolean isUserLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }
    public String getUserstatus() {
        return pref.getString(KEY_Id, "");
    }
    public String getUsername() {
        return pref.getString(Name, "");
    }
    public String getUserid(){
        return pref.getString(KEY_Id, "");
    }
    public String getBookingId(){
        return pref.getString(bookingId, "");
    }
    public String getVehicleTYpe(){
        return pref.getString(vehicleTYpe, "");
    }
    public String getPhone(){
        return pref.getString(Phone, "");
    }
    /**
     * Unlike the other getters this returns null when no ride status has been stored, so a caller
     * comparing it should call equals on the literal or check for null first.
     */
    public String getRidestatus(){
        return pref.getString(Ridestatus, null);
    }

}
