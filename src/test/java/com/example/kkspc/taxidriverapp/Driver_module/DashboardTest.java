/*
 * Tests Dashboard under Robolectric against a TestServer rule. Its answers map holds canned JSON
 * per path, calls lists the form bodies posted to a path, and failing names paths that should
 * fail. setUp gives each test three ride requests, a successful location update answer, the
 * session from TestServer.phone(true, true) and a simulated fix. Because the ride list arrives
 * asynchronously, the dashboard helper builds the activity and waits until the list has an
 * adapter. The tests cover row binding, accept and reject, location posting, the online switch,
 * the current-job and clear-job menu items, timer cleanup, failed answers and the in-app update
 * flow.
 */
package com.example.kkspc.taxidriverapp.Driver_module;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.example.kkspc.taxidriverapp.GlobalServices;
import com.example.kkspc.taxidriverapp.MyLocationService;
import com.example.kkspc.taxidriverapp.R;
import com.example.kkspc.taxidriverapp.TestServer;
import com.example.kkspc.taxidriverapp.UserSessionManager;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Rides 11 and 13 are of vehicle type 2 and ride 12 of type 1; only 11 has a promo code and
     * pays by wallet.
     */
    static final String RIDES = "[" + TestServer.ride("11", "2", "Asha", "FORTRIDE", "wallet") + ","
            + TestServer.ride("12", "1", "Bina", "", "cash") + "," + TestServer.ride("13", "2", "Chetan", "", "cash") + "]";
    @Rule
    public final TestServer api = new TestServer();
    Application app = RuntimeEnvironment.getApplication();
    UserSessionManager session;

    @Before
    public void setUp() {
        // Answers are installed before any dashboard is built, because the activity asks for the
        // list during setup.
        api.answers.put("driverRides", RIDES);
        api.answers.put("driverLocationUpdate", "[{\"st\":\"1\"}]");
        session = TestServer.phone(true, true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(TestServer.fix(26.91, 75.78));
    }

    private Dashboard dashboard() {
        final Dashboard d = Robolectric.buildActivity(Dashboard.class).setup().get();
        TestServer.await(() -> d.rideLists.getAdapter() != null);
        return d;
    }

    /**
     * Binds a fresh row through the adapter with no recycled view, so each call shows what the
     * adapter alone produces.
     */
    private View row(Dashboard d, int position) {
        ListView list = d.rideLists;
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheRideRequestsOfTheDriversVehicleType() {
        Dashboard d = dashboard();
        // The body carries user id 7 and vehicle type 2 from the session set up in setUp.
        assertEquals("userId=7&vehicleType=2", api.calls("driverRides").get(0));
        View first = row(d, 0);
        assertEquals("Booking No.- TXIWALA000011", text(first, R.id.num));
        assertEquals("Fare : 311 Rs", text(first, R.id.tFare));
        assertEquals("Pick 11", text(first, R.id.pickAddress));
        assertEquals("Drop 11", text(first, R.id.dropAddress));
        assertEquals("Payment Mode : wallet", text(first, R.id.paymodeTxt));
        assertEquals("Seats : 4", text(first, R.id.noseats));
        assertEquals("Trip Type : Round Trip", text(first, R.id.tripType));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tripType).getVisibility());
        // another vehicle type is not bound; no promo code hides the round-trip label
        assertEquals("", text(row(d, 1), R.id.num));
        // Passing the row bound to ride 11 as the recycled view checks that binding ride 12 clears
        // its text instead of keeping it.
        assertEquals("", text(d.rideLists.getAdapter().getView(1, first, d.rideLists), R.id.num));
        // Ride 13 has an empty promo code, so its trip-type label is hidden.
        assertEquals(View.GONE, row(d, 2).findViewById(R.id.tripType).getVisibility());
        // The navigation header shows the session's phone with the "+91 " prefix.
        assertEquals("+91 9876543210", text(((NavigationView) d.findViewById(R.id.nav_view)).getHeaderView(0), R.id.phoneTxt));
    }

    @Test
    public void acceptingARideChecksItIsFreeThenOpensItOnTheMap() {
        api.answers.put("checkAcceptStatus", "[{\"st\":\"0\"}]");
        api.answers.put("driverAccept", "[{\"st\":\"1\"}]");
        Dashboard d = dashboard();
        View third = row(d, 2);
        // Binding position 0 after taking the row for ride 13 checks that the button acts on its
        // own row, not on the last one bound.
        row(d, 0);
        third.findViewById(R.id.acceptbtn).performClick();
        // The accept flow writes "true" to the session's ride status once the server accepts, so
        // the test waits for that.
        TestServer.await(() -> "true".equals(session.getRidestatus()));

        // st "0" marks the ride as free, so driverAccept follows with the last fix, its comma sent
        // as %2C.
        assertEquals("bookingId=13", api.calls("checkAcceptStatus").get(0));
        assertEquals("bookingId=13&userId=7&latLong=26.91%2C75.78", api.calls("driverAccept").get(0));
        Intent map = shadowOf(d).getNextStartedActivity();
        assertEquals(DriverMapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("13", map.getStringExtra("bId"));
        assertEquals("Chetan", map.getStringExtra("cName"));
        assertEquals("cash", map.getStringExtra("payMode"));

        // with GPS off the accepted ride is still flagged, and location is asked for
        session.setRideStatus("false");
        TestServer.phone(false, true);
        // The ride status was reset to "false" just above, so the current-job check does not stop
        // this second accept.
        row(d, 0).findViewById(R.id.acceptbtn).performClick();
        TestServer.await(() -> "true".equals(session.getRidestatus()));
        // With location off, the dashboard is expected to open the location settings screen for a
        // result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(d).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void acceptIsStoppedByATakenRideOrNoConnection() {
        api.answers.put("checkAcceptStatus", "[{\"st\":\"1\"}]");
        Dashboard d = dashboard();
        View accept = row(d, 0).findViewById(R.id.acceptbtn);
        accept.performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog taken = ShadowDialog.getLatestDialog();
        // A taken ride shows an AlertDialog titled "Already Accepted"; no accept is posted and the
        // ride status stays null.
        assertEquals("Already Accepted", text(taken.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        assertTrue(api.calls("driverAccept").isEmpty());
        assertNull(session.getRidestatus());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connection check fails before any request, so
        // checkAcceptStatus still has one call.
        shadowOf(cm).setActiveNetworkInfo(null);
        accept.performClick();
        assertEquals("No internet connection...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, api.calls("checkAcceptStatus").size());
    }

    @Test
    public void rejectingARideTellsTheServerCollapsesTheRowAndFetchesTheListAgain() {
        api.answers.put("driverReject", "[{\"st\":\"1\"}]");
        final Dashboard d = dashboard();
        View first = row(d, 0);
        // The list answer is replaced before the click, so the fetch after rejecting returns only
        // ride 13, and a count of 1 proves the list was reloaded.
        api.answers.put("driverRides", "[" + TestServer.ride("13", "2", "Chetan", "", "cash") + "]");
        final int fetched = api.calls("driverRides").size();
        first.findViewById(R.id.rejectRide).performClick();
        TestServer.await(() -> d.rideLists.getAdapter().getCount() == 1);

        assertEquals("bookingId=11&userId=7", api.calls("driverReject").get(0));
        // Compared with greater-than, so extra fetches made meanwhile do not break the check.
        assertTrue(api.calls("driverRides").size() > fetched);
    }

    /** Dashboards of earlier tests stay registered with LocalBroadcastManager, so any call may be ours. */
    private void postFix(double lat, double lng, final String expected) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(TestServer.fix(lat, lng));
        // Waits for the expected body among all recorded calls, not just the last one.
        TestServer.await(() -> api.calls("driverLocationUpdate").contains(expected));
    }

    @Test
    public void eachFixOfTheLocationServiceIsPostedWithTheStatus() {
        dashboard();
        Intent started = shadowOf(app).getNextStartedService();
        // Dashboard may start more than one service, so the started intents are skipped until the
        // one for MyLocationService.
        while (!started.getComponent().getClassName().equals(MyLocationService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Robolectric records started services without running them, so the service is built and
        // started here to register for location updates.
        Robolectric.buildService(MyLocationService.class, started).create().startCommand(0, 1);
        // The switch starts online, so the fix 26.95, 75.85 must be posted with status ONLINE.
        postFix(26.95, 75.85, "userId=7&latLong=26.95%2C75.85&status=ONLINE");
    }

    @Test
    public void goingOfflineAsksFirstAndTheStatusGoesWithTheNextFix() {
        Dashboard d = dashboard();
        Robolectric.buildService(MyLocationService.class).create().startCommand(0, 1);
        Switch online = (Switch) d.findViewById(R.id.switch1);
        online.setChecked(false);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Unchecking the switch opens a confirmation; answering no puts the switch back on and
        // leaves the status ONLINE.
        ask.findViewById(R.id.notxt).performClick();
        assertTrue(online.isChecked());
        assertEquals("ONLINE", d.driverStatus.getText().toString());

        online.setChecked(false);
        // The offline button confirms, the label turns OFFLINE, and the next fix carries
        // status=OFFLINE.
        ShadowDialog.getLatestDialog().findViewById(R.id.offlinebtn).performClick();
        assertEquals("OFFLINE", d.driverStatus.getText().toString());
        postFix(26.96, 75.86, "userId=7&latLong=26.96%2C75.86&status=OFFLINE");
    }

    @Test
    public void theMapIsCentredOnTheLastLocationWithMyLocationShown() {
        Dashboard d = dashboard();
        CameraPosition camera = TestServer.map(d).getCameraPosition();
        // The camera sits on the fix from setUp, 26.91, 75.78, at zoom 14.
        assertEquals(26.91, camera.target.latitude, 1e-9);
        assertEquals(75.78, camera.target.longitude, 1e-9);
        assertEquals(14f, camera.zoom, 0f);
        assertTrue(TestServer.map(d).isMyLocationEnabled());

        // With both permissions denied, a new dashboard neither moves its camera, leaving the
        // target null, nor turns on the my-location layer.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Dashboard denied = Robolectric.buildActivity(Dashboard.class).setup().get();
        TestServer.await(() -> denied.rideLists.getAdapter() != null);
        assertNull(TestServer.map(denied).getCameraPosition().target);
        assertFalse(TestServer.map(denied).isMyLocationEnabled());
    }

    /** The live Timer threads that were not in before. */
    private static Set<Thread> timersSince(Set<Thread> before) {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number, so new timers are found by
            // that prefix minus the threads alive before.
            if (t.getName().startsWith("Timer-") && !before.contains(t)) {
                timers.add(t);
            }
        }
        return timers;
    }

    @Test
    public void theSwitchKeepsOneRidePollAndLeavingStopsItAndTheLocationUpdates() {
        // The snapshot excludes timers left running by earlier tests.
        final Set<Thread> before = timersSince(Collections.emptySet());
        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class).setup();
        Switch online = (Switch) controller.get().findViewById(R.id.switch1);
        online.setChecked(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.notxt).performClick();
        // Switching off and then answering no restarts the ride poll, and exactly one new timer
        // must remain, not two.
        TestServer.await(() -> timersSince(before).size() == 1);

        // Destroying the activity must end its timer and unregister its receiver;
        // sendBroadcastSync delivers at once, so a null latitude afterwards shows nothing received
        // it.
        controller.destroy();
        TestServer.await(() -> timersSince(before).isEmpty());
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(MyLocationService.ACTION_LOCATION_BROADCAST)
                .putExtra("extra_latitude", "26.97").putExtra("extra_longitude", "75.87"));
        assertNull(controller.get().latitude);
    }

    @Test
    public void failedOrOddAnswersShowAToastAndTheDashboardGoesOn() {
        // A current ride with an empty booking id must count as no current job.
        api.answers.put("driverCurrentRides", "[" + TestServer.ride("", "2", "Asha", "", "cash") + "]");
        final Dashboard d = dashboard();
        drawer(d, R.id.current_job);
        // Waiting for both the call and the dismissed dialog makes the toast read next the one
        // from this answer.
        TestServer.await(() -> !api.calls("driverCurrentRides").isEmpty() && !d.progressDialog.isShowing());
        assertEquals("You have no current job..", ShadowToast.getTextOfLatestToast());

        // A failing path gives the generic toast, and no screen is started.
        api.failing.add("driverCurrentRides");
        drawer(d, R.id.current_job);
        TestServer.await(() -> api.calls("driverCurrentRides").size() == 2 && !d.progressDialog.isShowing());
        assertEquals("Something Went wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());

        // the ride poll, restarted by the switch, and a location update
        api.failing.add("driverRides");
        // With driverRides failing, restarting the poll through the switch must add a toast; a
        // failed location update must then add another.
        api.failing.add("driverLocationUpdate");
        final int toasts = ShadowToast.shownToastCount();
        Switch online = (Switch) d.findViewById(R.id.switch1);
        online.setChecked(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.notxt).performClick();
        TestServer.await(() -> ShadowToast.shownToastCount() > toasts);
        Robolectric.buildService(MyLocationService.class).create().startCommand(0, 1);
        final int polled = ShadowToast.shownToastCount();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(TestServer.fix(26.98, 75.88));
        TestServer.await(() -> ShadowToast.shownToastCount() > polled);
        assertEquals("Something Went wrong", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Triggers the menu item as a tap in the drawer would.
     */
    private void drawer(Dashboard d, int item) {
        ((NavigationView) d.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void currentJobOpensTheDriversRideOrSaysThereIsNone() {
        api.answers.put("driverCurrentRides", "[" + TestServer.ride("11", "2", "Asha", "", "cash") + "]");
        final Dashboard d = dashboard();
        drawer(d, R.id.current_job);
        TestServer.await(() -> !api.calls("driverCurrentRides").isEmpty() && !d.progressDialog.isShowing());
        Intent map = shadowOf(d).getNextStartedActivity();
        assertEquals(DriverMapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("11", map.getStringExtra("bId"));
        assertEquals("Asha", map.getStringExtra("cName"));
        assertEquals("11", ((GlobalServices) app).getBookingId());

        api.answers.put("driverCurrentRides", "[]");
        drawer(d, R.id.current_job);
        TestServer.await(() -> api.calls("driverCurrentRides").size() == 2 && !d.progressDialog.isShowing());
        assertEquals("You have no current job..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void clearingTheCurrentJobLetsRidesBeAcceptedAgain() {
        api.answers.put("checkAcceptStatus", "[{\"st\":\"1\"}]");
        Dashboard d = dashboard();
        View accept = row(d, 0).findViewById(R.id.acceptbtn);
        session.setRideStatus("true");
        accept.performClick();
        // A status of "true" stops the accept with a toast before any request is made.
        assertEquals("You have a current job.. please finish this.", ShadowToast.getTextOfLatestToast());
        drawer(d, R.id.nav_clearJob);
        // Clearing the job sets the status to "false", after which accept reaches
        // checkAcceptStatus again.
        assertEquals("false", session.getRidestatus());
        assertEquals("Your Current Job is cleared", ShadowToast.getTextOfLatestToast());
        accept.performClick();
        TestServer.await(() -> !api.calls("checkAcceptStatus").isEmpty());
    }

    @Implements(AppUpdateManagerFactory.class)
    public static class ShadowAppUpdateManagerFactory {
        static FakeAppUpdateManager fake;

        @Implementation
        protected static AppUpdateManager create(Context context) {
            // The shadow hands Dashboard a FakeAppUpdateManager that reports an update with
            // version code 2, kept in a static field so the test can inspect it.
            fake = new FakeAppUpdateManager(context);
            fake.setUpdateAvailable(2);
            return fake;
        }
    }

    @Test
    @Config(shadows = ShadowAppUpdateManagerFactory.class, instrumentedPackages = "com.google.android.play.core.appupdate")
    public void anAvailableUpdateStartsTheImmediateFlowAndAFailedFlowIsLogged() {
        Dashboard d = dashboard();
        assertTrue(ShadowAppUpdateManagerFactory.fake.isImmediateFlowVisible());
        // A cancelled result for request code 17362 must be logged under the tag FirebaseCrash,
        // with code 0 in the message.
        d.onActivityResult(17362, android.app.Activity.RESULT_CANCELED, null);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrash")) {
            // |= keeps scanning every item, so any matching log line passes.
            logged |= item.msg.equals("Update flow failed! Result code: 0");
        }
        assertTrue(logged);
    }
}
