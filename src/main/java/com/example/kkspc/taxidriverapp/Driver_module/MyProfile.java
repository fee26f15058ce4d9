/*
 * Loads the signed-in driver's profile and shows name, phone, date of birth, address and vehicle
 * number. onCreate binds the views and, when connected, calls getProfileData. That method shows a
 * non-cancelable progress dialog and enqueues a Retrofit call keyed by the session's user id. Both
 * callbacks dismiss the dialog: success fills the views from the first returned record, and
 * failure toasts the error message. logout and update take a View, the signature an
 * android:onClick layout attribute requires.
 */
package com.example.kkspc.taxidriverapp.Driver_module;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.kkspc.taxidriverapp.ConnectionDetector;
import com.example.kkspc.taxidriverapp.GetterSetter.ApiGetSet;
import com.example.kkspc.taxidriverapp.R;
import com.example.kkspc.taxidriverapp.Retrofit_Config.ApiClient;
import com.example.kkspc.taxidriverapp.Retrofit_Config.ApiInterface;
import com.example.kkspc.taxidriverapp.UserSessionManager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyProfile extends AppCompatActivity {
    UserSessionManager session;
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    ImageView back;
    TextView fullName,phone,dob,addres,vehicle;
    /**
     * Copies of the first record's fields, assigned in onResponse.
     */
    String name,phoneNo,dateOfBirth,address,vehicleNo,uId,emailId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        back = (ImageView) findViewById(R.id.back);
        session = new UserSessionManager(getApplicationContext());
        cd = new ConnectionDetector(getApplicationContext());
        fullName = (TextView) findViewById(R.id.fullName);
        phone = (TextView) findViewById(R.id.phoneNumber);
        dob = (TextView) findViewById(R.id.dob);
        addres = (TextView) findViewById(R.id.addres);
        vehicle = (TextView) findViewById(R.id.vehicle);
        // Without a connection no dialog is shown and the views keep their layout text.
        if (cd.isConnectingToInternet()) {
            getProfileData();
        } else {
            Toast.makeText(MyProfile.this, "No internet connection....", Toast.LENGTH_SHORT).show();
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getProfileData() {
        // Made non-cancelable so the screen stays blocked until a callback dismisses the dialog.
        progressDialog = new ProgressDialog(MyProfile.this, R.style.MyTheme);
        // Transparent window background, so only the themed dialog content is visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<ArrayList<ApiGetSet>> call = apiService.getprofileReult(session.getUserid());
        call.enqueue(new Callback<ArrayList<ApiGetSet>>() {
            private static final String TAG = "login";

            @Override
            public void onResponse(Call<ArrayList<ApiGetSet>> call, Response<ArrayList<ApiGetSet>> response) {
                Log.i(TAG, "Number of movies received: complete" + response);
                Log.i(TAG, "Number of movies received: " + response.toString());
                // An empty list is treated like a null body because the code below reads element
                // 0.
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, new Exception("Something Went wrong"));
                    return;
                }
                Log.i(TAG, "Number of movies received: " + String.valueOf(response.body().size()));
                // Only the first record is used; any further records are ignored.
                name = response.body().get(0).getName();
                phoneNo = response.body().get(0).getPhone();
                dateOfBirth = response.body().get(0).getDob();
                address = response.body().get(0).getAddress();
                vehicleNo = response.body().get(0).getVehicleNo();
                uId = response.body().get(0).getId();
                fullName.setText(name);
                // The country prefix is added here, so a stored "12345" displays as "+91 12345".
                phone.setText("+91 " + phoneNo);
                dob.setText(dateOfBirth);
                addres.setText(address);
                vehicle.setText(vehicleNo);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ArrayList<ApiGetSet>> call, Throwable t) {
                Log.i("login", t.toString());
                progressDialog.dismiss();
                // For a null or empty body this shows "Something Went wrong"; String.valueOf turns
                // a null message into "null".
                Toast.makeText(MyProfile.this, String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Logout is delegated entirely to UserSessionManager.
     */
    public void logout(View view) {
        session.logoutUser();
    }

    public void update(View view) {

    }
}
