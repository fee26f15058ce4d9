/*
 * Signs the driver in. The button handler checks that both fields are non-empty after trimming and
 * that a network is connected; then login shows a progress dialog and posts phone and password to
 * driverLogin through Retrofit. The first item of the answer decides the outcome. st "1" stores a
 * logged-in session with the driver's id, phone and vehicle type and replaces this screen with
 * Dashboard; any other value shows a wrong-credentials toast. Network errors and empty or missing
 * bodies share one failure path that dismisses the dialog and shows a toast.
 */
package com.example.kkspc.taxidriverapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.kkspc.taxidriverapp.Driver_module.Dashboard;
import com.example.kkspc.taxidriverapp.GetterSetter.ApiGetSet;
import com.example.kkspc.taxidriverapp.Retrofit_Config.ApiClient;
import com.example.kkspc.taxidriverapp.Retrofit_Config.ApiInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login with phone and password; a successful login stores the session and opens Dashboard.
 */
public class Login_page extends AppCompatActivity implements View.OnClickListener {
    EditText phoneTxt;
    EditText passwordTxt;
    Button loginBtn;
    UserSessionManager session;
    ConnectionDetector cd;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);
        init();
    }

    private void init() {
        phoneTxt = (EditText) findViewById(R.id.phoneTxt);
        passwordTxt = (EditText) findViewById(R.id.passwordTxt);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        session = new UserSessionManager(getApplicationContext());
        cd = new ConnectionDetector(getApplicationContext());
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == loginBtn) {
            // Trimming means a field holding only spaces counts as empty, and no request is sent.
            String phone = phoneTxt.getText().toString().trim();
            String password = passwordTxt.getText().toString().trim();
            if (phone.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Please enter phone number and password", Toast.LENGTH_SHORT).show();
            } else if (cd.isConnectingToInternet()) {
                login(phone, password);
            } else {
                Toast.makeText(this, "No internet connection...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void login(String phone, String password) {
        // The dialog ignores back presses and outside taps, so it stays up until one of the
        // callbacks dismisses it.
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ArrayList<ApiGetSet>> call = apiService.getdriverLoginReult(phone, password);
        call.enqueue(new Callback<ArrayList<ApiGetSet>>() {
            private static final String TAG = "login";

            @Override
            public void onResponse(Call<ArrayList<ApiGetSet>> call, Response<ArrayList<ApiGetSet>> response) {
                Log.i(TAG, "login received: " + response);
                // A null or empty body is routed to onFailure, so the dialog closes and the same
                // toast appears as for a network error; this also guards the get(0) below.
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, new Exception("Something Went wrong"));
                    return;
                }
                progressDialog.dismiss();
                ApiGetSet driver = response.body().get(0);
                // Only the first item is read, and "1" in any letter case means success.
                if (driver.getSt().equalsIgnoreCase("1")) {
                    // The session is written before Dashboard starts; the ride poll service later
                    // reads the user id and vehicle type through it.
                    session.createUserLoginSession(true, driver.getId());
                    session.setPhone(driver.getPhone());
                    session.setVehicleTYpe(driver.getVehicleType());
                    startActivity(new Intent(Login_page.this, Dashboard.class));
                    // finish removes the login screen, so going back from Dashboard does not
                    // return here.
                    finish();
                } else {
                    Toast.makeText(Login_page.this, "Wrong phone number or password", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ApiGetSet>> call, Throwable t) {
                Log.i(TAG, t.toString());
                progressDialog.dismiss();
                Toast.makeText(Login_page.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
