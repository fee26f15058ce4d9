/*
 * Shows the signed-in driver's past rides as a list, and tapping a row opens JobHistory_Details
 * with that ride's fields. onCreate calls init, which checks connectivity before getRideHistory
 * starts one asynchronous Retrofit request keyed by the session's user id. A non-null response is
 * bound through RidesListAdapter. A null body is sent to the same onFailure path as a network
 * error, which shows a toast. The adapter keeps its own reference to the response list and reads
 * each row's fields straight from it by position.
 */
package com.example.kkspc.taxidriverapp.Driver_module;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.kkspc.taxidriverapp.ConnectionDetector;
import com.example.kkspc.taxidriverapp.GetterSetter.UserRideDetailsGetSet;
import com.example.kkspc.taxidriverapp.R;
import com.example.kkspc.taxidriverapp.Retrofit_Config.ApiClient;
import com.example.kkspc.taxidriverapp.Retrofit_Config.ApiInterface;
import com.example.kkspc.taxidriverapp.UserSessionManager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Job_history extends AppCompatActivity implements View.OnClickListener{

    /**
     * Set to VISIBLE only when a non-null response arrives.
     */
    ListView rideHistoryList;
    ImageView back;
    UserSessionManager session;
    ConnectionDetector cd;
    /**
     * Holds the most recent response body, the same ArrayList instance the adapter reads from.
     */
    ArrayList<UserRideDetailsGetSet> list;
    ProgressDialog progressDialog;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_history);
        init();
    }

    /**
     * Binds the views and helpers, then requests the history only when a connection is available;
     * otherwise it shows a toast and makes no request.
     */
    private void init() {
        rideHistoryList = (ListView) findViewById(R.id.rideHistory);
        back = (ImageView) findViewById(R.id.back);
        session = new UserSessionManager(getApplicationContext());
        cd = new ConnectionDetector(getApplicationContext());
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
        back.setOnClickListener(this);
        if (cd.isConnectingToInternet()) {
            getRideHistory();
        } else {
            Toast.makeText(this, "No internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the progress bar, then enqueues the call; Retrofit on Android runs the callbacks on
     * the main thread, so they can touch views directly.
     */
    private void getRideHistory() {
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<ArrayList<UserRideDetailsGetSet>> call = apiService.getdriverHistoryReult(session.getUserid());
        call.enqueue(new Callback<ArrayList<UserRideDetailsGetSet>>() {
            private static final String TAG = "rideHistory";

            @Override
            public void onResponse(Call<ArrayList<UserRideDetailsGetSet>> call, Response<ArrayList<UserRideDetailsGetSet>> response) {
                Log.i(TAG, "Number of movies received: complete" + response);
                Log.i(TAG, "Number of movies received: " + response.toString());
                // Retrofit returns a null body for non-2xx statuses, so those are handled like a
                // network failure.
                if (response.body() == null) {
                    // Calls this callback's own onFailure, so both error cases end in the same
                    // toast.
                    onFailure(call, new Exception("Something Went wrong"));
                    return;
                }
                Log.i(TAG, "Number of movies received: " + String.valueOf(response.body().size()));
                progressBar.setVisibility(View.GONE);
                rideHistoryList.setVisibility(View.VISIBLE);
                list= response.body();
                // An empty list produces zero rows rather than an error.
                rideHistoryList.setAdapter(new RidesListAdapter(Job_history.this,response.body()));
            }

            @Override
            public void onFailure(Call<ArrayList<UserRideDetailsGetSet>> call, Throwable t) {
                Log.i("rideHistory", t.toString());
                Toast.makeText(Job_history.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener.
        if(view == back)
        {
            finish();
        }
    }

    /**
     * Inner, non-static class, so it can call the activity's getSystemService and startActivity;
     * the Job_history constructor argument is not stored.
     */
    class RidesListAdapter extends BaseAdapter
    {
        ArrayList<UserRideDetailsGetSet>list;
        public RidesListAdapter(Job_history job_history,ArrayList<UserRideDetailsGetSet> response) {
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

        @Override
        public View getView(final int position, View convertview, ViewGroup viewGroup) {
            // Inflates a row only when no recycled view is offered; recycled rows are rebound
            // below with the new position's data.
            if(convertview == null)
            {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertview = layoutInflater.inflate(R.layout.rides_history_list,null);
            }
            TextView bookingId = (TextView) convertview.findViewById(R.id.bookingNo);
            TextView date = (TextView) convertview.findViewById(R.id.date);
            TextView pickUpLocation = (TextView) convertview.findViewById(R.id.pickAddress);
            TextView dropLocation = (TextView) convertview.findViewById(R.id.dropAddress);

            // A booking id of 42 renders as "Booking No - 42".
            bookingId.setText("Booking No - "+list.get(position).getBookingId());
            date.setText(list.get(position).getDate());
            pickUpLocation.setText(list.get(position).getPickupLocation());
            dropLocation.setText(list.get(position).getDestinationLocation());
            // A fresh listener is set on every bind and replaces the one from the row's previous
            // position. This way a tap always opens the ride currently shown; position is final so
            // the listener can capture it.
            convertview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen reads these extras by these exact keys, including the
                    // spellings "pickLcation" and "dropLcation".
                    Intent intent = new Intent(Job_history.this,JobHistory_Details.class );
                    intent.putExtra("dateTime",list.get(position).getDate());
                    intent.putExtra("bookingId",list.get(position).getBookingId());
                    intent.putExtra("fareCharge",list.get(position).getFareCharge());
                    intent.putExtra("pickLcation",list.get(position).getPickupLocation());
                    intent.putExtra("dropLcation",list.get(position).getDestinationLocation());
                    intent.putExtra("rideDistance",list.get(position).getRideDistance());
                    intent.putExtra("rideTime",list.get(position).getRideTime());
                    intent.putExtra("status",list.get(position).getStatus());
                    intent.putExtra("rideComission",list.get(position).getRideComission());
                    startActivity(intent);
                }
            });
            return convertview;
        }
    }

}
