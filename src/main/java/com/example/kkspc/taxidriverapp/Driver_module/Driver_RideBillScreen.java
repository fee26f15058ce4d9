/*
 * Shows the end-of-ride bill from values passed in the launching Intent and lets the driver close
 * the ride with the server. onCreate calls init, which binds the views, fills them from the extras
 * and keeps the raw booking id in bookingId. Submit checks connectivity, then DriverArrivedStatus
 * posts that id with the status "ended" through Retrofit. A reply whose first item has status "3"
 * sets the session's ride status to "false" and returns to Dashboard.
 */
package com.example.kkspc.taxidriverapp.Driver_module;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class Driver_RideBillScreen extends AppCompatActivity implements View.OnClickListener {
    TextView userName;
    TextView bookingNo;
    TextView rideDis;
    TextView payMode;
    TextView rideFare;
    TextView totalDiscount;
    ImageView back;
    Button submitBtn;
    TextView paidAmtTxt;
    TextView disAmtTxt;
    String bookingId;

    ConnectionDetector cd;
    ProgressDialog progressDialog;
    TextView paymentTxt;
    UserSessionManager session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver__ride_bill_screen);
        init();
    }

    private void init() {
        back = (ImageView)findViewById(R.id.back);
        userName =(TextView)findViewById(R.id.userName);
       bookingNo =(TextView)findViewById(R.id.bookingNo);
        rideDis =(TextView)findViewById(R.id.rideDistance);
        payMode =(TextView)findViewById(R.id.payModeTxt);
        rideFare =(TextView)findViewById(R.id.rideFare);
        submitBtn =(Button) findViewById(R.id.submitBtn);
        paymentTxt =(TextView)findViewById(R.id.paymentTxt);
        totalDiscount =(TextView)findViewById(R.id.totalDiscount);
        paidAmtTxt =(TextView)findViewById(R.id.paidAmtTxt);
        disAmtTxt =(TextView)findViewById(R.id.disAmtTxt);
        session = new UserSessionManager(getApplicationContext());
        cd = new ConnectionDetector(getApplicationContext());
        // Both labels use a font loaded from the app's assets under that exact file name; only the
        // paid-amount label is turned red.
        Typeface font1 = Typeface.createFromAsset(getAssets(), "Ananda Lipi Bold Cn Bt.ttf");
        paidAmtTxt.setTypeface(font1);
        paidAmtTxt.setText("लेने है");
        paidAmtTxt.setTextColor(Color.RED);
        disAmtTxt.setTypeface(font1);
        disAmtTxt.setText("नहीं लेने है");
        back.setOnClickListener(this);

        submitBtn.setOnClickListener(this);
        // Every extra read here is required: Bundle.get returns null for a missing key, and
        // calling toString on that throws, so the screen does not open.
        bookingId =getIntent().getExtras().get("bId").toString();

        userName.setText(getIntent().getExtras().get("uName").toString());
        // The shown number is the fixed prefix joined to the raw id, so a bId of 57 shows as
        // AWRTXI000057, while bookingId keeps 57 for the server call.
        bookingNo.setText("AWRTXI0000"+getIntent().getExtras().get("bId").toString());
        rideDis.setText(getIntent().getExtras().get("distance").toString());
        rideFare.setText(") : "+getIntent().getExtras().get("paidAmt").toString());
        payMode.setText(getIntent().getExtras().get("payMode").toString());
        totalDiscount.setText(") : "+getIntent().getExtras().get("totalDis").toString());
        // The payment note is made visible only for cash rides, compared ignoring case; for other
        // modes it keeps the visibility set in the layout.
        if(getIntent().getExtras().get("payMode").toString().equalsIgnoreCase("cash")){
            paymentTxt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v==back){
            finish();
        }
        if(v==submitBtn){
            // Without a connection no request is sent and only a toast is shown.
            if (cd.isConnectingToInternet()) {
                DriverArrivedStatus("ended");

            } else {
                Toast.makeText(this, "No internet  connection!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a blocking progress dialog, sends bookingId and the given status to the server
     * asynchronously, and handles the reply in the callback below.
     */
    private void DriverArrivedStatus(String results) {
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // The dialog cannot be closed by back or by an outside tap, so the driver cannot tap
        // submit again until a reply or a failure dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ArrayList<ApiGetSet>> call1 = apiService.getdriverArrivedstatusReult(bookingId,results);
        call1.enqueue(new Callback<ArrayList<ApiGetSet>>() {
            @Override
            public void onResponse(Call<ArrayList<ApiGetSet>> call, Response<ArrayList<ApiGetSet>> response) {
                Log.i("arrivedStatus", "Number of movies received: complete"+ response);
                Log.i("arrivedStatus", "Number of movies received: " + response.toString() );
                // A missing or empty body is routed to onFailure, so the dialog is dismissed and
                // the same error toast appears as for a network failure.
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, new Exception("Something Went wrong"));
                    return;
                }
                Log.i("arrivedStatus", "Number of movies received: " + String.valueOf(response.body().size()));
                progressDialog.dismiss();
                // Only status "3" in the first element finishes the ride; any other status just
                // dismisses the dialog and leaves the driver on this screen with no message.
                if(response.body().get(0).getSt().equalsIgnoreCase("3")){
                    // The ride status is stored before leaving, so later calls to getRidestatus
                    // return "false".
                    session.setRideStatus("false");
                    startActivity(new Intent(Driver_RideBillScreen.this,Dashboard.class));
                    Toast.makeText(Driver_RideBillScreen.this,"Your ride is successfully finished.",Toast.LENGTH_LONG).show();
                    // finish takes the bill off the back stack, so pressing back from Dashboard
                    // does not return here.
                    finish();
                }

            }

            @Override
            public void onFailure(Call<ArrayList<ApiGetSet>> call, Throwable t) {
                Log.i("arrivedStatus", t.toString());
                progressDialog.dismiss();
                Toast.makeText(Driver_RideBillScreen.this,"Something Went wrong",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
