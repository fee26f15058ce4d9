/*
 * Fetches the signed-in driver's earnings records and shows a running total plus one row per
 * record. init checks connectivity, then getDriverEarnings enqueues an asynchronous Retrofit call
 * keyed by the session's user id. In onResponse, a null body goes to onFailure, which hides the
 * progress bar and shows a toast. A non-empty list is summed with BigDecimal (commission plus
 * waiting amount per record), written to the total label and bound to viewEarningsAdapter. An
 * empty list only hides the progress bar.
 */
package com.example.kkspc.taxidriverapp.Driver_module;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.kkspc.taxidriverapp.ConnectionDetector;
import com.example.kkspc.taxidriverapp.GetterSetter.ApiGetSet;
import com.example.kkspc.taxidriverapp.R;
import com.example.kkspc.taxidriverapp.Retrofit_Config.ApiClient;
import com.example.kkspc.taxidriverapp.Retrofit_Config.ApiInterface;
import com.example.kkspc.taxidriverapp.UserSessionManager;

import java.math.BigDecimal;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyEarnings extends AppCompatActivity implements View.OnClickListener{
    ProgressDialog progressDialog;
    ProgressBar progressBar;
    UserSessionManager session;
    ConnectionDetector cd;
    TextView totalComission;
    /**
     * Wraps the total and the list; made visible only when at least one record arrives.
     */
    LinearLayout listLayout;
    ListView earningsList;
    ImageView back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earnings);
        init();
    }

    private void init() {
        earningsList= (ListView) findViewById(R.id.earnings);
        back= (ImageView) findViewById(R.id.back);
        session = new UserSessionManager(getApplicationContext());
        cd = new ConnectionDetector(getApplicationContext());
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
        listLayout = (LinearLayout) findViewById(R.id.listLayout);
        totalComission = (TextView) findViewById(R.id.totalComission);
        back.setOnClickListener(this);
        // Requests earnings only when connected; otherwise a toast is shown and nothing is
        // fetched.
        if (cd.isConnectingToInternet()) {
            getDriverEarnings();
        } else {
            Toast.makeText(this, "No internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    private void getDriverEarnings() {
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<ArrayList<ApiGetSet>> call = apiService.getdriverearningReult(session.getUserid());
        call.enqueue(new Callback<ArrayList<ApiGetSet>>() {
            private static final String TAG = "driverEarnings";

            @Override
            public void onResponse(Call<ArrayList<ApiGetSet>> call, Response<ArrayList<ApiGetSet>> response) {
                Log.i(TAG, "Number of movies received: complete" + response);
                Log.i(TAG, "Number of movies received: " + response.toString());
                // A non-2xx status gives a null body in Retrofit, so it takes the failure path.
                if (response.body() == null) {
                    onFailure(call, new Exception("Something Went wrong"));
                    return;
                }
                Log.i(TAG, "Number of movies received: " + String.valueOf(response.body().size()));
                // With zero records, no total is written and listLayout keeps its layout
                // visibility.
                if (response.body().size() > 0) {
                    // BigDecimal keeps the sum exact. For example, records ("12.50", "5") and
                    // ("7.25", "") give 12.50 + 5 + 7.25 + 0 = 24.75.
                    BigDecimal totalcom=BigDecimal.ZERO;
                    for (int i=0;i<response.body().size();i++)
                    {
                        String waitingAmt = response.body().get(i).getWaitingAmt();
                        BigDecimal waitingAmount=BigDecimal.ZERO;
                        // An empty waiting amount counts as 0; a decimal one is added exactly.
                        if(!waitingAmt.isEmpty())
                        {
                            // new BigDecimal throws NumberFormatException for text that is not a
                            // decimal number.
                            waitingAmount = new BigDecimal(waitingAmt);
                        }
                        String myComission = response.body().get(i).getMyComission();
                        // An empty commission counts as 0 too.
                        BigDecimal my_comission = myComission.isEmpty() ? BigDecimal.ZERO : new BigDecimal(myComission);
                        // Each record adds both its commission and its waiting amount, so the
                        // label total is their combined sum.
                        totalcom=totalcom.add(my_comission).add(waitingAmount);
                    }
                    // BigDecimal's toString keeps the inputs' scale, so the example above shows
                    // "Total Comission : 24.75 Rs".
                    totalComission.setText("Total Comission : "+totalcom+" Rs");
                    listLayout.setVisibility(View.VISIBLE);
                    earningsList.setAdapter(new viewEarningsAdapter(response.body()));
                }
                // Reached for both empty and non-empty lists, so the spinner clears in either
                // case.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<ApiGetSet>> call, Throwable t) {
                Log.i("driverEarnings", t.toString());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MyEarnings.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private class viewEarningsAdapter extends BaseAdapter {
        ArrayList<ApiGetSet>list;
        public viewEarningsAdapter(ArrayList<ApiGetSet> response) {
            list = response;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses a recycled row when offered and rebinds all five fields for position i.
         */
        @Override
        public View getView(int i, View convertview, ViewGroup viewGroup) {
            if(convertview == null)
            {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertview = layoutInflater.inflate(R.layout.earning_list,null);
            }
            TextView date = (TextView) convertview.findViewById(R.id.date);
            TextView comission = (TextView) convertview.findViewById(R.id.comission);
            TextView totalEarning = (TextView) convertview.findViewById(R.id.totalEarning);
            TextView cashReceive = (TextView) convertview.findViewById(R.id.cashReceive);
            TextView waitingAmt = (TextView) convertview.findViewById(R.id.waitingAmt);
            date.setText(list .get(i).getDate());
            comission.setText(list .get(i).getMyComission());
            totalEarning.setText(list .get(i).getTotalEarning());
            cashReceive.setText(list .get(i).getCashReceived());
            // An empty waiting amount is shown as "0", matching how the total counts it.
            if(list.get(i).getWaitingAmt().isEmpty())
            {
                waitingAmt.setText("0");
            }
            else
                {
                    waitingAmt.setText(list.get(i).getWaitingAmt());
                }
            return convertview;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow uses this listener; it closes the screen.
        if(view == back)
        {
            finish();
        }
    }
}
