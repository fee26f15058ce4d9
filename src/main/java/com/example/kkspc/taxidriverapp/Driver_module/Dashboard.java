/*
 * Runs the driver's home screen: a map centred on the last known location, an online/offline
 * switch, a ride-request list refreshed every 5 s, and the accept and reject flows for those
 * rides. onCreate checks GPS, registers for location broadcasts from MyLocationService, connects
 * the Google API client (whose onConnected loads the map) and then calls init, which starts the
 * Timer poll, the find-rides service and the Play update check. Each poll fetches rides for the
 * session's vehicle type and rebuilds DriverRideAdapter, whose accept button chains
 * checkRideStatus into acceptRideStatus before opening DriverMapsActivity. The ride fields such as
 * cName and bId are shared: they are filled from the chosen row or from getCurrentJob and read
 * when the map intent is built. The session ride status, "true" or "false", gates both accepting a
 * ride and rebuilding the list.
 */
package com.example.kkspc.taxidriverapp.Driver_module;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.kkspc.taxidriverapp.ConnectionDetector;
import com.example.kkspc.taxidriverapp.GetterSetter.ApiGetSet;
import com.example.kkspc.taxidriverapp.GetterSetter.driverRidesRequestGetSet;
import com.example.kkspc.taxidriverapp.GlobalServices;
import com.example.kkspc.taxidriverapp.MyFindRideRequests;
import com.example.kkspc.taxidriverapp.MyLocationService;
import com.example.kkspc.taxidriverapp.R;
import com.example.kkspc.taxidriverapp.Retrofit_Config.ApiClient;
import com.example.kkspc.taxidriverapp.Retrofit_Config.ApiInterface;
import com.example.kkspc.taxidriverapp.UserSessionManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback for the map fragment, the GoogleApiClient connection callbacks for
 * the client built in getCurrentLocation, and the fused-location listener whose onLocationChanged
 * pushes each new location to the server through setDriverCurrentLocation.
 */
public class Dashboard extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,com.google.android.gms.location.LocationListener {
LinearLayout profile;
GlobalServices gv;
    String latestVersion;

    /**
     * Installed version name, filled by autoupdate and compared ignoring case with the version
     * read from the store page; the empty default stays until autoupdate runs.
     */
    String currentVersion="";
UserSessionManager  session;
 Toolbar toolbar;
 Switch aSwitch;
 DrawerLayout drawer;
 TextView driverStatus;
 NavigationView navigationView ;
 ProgressDialog progressDialog;
 TextView phoneTxt;
 ConnectionDetector cd;
 ImageView drawerIcon;
 /**
  * Written only by GPSStatus, so callers run GPSStatus right before reading it, as onCreate and
  * acceptRideStatus do.
  */
 boolean GpsStatus;
 LocationManager locationManager;
    /**This must be unique for all notification**/
    public static String id1 = "test_channel_01";
    private static final String Tag="InAppUpdate";
    AppUpdateManager appUpdateManager;
    /**
     * Request code for the Play update flow, matched in onActivityResult to pick out the update
     * result.
     */
    private int REQUEST_CODE_IMMEDIATE_UPDATE = 17362;
    AppUpdateInfo appUpdateInfo;

/********create google client api****/
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    /**
     * Boxed values that stay null until onConnected or onLocationChanged gets a location;
     * onMapReady is requested only after onConnected sets them, so unboxing them there finds
     * values.
     */
    Double currentLat,currentLong;
    private LocationRequest mLocationRequest;
    private GoogleMap mMap;
   /**
    * Details of the ride being opened: an accept click or getCurrentJob writes them from one list
    * entry and acceptRideStatus copies them into the DriverMapsActivity intent, so a later accept
    * click overwrites an earlier one. latitude and longitude instead hold the last coordinates
    * from the location broadcast.
    */
   String cName, serviceName,cPhone,pickAddrs,dropAddrs,fareCharg,bId,vType,latitude,longitude;
    String pickLatLong,dropLatLong,rideTime,rideDistance,payMode,paidAmt,totalDis,seates,rideOtp;
    /**to check gps status**/
    boolean chkStatus=false;
/*****display list****/
    ListView rideLists;
    /**
     * Replaced by each successful poll response; the adapter built from it keeps a reference to
     * this same list.
     */
    ArrayList<driverRidesRequestGetSet> rList;
    DriverRideAdapter driverRideAdapter;


    /**
     * Static, so it is shared by every Dashboard instance and outlives each of them; init appends
     * to it and deleteCell removes from it by row position.
     */
    private static List<MyCell> mAnimList = new ArrayList<>();
    /**
     * Length in milliseconds of the row collapse run by collapse.
     */
    static final int ANIMATION_DURATION = 200;
    Double pickLat,pickLong,dropLat,dropLong;

    /**
     * Holds the dialog returned by showUpdateDialog.
     */
    Dialog dialog;
    /** The 5 s ride poll; a new one replaces the old, and onDestroy cancels it. */
    Timer timer;
    /**
     * Assigned only when GPS was on in onCreate.
     */
    BroadcastReceiver locationReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Fills GpsStatus, which the branch below reads.
        GPSStatus();
         if(GpsStatus){
            // The notification channel is created only on this GPS-on path.
            createchannel();
            // The receiver takes string extras broadcast by MyLocationService. A broadcast missing
            // either coordinate is ignored. onDestroy unregisters it.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    locationReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                             // Both fields are overwritten by every broadcast, and each complete
                             // pair is sent to the server together with the current ONLINE or
                             // OFFLINE text.
                             latitude = intent.getStringExtra("extra_latitude");
                             longitude = intent.getStringExtra("extra_longitude");
                            if(latitude!=null && longitude!=null){
                                updateDriverLocations(latitude,longitude);
                            }
                          }
                    }, new IntentFilter(MyLocationService.ACTION_LOCATION_BROADCAST));

        }else{
             // With GPS off, no location receiver is registered during this activity's life; the
             // settings dialog is offered instead.
             displayLocationSettingsRequest(this);
        }
        // Connects the client; its onConnected reads the last location and only then asks for the
        // map, which in turn calls onMapReady.
        getCurrentLocation();
        // Builds the 3 s, 10 m request object held in mLocationRequest.
        createLocationRequest();
        init();
        // init must run before this, because profile is assigned inside init. This listener
        // replaces the one init set with this, so a tap on the drawer header opens MyProfile and
        // closes the drawer instead of reaching onClick(View).
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             startActivity(new Intent(Dashboard.this,MyProfile.class));
             drawer.closeDrawer(Gravity.START);
            }
        });

    }

    /**
     * Starts MyFindRideRequests. The check is strictly above O, so on API 26 itself the plain
     * startService branch runs; from API 27 up the service is started as a foreground service.
     */
    private void findNewRides(){
        Intent intent = new Intent(getBaseContext(), MyFindRideRequests.class);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
            ContextCompat.startForegroundService(this, intent);
        else
            startService(intent);
    }

/**
 * Sends the driver's id, the coordinates joined as "lat,long" and the status label to the
 * location-update endpoint; for example "12.9" and "77.6" go out as "12.9,77.6". A null or empty
 * reply goes through onFailure and its toast, a first entry with status "1" is silent, and any
 * other status shows "Location not update".
 */
private void updateDriverLocations(String latit,String longi){

    ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
    String latLong=latit+","+longi; // current location

    // The status label is read at send time, so toggling offline changes what later updates
    // report.
    Call<ArrayList<ApiGetSet>> call = apiService.getdriverLocationUpdateReult(session.getUserid(),latLong,driverStatus.getText().toString());
    call.enqueue(new Callback<ArrayList<ApiGetSet>>() {
        private static final String TAG ="driverRides";
        @Override
        public void onResponse(Call<ArrayList<ApiGetSet>> call, Response<ArrayList<ApiGetSet>> response) {

            Log.i(TAG, "Number of movies received: complete" + response);
            Log.i(TAG, "Number of movies received: " + response.toString());
            // Calling onFailure directly reuses its log and toast for an empty reply, and the
            // return keeps get(0) from running on an empty list.
            if (response.body() == null || response.body().isEmpty()) {
                onFailure(call, new Exception("Something Went wrong"));
                return;
            }
            Log.i(TAG, "Number of movies received: " + String.valueOf(response.body().size()));

            // Only the first entry's status is read; any further entries are ignored.
            String status = response.body().get(0).getSt();
            if (status.equalsIgnoreCase("1")) {
            }
            else {
                Toast.makeText(Dashboard.this, "Location not update", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onFailure(Call<ArrayList<ApiGetSet>> call, Throwable t) {
            Log.i(TAG, t.toString());
            Toast.makeText(Dashboard.this, "Something Went wrong", Toast.LENGTH_SHORT).show();

        }
    });

}

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Applies the grayscale style from raw resources, then moves and animates the camera to
        // the current location at zoom 14. The my-location layer is turned on only when location
        // permission is held; older APIs grant permissions at install, so the check runs only on
        // API 23 and up.
        mMap = googleMap;
        MapStyleOptions mapStyleOptions = MapStyleOptions.loadRawResourceStyle(Dashboard.this, R.raw.mapstyle_grayscale);
        mMap.setMapStyle(mapStyleOptions);
        LatLng latLng = new LatLng(currentLat,currentLong);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom
                (latLng, 14));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check Permissions Now
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Lacking both fine and coarse permission leaves the styled map without the
                // my-location layer.
                return;
            }
        }
        mMap.setMyLocationEnabled(true);
    }

    /**
     * Sets up the views and session, starts the 5 s ride poll and the find-rides service, checks
     * for updates and wires the drawer. Each call schedules a new Timer and appends 50 more
     * cells to the static list.
     */
    private void init(){
    cd= new ConnectionDetector(getApplicationContext());
    session = new UserSessionManager(getApplicationContext());
        gv = (GlobalServices) getApplicationContext();
    aSwitch = (Switch) findViewById(R.id.switch1);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    driverStatus = (TextView) findViewById(R.id.driverStatus);
    drawer = findViewById(R.id.drawer_layout);
    rideLists = (ListView) findViewById(R.id.rideList);

        // The vehicle type is read once here into vType, which the adapter compares with each
        // row's service id to decide which rows to fill.
        vType = session.getVehicleTYpe();
        Log.i("vehicleType",vType);

        // Each cell is named "Booking No." plus its index, so one run adds "Booking No.0" through
        // "Booking No.49".
        for(int i = 0; i<50; i++) {
            MyCell mc = new MyCell();
            mc.name = "Booking No." + Integer.toString(i);
            mAnimList.add(mc);
        }


        Typeface.createFromAsset(getAssets(), "Ananda Lipi Bold Cn Bt.ttf");

        // The switch is checked before its listener is attached below, so no change callback fires
        // here, and the check right after always finds it on.
        aSwitch.setChecked(true);
        driverStatus.setText("ONLINE");

        if(aSwitch.isChecked()){

            timer = new Timer();
               // First run at once, then every 5000 ms on the Timer's own thread; RidesUpdate only
               // enqueues requests, and Retrofit delivers their callbacks on the main thread.
               timer.schedule(new RidesUpdate(),0, 5000);
            // The find-rides service is started once here; the switch listener restarts only the
            // poll.
            findNewRides();
         }
        // Asks Play for update info; the immediate flow starts only under the conditions in
        // forceUpdate.
        forceUpdate();

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The drawer header is child 0 of the navigation view; the profile row and phone text live
        // in it.
        View header = navigationView.getHeaderView(0);

        profile  = (LinearLayout) header.findViewById(R.id.profile);
        phoneTxt  = (TextView)header.findViewById(R.id.phoneTxt);
        // The phone is shown with a fixed "+91 " prefix, so a stored "12345" reads "+91 12345".
        phoneTxt.setText("+91 "+session.getPhone());
        // onCreate later sets its own listener on profile, which replaces this one.
        profile.setOnClickListener(this);

        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The Timer is left running while OFFLINE, so polling continues; only the status label
        // sent with location updates changes.
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    driverStatus.setText("ONLINE");
                    // A cancelled Timer cannot take new tasks, so a fresh one is made; without the
                    // cancel two polls would run side by side.
                    timer.cancel();
                    timer = new Timer();
                     timer.schedule(new RidesUpdate(),0, 5000);
                }
                if(!isChecked){
                    final Dialog dialog = new Dialog(Dashboard.this);
                    dialog.setContentView(R.layout.offline_dial);
                    // Touching outside does not close it, so the driver answers with one of the
                    // two buttons.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    Button offlineBtn = (Button) dialog.findViewById(R.id.offlinebtn);
                    Button noBtn = (Button) dialog.findViewById(R.id.notxt);


                    offlineBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the confirm button sets OFFLINE; until then the label still
                            // reads ONLINE though the switch is off.
                            driverStatus.setText("OFFLINE");
                            dialog.dismiss();
                        }
                    });
                    noBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                         // setChecked(true) re-enters the change listener with isChecked true.
                         // That sets ONLINE again and replaces the 5 s Timer.
                         dialog.dismiss();
                         aSwitch.setChecked(true);
                        }
                    });


                    dialog.show();
                }

            }
        });


        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Every branch ends by closing the drawer, and returning true marks the item as
                // the selected one.
                switch (menuItem.getItemId()) {
                    case R.id.current_job:
                        getCurrentJob();
                        break;
                    case R.id.jobHistory:
                        Intent i =new Intent(Dashboard.this,Job_history.class);
                        startActivity(i);
                        break;
                    case R.id.earnings:
                        startActivity(new Intent(Dashboard.this,MyEarnings.class));
                        break;
                    case R.id.nav_support:
                        startActivity(new Intent(Dashboard.this,Support.class));
                        break;
                    case R.id.nav_wallet:
                        startActivity(new Intent(Dashboard.this,Add_wallet_money.class));
                        break;
                    case R.id.nav_clearJob:

                        // Only the local flag is reset, with no server call; with "false" the
                        // accept button works again and the poll rebuilds the list.
                        session.setRideStatus("false");
                        Toast.makeText(Dashboard.this, "Your Current Job is cleared", Toast.LENGTH_LONG).show();
                        break;
                }
                drawer.closeDrawer(Gravity.START);
                return true;
            }
        });



    }

    /**
     * auto update of this application from google play
     */
    private void forceUpdate(){
        // A new manager is made on each call. The immediate flow is requested only when an update
        // is available and the immediate type is allowed; any other state is just logged.
        appUpdateManager= AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask=appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if(appUpdateInfo.updateAvailability()==UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                    requestUpdate(appUpdateInfo);
                }else{
                    Log.i(Tag,"update not found");
                }
            }
        });
    }

    /**
     * update installing from google play
     * @param info
     */
    private void requestUpdate(AppUpdateInfo info){
        try {
            Log.i(Tag,"requestUpdate");
            // The outcome comes back through onActivityResult under REQUEST_CODE_IMMEDIATE_UPDATE;
            // if the intent cannot be sent, the exception is only logged.
            appUpdateManager.startUpdateFlowForResult(info,AppUpdateType.IMMEDIATE,this,REQUEST_CODE_IMMEDIATE_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            Log.i(Tag,e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(Tag,"onResultActivity");
        // Only logs. The location settings resolution launched with request code 1 also arrives
        // here and takes the outer else branch.
        if (requestCode == REQUEST_CODE_IMMEDIATE_UPDATE) {
            if (resultCode != RESULT_OK) {
                // Any result other than RESULT_OK is recorded in Firebase crash logs with its
                // code, for example 0 when the user backs out of the update screen.
                FirebaseCrash.log("Update flow failed! Result code: " + resultCode);
                // If the update is canceled or fails,
                // you can request to start the update again.
                Log.i(Tag,"ResultOk");
            }else{
                Log.i(Tag,"ResultFailed");
            }
        }else{
            Log.i(Tag,"Code not ok" );
        }
    }

    /**
     * Only the first entry is used. Its booking id must parse to an int above 0 to open
     * DriverMapsActivity; an empty list or an id that is not a number above 0 shows the no-job
     * toast.
     */
    private void getCurrentJob(){

        // The spinner blocks back and outside taps; every callback path dismisses it, a null body
        // by passing through onFailure.
        progressDialog  = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // Sends the same user id and vehicle type as the ride poll, but to the current-ride
        // endpoint.
        Call<ArrayList<driverRidesRequestGetSet>> call = apiService.getdriverCurrentRidesReult(session.getUserid(),session.getVehicleTYpe());
        call.enqueue(new Callback<ArrayList<driverRidesRequestGetSet>>() {
            private static final String TAG ="driverRides";
            @Override
            public void onResponse(Call<ArrayList<driverRidesRequestGetSet>> call, Response<ArrayList<driverRidesRequestGetSet>> response) {
                Log.i(TAG, "Number of movies received: complete" + response);
                Log.i(TAG, "Number of movies received: " + response.toString());
                if (response.body() == null) {
                    onFailure(call, new Exception("Something Went wrong"));
                    return;
                }
                Log.i(TAG, "Number of movies received: " + String.valueOf(response.body().size()));
                if(response.body().size()>0){
                    int id;
                    try {
                        id = Integer.parseInt(response.body().get(0).getBookingId());
                    } catch (NumberFormatException e) {
                        id = 0;
                    }

                    if(id>0){
                        Intent i = new Intent(Dashboard.this,DriverMapsActivity.class);
                        i.putExtra("bId",response.body().get(0).getBookingId());
                        // The booking id is also passed to setBookingId before the activity
                        // starts.
                        gv.setBookingId(response.body().get(0).getBookingId());

                        // Fills the same shared ride fields as an accept click, then copies them
                        // under the same extra keys that acceptRideStatus uses.
                        cName=response.body().get(0).getName();
                          serviceName=response.body().get(0).getServiceName();
                           cPhone=response.body().get(0).getPhoneNumber();
                             pickAddrs=     response.body().get(0).getPickupLocation();
                          dropAddrs=       response.body().get(0).getDestinationLocation();
                        fareCharg=       response.body().get(0).getFareCharge();
                          bId=        response.body().get(0).getBookingId();
                          pickLatLong=   response.body().get(0).getOriginLatLong();
                          dropLatLong=   response.body().get(0).getDestLatLong();
                          rideDistance=   response.body().get(0).getRideDistance();
                          rideTime=   response.body().get(0).getRideTime();
                          payMode=   response.body().get(0).getPayMode();
                          paidAmt=   response.body().get(0).getPaidAmt();
                          totalDis=   response.body().get(0).getTotalDiscount();
                          seates=   response.body().get(0).getSeates();

                        i.putExtra("cName",cName);
                        i.putExtra("serviceName",serviceName);
                        i.putExtra("cPhone",cPhone);
                        i.putExtra("fareCharge",fareCharg);
                        i.putExtra("pickaddress",pickAddrs);
                        i.putExtra("dropAddress",dropAddrs);
                        i.putExtra("pickLatLong",pickLatLong);
                        i.putExtra("dropLatLong",dropLatLong);
                        i.putExtra("rideDistance",rideDistance);
                        i.putExtra("rideTime",rideTime);
                        i.putExtra("payMode",payMode);
                        i.putExtra("paidAmt",paidAmt);
                        i.putExtra("totalDis",totalDis);
                        i.putExtra("seats",seates);
                        startActivity(i);

                    }
                    else{
                        Toast.makeText(Dashboard.this,"You have no current job..",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(Dashboard.this,"You have no current job..",Toast.LENGTH_SHORT).show();
                }
                // Dismissed after either toast or after startActivity, so the spinner never
                // outlives the reply.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ArrayList<driverRidesRequestGetSet>> call, Throwable t) {
                Log.i(TAG, t.toString());
                progressDialog.dismiss();
                Toast.makeText(Dashboard.this, "Something Went wrong", Toast.LENGTH_SHORT).show();

            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        // Runs on every resume; mAlreadyStartedService keeps MyLocationService from being started
        // twice while this activity lives.
        super.onResume();
        startLocationService();
    }

    /**
     * Set once the service starts and cleared only in onDestroy.
     */
    private boolean mAlreadyStartedService = false;

    /**
     * Checks Google Play services, then starts MyLocationService once.
     */
    private void startLocationService() {

        //Check whether this user has installed Google play service which is being used by Location updates.
        if (isGooglePlayServicesAvailable()) {

           if (!mAlreadyStartedService) {
               startService(new Intent(this, MyLocationService.class));
                mAlreadyStartedService = true;
           }

        } else {
            // Without Play services the service is not started, and this toast shows again on each
            // resume.
            Toast.makeText(getApplicationContext(), R.string.no_google_playservice_available, Toast.LENGTH_LONG).show();
        }
    }

    /**get all ride requests for the driver's vehicle type **/
    private void getAllRides(){

    ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // Sends the driver id and vehicle type; the server returns the open ride requests as a
        // list.
        Call<ArrayList<driverRidesRequestGetSet>> call = apiService.getdriverRidesReult(session.getUserid(),session.getVehicleTYpe());
        call.enqueue(new Callback<ArrayList<driverRidesRequestGetSet>>() {
            private static final String TAG ="driverRides";
            @Override
            public void onResponse(Call<ArrayList<driverRidesRequestGetSet>> call, Response<ArrayList<driverRidesRequestGetSet>> response) {
             Log.i(TAG, "Number of movies received: complete" + response);
           Log.i(TAG, "Number of movies received: " + response.toString());
                // A null body goes to onFailure and its toast; the list's visibility is left as it
                // was.
                if (response.body() == null) {
                    onFailure(call, new Exception("Something Went wrong"));
                    return;
                }
             Log.i(TAG, "Number of movies received: " + String.valueOf(response.body().size()));
           rList = response.body();
           // An empty list hides the ListView rather than showing an empty adapter.
           if(rList.isEmpty()){
               rideLists.setVisibility(View.GONE);
           }else{

               rideLists.setVisibility(View.VISIBLE);
               // The adapter is rebuilt only while no job is held, status null or "false". With
               // status "true" the ListView is shown but keeps whatever adapter it had, so after
               // an accept sets "true", new requests do not appear until the clear-job item resets
               // the flag.
               if((session.getRidestatus()==null || session.getRidestatus().equalsIgnoreCase("false"))){
                   driverRideAdapter = new DriverRideAdapter(Dashboard.this,
                           R.layout.driver_ride_list,rList);

                   rideLists.setAdapter(driverRideAdapter);
               }

           }
            }

            @Override
            public void onFailure(Call<ArrayList<driverRidesRequestGetSet>> call, Throwable t) {
         Log.i(TAG, t.toString());
           Toast.makeText(Dashboard.this, "Something Went wrong", Toast.LENGTH_SHORT).show();

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile:
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only a press with the drawer already closed leaves the
        // activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else {
            super.onBackPressed();

        }

    }

    /**
     * Cached child views of one ride row, stored as the row view's tag by setViewHolder.
     */
    private class ViewHolder {
        public TextView num;
        public TextView totalFare;
        public TextView pickAddress;
        public TextView dropAddress;
        public TextView payModeTxt;
        public TextView noSeats;
        public TextView tripType;
        Button reject;
        Button accept;
        /**
         * Set by deleteCell after a row collapses, so getView inflates a new view instead of
         * reusing the shrunk, hidden one.
         */
        public boolean needInflate;
    }

    /**
     * Shows the polled rides; each getView call rebinds the texts and the accept and reject
     * listeners for its position.
     */
    private class DriverRideAdapter extends ArrayAdapter<driverRidesRequestGetSet> {

       private int resId;
       private LayoutInflater mInflater;

        ArrayList<driverRidesRequestGetSet> list;
List<MyCell> mAnimList;


        public DriverRideAdapter(Context ctx, int textViewResourceId, ArrayList<driverRidesRequestGetSet> list_new) {
            super(ctx, textViewResourceId, list_new );
            // Holds the same list the superclass was given, so the adapter reads the poll result
            // directly.
            this.list = list_new;
            mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }



        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view is reused unless its holder marks it as collapsed.
            if(convertView == null) {
                // Create new inflate
                convertView = mInflater.inflate(R.layout.driver_ride_list, parent, false);
                setViewHolder(convertView);

            } else {
                if(((ViewHolder)convertView.getTag()).needInflate) {
                    convertView = mInflater.inflate(R.layout.driver_ride_list,parent,false);
                    setViewHolder(convertView);
                }

            }

            // Rows whose service id is null, or differs from vType ignoring case, get an unbound
            // view without texts or button listeners.
            if(list.get(position).getServiceId() !=null && list.get(position).getServiceId().equalsIgnoreCase(vType)){

                ViewHolder holder = (ViewHolder)convertView.getTag();


                // The booking number is shown after a fixed text prefix, so id "42" reads as that
                // prefix followed by "42".
                holder.num.setText("Booking No.- TXIWALA0000"+list.get(position).getBookingId());
                // A charge of "150" shows as "Fare : 150 Rs".
                holder.totalFare.setText("Fare : "+list.get(position).getFareCharge() +" Rs");
                holder.pickAddress.setText(list.get(position).getPickupLocation());
                holder.dropAddress.setText(list.get(position).getDestinationLocation());
                holder.payModeTxt.setText("Payment Mode : "+list.get(position).getPayMode());
                holder.noSeats.setText("Seats : "+list.get(position).getSeates());


                // A promo code equal to "FORTRIDE", ignoring case, marks the row as a round trip;
                // any other or null code hides the trip-type line, which also clears it on
                // recycled views.
                if(list.get(position).getPromoCOde() !=null && list.get(position).getPromoCOde().equalsIgnoreCase("FORTRIDE")) {
                    holder.tripType.setVisibility(View.VISIBLE);
                    holder.tripType.setText("Trip Type : Round Trip");
                }
                else {
                    holder.tripType.setVisibility(View.GONE);
                }


                     // Checks run in order: connectivity, then whether the session already holds a
                     // job, then the row is copied into the shared fields before checkRideStatus,
                     // because acceptRideStatus later reads them.
                     holder.accept.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             if(cd.isConnectingToInternet()){
                                 // Any ride status other than null or "false" counts as a current
                                 // job and blocks accepting.
                                 if((session.getRidestatus()!=null &&  !session.getRidestatus().equalsIgnoreCase("false"))){
                                     Toast.makeText(Dashboard.this,"You have a current job.. please finish this.",Toast.LENGTH_SHORT).show();
                                 }else {
cName=list.get(position).getName();
serviceName=list.get(position).getServiceName();
cPhone=list.get(position).getPhoneNumber();
pickAddrs=     list.get(position).getPickupLocation();
dropAddrs=       list.get(position).getDestinationLocation();
fareCharg=       list.get(position).getFareCharge();
bId=        list.get(position).getBookingId();
pickLatLong=   list.get(position).getOriginLatLong();
dropLatLong=   list.get(position).getDestLatLong();
rideDistance=   list.get(position).getRideDistance();
rideTime=   list.get(position).getRideTime();
payMode=   list.get(position).getPayMode();
paidAmt=   list.get(position).getPaidAmt();
totalDis=   list.get(position).getTotalDiscount();
seates=   list.get(position).getSeates();
                                     // position is captured when the view is bound, so the click
                                     // acts on the row shown at that time.
                                     String bid = list.get(position).getBookingId();
                                     checkRideStatus(bid);
                                 }
                                    }else{
                                 Toast.makeText(Dashboard.this,"No internet connection...",Toast.LENGTH_SHORT).show();
                             }

                     }});

                       // Captured so rejectRide can collapse exactly this row view once the server
                       // confirms.
                       final View rowView = convertView;
                 holder.reject.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                               String bid = list.get(position).getBookingId();
                               rejectRide(bid,rowView, position);
                       }});

            } else {
                // A fresh view, so a recycled row keeps no other booking's data or listeners.
                convertView = mInflater.inflate(R.layout.driver_ride_list, parent, false);
                setViewHolder(convertView);
            }

            return convertView;
        }



        @Override
        public int getItemViewType(int position) {
            return position ;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are list positions, not booking ids.
            return position ;
        }
    }

    /**
     * Sends the booking id and driver id to the reject endpoint behind a blocking spinner. With
     * status "1" the row collapses and the list is fetched again; other statuses show a toast, and
     * a null or empty reply goes to onFailure, which also dismisses the spinner.
     */
    private void rejectRide(String bid, final View view, final int position ) {
        progressDialog  = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<ArrayList<ApiGetSet>> call = apiService.getdriverRejectReult(bid,session.getUserid());
        call.enqueue(new Callback<ArrayList<ApiGetSet>>() {
            private static final String TAG ="chkDriverAcceptStatus";
            @Override
            public void onResponse(Call<ArrayList<ApiGetSet>> call, Response<ArrayList<ApiGetSet>> response) {

                Log.i(TAG, "Number of movies received: complete" + response);
                Log.i(TAG, "Number of movies received: " + response.toString());
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, new Exception("Something Went wrong"));
                    return;
                }
                Log.i(TAG, "Number of movies received: " + String.valueOf(response.body().size()));
                progressDialog.dismiss();

                String status = response.body().get(0).getSt();
                if (status.equalsIgnoreCase("1")) {
                    // deleteCell only starts the animation; the list refresh is sent at once,
                    // while the removal bookkeeping happens when the animation ends.
                    deleteCell(view, position);
                    getAllRides();
                }
                else {
                    Toast.makeText(Dashboard.this, "error accured..try again!", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ArrayList<ApiGetSet>> call, Throwable t) {
                Log.i(TAG, t.toString());
                progressDialog.dismiss();
                Toast.makeText(Dashboard.this, "Something Went wrong", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Asks whether the booking is already accepted. Status "1" means another driver has it and
     * shows a dialog; any other status goes on to acceptRideStatus with the same booking id.
     */
    private void checkRideStatus(final String bookingId) {

        progressDialog  = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<ArrayList<ApiGetSet>> call = apiService.getcheckdriverAcceptstatusReult(bookingId);
        call.enqueue(new Callback<ArrayList<ApiGetSet>>() {
            private static final String TAG ="chkDriverAcceptStatus";
            @Override
            public void onResponse(Call<ArrayList<ApiGetSet>> call, Response<ArrayList<ApiGetSet>> response) {

                Log.i(TAG, "Number of movies received: complete" + response);
                Log.i(TAG, "Number of movies received: " + response.toString());
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, new Exception("Something Went wrong"));
                    return;
                }
                Log.i(TAG, "Number of movies received: " + String.valueOf(response.body().size()));
                // Dismissed before acceptRideStatus puts its own spinner into the same field.
                progressDialog.dismiss();

                String status = response.body().get(0).getSt();
                 if (status.equalsIgnoreCase("1")) {
                     //driver already accepted.
                     new AlertDialog.Builder(Dashboard.this)
                             .setTitle("Already Accepted")
                             .setMessage("This ride is already taken by other driver.")
                             .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int which) {
                                     dialog.dismiss();

                                 }
                             })
                             .show();
                 }
                else {

                     acceptRideStatus(bookingId);
                }

            }

            @Override
            public void onFailure(Call<ArrayList<ApiGetSet>> call, Throwable t) {
                Log.i(TAG, t.toString());
                progressDialog.dismiss();
                Toast.makeText(Dashboard.this, "Something Went wrong", Toast.LENGTH_SHORT).show();

            }
        });

    }

    private void acceptRideStatus(final String bookingId) {
        //accept request for ride
        progressDialog  = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The current location is sent as "lat,long"; for example 12.5 and 77.25 give
        // "12.5,77.25".
        String currentLatLong=currentLat+","+currentLong;
          ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<ArrayList<ApiGetSet>> call = apiService.getdriverAcceptReult(bookingId,session.getUserid(),currentLatLong);
        call.enqueue(new Callback<ArrayList<ApiGetSet>>() {
            private static final String TAG ="login";
            @Override
            public void onResponse(Call<ArrayList<ApiGetSet>> call, Response<ArrayList<ApiGetSet>> response) {

                Log.i(TAG, "Number of movies received: complete" + response);
                Log.i(TAG, "Number of movies received: " + response.toString());
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, new Exception("Something Went wrong"));
                    return;
                }
                Log.i(TAG, "Number of movies received: " + String.valueOf(response.body().size()));
                progressDialog.dismiss();

                String status = response.body().get(0).getSt();
                if (status.equalsIgnoreCase("1")) {
                     // The server has accepted, so the ride is flagged "true" at once. GPS is
                     // checked again and the map opened only when it is on; otherwise the settings
                     // dialog is shown, and Current job opens the ride later.
                     session.setRideStatus("true");
                     GPSStatus();
                    if(GpsStatus){
                        Intent i = new Intent(Dashboard.this,DriverMapsActivity.class);
                        i.putExtra("bId",bookingId);

                        i.putExtra("cName",cName);
                        i.putExtra("serviceName",serviceName);
                        i.putExtra("cPhone",cPhone);
                        i.putExtra("fareCharge",fareCharg);
                        i.putExtra("pickaddress",pickAddrs);
                        i.putExtra("dropAddress",dropAddrs);
                        i.putExtra("pickLatLong",pickLatLong);
                        i.putExtra("dropLatLong",dropLatLong);
                        i.putExtra("rideDistance",rideDistance);
                        i.putExtra("rideTime",rideTime);
                        i.putExtra("payMode",payMode);
                        i.putExtra("paidAmt",paidAmt);
                        i.putExtra("totalDis",totalDis);
                        i.putExtra("seats",seates);
                        startActivity(i);
                    }
                    else{
                        displayLocationSettingsRequest(Dashboard.this);
                    }
                }
                else {
                    // On any other status the session flag stays unchanged, so the driver can tap
                    // accept again.
                    Toast.makeText(Dashboard.this, "Error accured..try again", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ArrayList<ApiGetSet>> call, Throwable t) {
                Log.i(TAG, t.toString());
                progressDialog.dismiss();
                Toast.makeText(Dashboard.this, "Something Went wrong", Toast.LENGTH_SHORT).show();

            }
        });
    }



    class RidesUpdate extends TimerTask {
        /**
         * Runs on the Timer thread every 5 s. It checks connectivity and enqueues the poll; the
         * no-connection toast is posted to the UI thread.
         */
        public void run() {
            if(cd.isConnectingToInternet()){
            getAllRides();
              }else{
                // Toasts must be shown on the UI thread, not the timer thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Dashboard.this, "No internet connection....", Toast.LENGTH_SHORT).show();
                    }
                });
            }


            }
    }

    class FIndRides extends TimerTask {
        /**
         * Follows the RidesUpdate pattern, but starts the find-rides service when a connection is
         * present.
         */
        public void run() {
            if(cd.isConnectingToInternet()){
                findNewRides();
            }
            else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Dashboard.this, "No internet connection!!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
         }
    }

    private class ChkGpsUpdate extends TimerTask {
        /**
         * Rechecks GPS and offers the settings dialog when it is off; when it is on, init runs
         * again only after a resolution dialog has been launched and has set chkStatus.
         */
        public void run() {
             GPSStatus();
            if(!GpsStatus){
                displayLocationSettingsRequest(Dashboard.this);
            }
            else{
                if(chkStatus){
                init();
                }
            }
        }
    }

 /****************** ANIMATION SCRIPTS **********************/


    private class MyCell {
        public String name;


        MyCell() { }
    }

    private void deleteCell(final View v, final int index) {
        // When the collapse ends, the cell at the same index is removed from the static list, the
        // row's holder is flagged for re-inflation and the adapter redraws; for index 3 the fourth
        // cell goes.
        AnimationListener al = new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                mAnimList.remove(index);
             
                ViewHolder vh = (ViewHolder) v.getTag();
                vh.needInflate = true;

                driverRideAdapter.notifyDataSetChanged();


            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        };
        collapse(v, al);
    }

    private void collapse(final View v, AnimationListener al) {
        // Height drops linearly with interpolated time: with 200 px measured, 0.25 gives 200 - 50
        // = 150 px; at exactly 1 the view is hidden instead of set to 0.
        final int initialHeight = v.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // True because the row's layout height changes on every frame.
                return true;
            }
        };

        if (al!=null) {
            anim.setAnimationListener(al);
        }
        // Uses ANIMATION_DURATION, 200 ms.
        anim.setDuration(ANIMATION_DURATION);
        v.startAnimation(anim);
    }


    private void setViewHolder(View convertView) {
        // Looks up every child once and tags the view; needInflate starts false, so the view can
        // be recycled.
        ViewHolder vh = new ViewHolder();
        vh.num = (TextView) convertView.findViewById(R.id.num);
        vh.reject = (Button) convertView.findViewById(R.id.rejectRide);
        vh.accept = (Button) convertView.findViewById(R.id.acceptbtn);
        vh.totalFare = convertView.findViewById(R.id.tFare);
        vh.pickAddress = convertView.findViewById(R.id.pickAddress);
        vh.dropAddress = convertView.findViewById(R.id.dropAddress);
        vh.payModeTxt = convertView.findViewById(R.id.paymodeTxt);
        vh.noSeats= convertView.findViewById(R.id.noseats);
        vh.tripType= convertView.findViewById(R.id.tripType);
        vh.needInflate = false;
        convertView.setTag(vh);
    }

    /**to check gps status**/

    private void GPSStatus() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );
        // Reads only the GPS provider, so a device with network location on but GPS off still
        // yields false.
        GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER );
    }

    /**if GPS is off then pop dialog to enable it **/
   private void displayLocationSettingsRequest(Context context) {
        // A separate short-lived client is built and connected only for this check, and it is
        // disconnected as soon as the result arrives.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        com.google.android.gms.location.LocationRequest locationRequest = com.google.android.gms.location.LocationRequest.create();
        // High accuracy at a 10 s interval with a 5 s fastest rate; the check asks whether the
        // device settings can meet this request.
        locationRequest.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Marks location as required for this screen, which changes the wording of the settings
        // dialog.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            private static final String TAG ="LocationEnable" ;


            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                googleApiClient.disconnect();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        Log.i(TAG,"All location settings are satisfied.");

                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:


                        Log.i(TAG,"Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(Dashboard.this, 1);
                            // Set once the dialog intent has been launched, whether or not the
                            // user then agrees to turn GPS on.
                            chkStatus=true;
                       } catch (IntentSender.SendIntentException e) {
                            Log.i(TAG,"PendingIntent unable to execute request.");
                        }


                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Nothing more is done in this case, so GPS stays off.
                        Log.i(TAG,"Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

      private void getCurrentLocation() {
        // The client is built once and reused; each call connects it again, which onConnected and
        // onLocationChanged use to try again when no location is found.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Asks for updates at most every 3 s, and only after 10 m of movement, at high accuracy.
        mLocationRequest.setInterval(3000);
        mLocationRequest.setFastestInterval(3000);
        mLocationRequest.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(10);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

   // Without either location permission this returns early, and the map is never requested.
   if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        //this code get last know current location.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if(mLastLocation!=null){
            currentLat=mLastLocation.getLatitude();
            currentLong=mLastLocation.getLongitude();
/* 
* The follow line getMapAsync(this) calling onMapReady(GoogleMap mMap) callback method.
* To use a getMapAsync method must implements the implements OnMapReadyCallback in Class
*  and  override onMapReady(GoogleMap mMap) method.
*/
           SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
           mapFragment.getMapAsync(this);
       }
        else{
            // With no last location it reconnects and shows the toast; the map loads only after a
            // location is found.
            getCurrentLocation();
            Toast.makeText(this, "Location not found.Restart App", Toast.LENGTH_SHORT).show();

    }

}

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

        // The delivered location is replaced by a fresh last-location read, which is then sent
        // through setDriverCurrentLocation; on success that shows a spinner and a "Location
        // changed" toast.
        mLastLocation=location;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        //this code get last know current location.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if(mLastLocation!=null){

            currentLat=mLastLocation.getLatitude();
            currentLong=mLastLocation.getLongitude();
            setDriverCurrentLocation(currentLat+","+currentLong);

          }
     else{
        getCurrentLocation();
        Toast.makeText(this, "Location not found.Restart App", Toast.LENGTH_SHORT).show();

    }

    }

    private void setDriverCurrentLocation(String latCurrent) {

        // Unlike updateDriverLocations, it uses a different endpoint and blocks with a spinner; a
        // first status of "1" shows a toast, and other statuses pass silently.
        progressDialog  = new ProgressDialog(Dashboard.this, R.style.MyTheme);
        progressDialog .getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog .setCancelable(false);
        progressDialog .setCanceledOnTouchOutside(false);
        progressDialog .show();

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<ArrayList<ApiGetSet>> call = apiService.getdriverLocationReult(session.getUserid(),latCurrent,driverStatus.getText().toString());
        call.enqueue(new Callback<ArrayList<ApiGetSet>>() {
            private static final String TAG ="login";
            @Override
            public void onResponse(Call<ArrayList<ApiGetSet>> call, Response<ArrayList<ApiGetSet>> response) {

                Log.i(TAG, "Number of movies received: complete" + response);
                Log.i(TAG, "Number of movies received: " + response.toString());
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, new Exception("Something Went wrong"));
                    return;
                }
                Log.i(TAG, "Number of movies received: " + String.valueOf(response.body().size()));
                progressDialog.dismiss();

                String status = response.body().get(0).getSt();
                  if (status.equalsIgnoreCase("1")) {
                    //success
                      Toast.makeText(Dashboard.this, "Location changed", Toast.LENGTH_SHORT).show();

                  }
                else {

                }

            }

            @Override
            public void onFailure(Call<ArrayList<ApiGetSet>> call, Throwable t) {
                Log.i(TAG, t.toString());
                progressDialog.dismiss();
                Toast.makeText(Dashboard.this, "Something Went wrong", Toast.LENGTH_SHORT).show();

            }
        });
    }
    public boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Any status other than SUCCESS returns false; when the user can resolve it, an error
        // dialog with request code 2404 is shown as well.
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if(status != ConnectionResult.SUCCESS) {
            if(googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(this, status, 2404).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Stops the location service, the ride poll, the location receiver and the client with the
     * activity, and resets the flag.
     */
    @Override
    public void onDestroy() {
        // When the service is no longer in use, for example if the user leaves the device
        // before locating, the service should be stopped to allow the GPS to stop.
        stopService(new Intent(this, MyLocationService.class));
        mAlreadyStartedService = false;
        timer.cancel();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    private void autoupdate(){
        try {
            // Reads the installed version name, then runs GetVersionCode in the background.
            currentVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            new GetVersionCode().execute();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }
    private class GetVersionCode extends AsyncTask<Void, String, JSONObject> {


        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Fetches the app's store page with Jsoup on the background thread and takes the text
            // of a fixed element as the latest version; any exception leaves latestVersion
            // unchanged. The returned JSONObject is empty and ignored.
            try {
                //It retrieves the latest version by scraping the content of current version from play store at runtime
                Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it").get();
                latestVersion = doc.getElementsByClass("htlgb").get(6).text();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            // A null version skips the comparison; otherwise a case-insensitive mismatch, such as
            // "1.2" against "1.3", shows the update dialog.
            if (latestVersion!=null) {
                if (!currentVersion.equalsIgnoreCase(latestVersion)) {
                    showUpdateDialog();
                }
                else{
                    Log.i("update","Current version "+currentVersion+" playstore version "+latestVersion);
                }
            }
        }
    }
    /***while create channel for displaying notification***/
    private void createchannel(){

        // Notification channels exist only on API 26 and up, so older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // The user-visible name of the channel.
            CharSequence name = getString(R.string.channel_name);
            // The user-visible description of the channel.
            String description = getString(R.string.channel_description);
            // Low importance means notifications on this channel make no sound.
            int importance = android.app.NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(id1, name,importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setShowBadge(true);


            // Creating a channel whose id already exists does not change its importance, so
            // repeated calls keep the first importance.
            mNotificationManager.createNotificationChannel(mChannel);
        }

    }

    private void showUpdateDialog(){
        // The dialog cannot be cancelled and has only the UPDATE button, which opens the market
        // page for this package and then dismisses the dialog.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);

            builder.setTitle("New version available");
            builder.setMessage("Please,Update app to new version to continue reposting.");
            builder.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(i);
                        dialog.dismiss();
                }
            });
            builder.setCancelable(false);
        dialog=builder.show();

    }


 }
