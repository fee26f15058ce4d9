/*
 * Lets the driver cancel the current ride with a reason picked from a spinner. The spinner
 * listener keeps cancelStr in step with the selection. submitBtn rejects the placeholder entry and
 * a missing connection, then submitCancelationData posts the booking id from the intent, the user
 * id, the reason and the role "driver". When the server answers st "1", the session ride flag is
 * reset to "false" and the driver is sent to Dashboard.
 */
package com.example.kkspc.taxidriverapp.Driver_module;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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

public class Ride_cancelReason extends AppCompatActivity implements View.OnClickListener {

    UserSessionManager session;
    ProgressDialog progressDialog;
    ConnectionDetector cd;

    Spinner cancelReason;
    /**
     * cancelStr holds the spinner's current item text, and bookingId holds the "bId" intent extra.
     */
    String cancelStr,bookingId;
    ImageView back;
    EditText reasonTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_cancel_reason);
        init();
    }

    private void init() {
        back = (ImageView)findViewById(R.id.back);
        reasonTxt = (EditText)findViewById(R.id.reasonTxt);
        cancelReason = findViewById(R.id.cancelReason);
        cd = new ConnectionDetector(getApplicationContext());
        session = new UserSessionManager(getApplicationContext());
        back.setOnClickListener(this);
        bookingId = getIntent().getExtras().getString("bId");

        // The text is recomputed from getSelectedItem() on every selection, so cancelStr always
        // matches what the spinner shows.
        cancelReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cancelStr = cancelReason.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void submitBtn(View view) {
         // The placeholder check ignores case and runs before the connectivity check, so an
         // unchosen reason is reported even when offline.
         if (cancelStr.equalsIgnoreCase("Select reasons")) {
             Toast.makeText(Ride_cancelReason.this, "Please select cancel reason", Toast.LENGTH_LONG).show();
        }else if(cd.isConnectingToInternet()) {
             submitCancelationData(cancelStr);
         }else {
             Toast.makeText(Ride_cancelReason.this, "No internet connection...", Toast.LENGTH_SHORT).show();
         }
    }

    /**
     * The reason parameter hides the reasonTxt EditText field, so what gets sent is the spinner
     * text, not anything typed in the EditText.
     */
    private void submitCancelationData(String reasonTxt) {
        progressDialog = new ProgressDialog(Ride_cancelReason.this, R.style.MyTheme);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The fixed "driver" argument tells the cancel endpoint which side cancelled.
        final Call<ArrayList<ApiGetSet>> call = apiService.getrideCancelReult(bookingId,session.getUserid(),reasonTxt,"driver");
        call.enqueue(new Callback<ArrayList<ApiGetSet>>() {
            private static final String TAG = "driverRidescancel";
            @Override
            public void onResponse(Call<ArrayList<ApiGetSet>> call, Response<ArrayList<ApiGetSet>> response) {

                Log.i(TAG,"Number of movies received: complete" + response);
                Log.i(TAG, "Number of movies received: " + response.toString());
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, new Exception("Something Went wrong"));
                    return;
                }
                Log.i(TAG, "Number of movies received: " + String.valueOf(response.body().size()));

                if (response.body().get(0).getSt().equalsIgnoreCase("1")){
                    // "false" is the value NewRidePopUp's onClick treats as having no current job,
                    // which lets the driver accept a new ride.
                    session.setRideStatus("false");
                    Toast.makeText(Ride_cancelReason.this, "Your ride is canceled.", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(Ride_cancelReason.this, Dashboard.class));
                    finish();

                }

                // The spinner is dismissed whatever st was; when st is not "1" the driver stays on
                // this screen with no message.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ArrayList<ApiGetSet>> call, Throwable t) {
                // Log error here since request failed
                Log.i(TAG, t.toString());
                progressDialog.dismiss();
                Toast.makeText(Ride_cancelReason.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen without sending anything to the server.
        if (v == back){
            finish();
        }
    }
}
