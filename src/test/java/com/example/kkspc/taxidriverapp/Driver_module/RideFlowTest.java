/*
 * Robolectric tests for the ride lifecycle, from the MyFindRideRequests service offering a booking
 * through to cancelling it or ending it at the bill screen. They run against canned answers from
 * the TestServer rule. setUp fixes the phone's location at 26.91,75.78 and answers the rides
 * endpoint with two rides. In the offered-ride tests the service then opens NewRidePopUp for
 * booking 22. Accepting must first pass the accept-status check and then the accept request, and
 * only then marks the session's ride status "true" and opens DriverMapsActivity. Cancelling from
 * Ride_cancelReason and ending from Driver_RideBillScreen set that status to "false" and return to
 * Dashboard, but only when the server agrees; refused, empty or failed answers keep the job.
 */
package com.example.kkspc.taxidriverapp.Driver_module;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.kkspc.taxidriverapp.GlobalServices;
import com.example.kkspc.taxidriverapp.MyFindRideRequests;
import com.example.kkspc.taxidriverapp.R;
import com.example.kkspc.taxidriverapp.TestServer;
import com.example.kkspc.taxidriverapp.UserSessionManager;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RideFlowTest {
    @Rule
    public final TestServer api = new TestServer();
    Application app = RuntimeEnvironment.getApplication();
    UserSessionManager session;
    /**
     * Holds the ride-finding service started by a test so that tearDown can destroy it; it stays
     * null in tests that never start the service.
     */
    ServiceController<MyFindRideRequests> finder;

    @Before
    public void setUp() {
        session = TestServer.phone(true, true);
        // This simulated fix is the location that later appears, URL-encoded, in the accept
        // request's latLong.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(TestServer.fix(26.91, 75.78));
        // Ride 21 is listed first, yet the tests that take the offer expect booking 22 and
        // customer Gopal.
        api.answers.put("driverRides", "[" + TestServer.ride("21", "1", "Farah", "", "cash") + ","
                + TestServer.ride("22", "2", "Gopal", "FORTRIDE", "cash") + "]");
    }

    @After
    public void tearDown() {
        if (finder != null) {
            finder.destroy();
        }
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Starts the ride-finding service and waits for the activity it launches through the
     * application, which is the offer intent.
     */
    private Intent offeredRide() {
        finder = Robolectric.buildService(MyFindRideRequests.class).create().startCommand(0, 1);
        // A one-element array lets the lambda store the intent it polls, because local variables
        // it captures must be effectively final.
        final Intent[] offer = new Intent[1];
        TestServer.await(() -> (offer[0] = shadowOf(app).getNextStartedActivity()) != null);
        return offer[0];
    }

    @Test
    public void theServiceOffersANewRideInThePopUpAndAcceptingOpensIt() {
        api.answers.put("checkAcceptStatus", "[{\"st\":\"0\"}]");
        api.answers.put("driverAccept", "[{\"st\":\"1\"}]");
        Robolectric.buildActivity(Dashboard.class).setup();
        // Building the dashboard only records a start request for the service; offeredRide then
        // runs the service itself.
        assertEquals(MyFindRideRequests.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent offer = offeredRide();
        // The service must be in the foreground with a notification on the channel named by
        // Dashboard.id1.
        assertEquals(Dashboard.id1, shadowOf(finder.get()).getLastForegroundNotification().getChannelId());
        assertEquals(NewRidePopUp.class.getName(), offer.getComponent().getClassName());
        // Before the popup opens, the offered booking id is stored on the application object.
        assertEquals("22", ((GlobalServices) app).getBookingId());

        NewRidePopUp popUp = Robolectric.buildActivity(NewRidePopUp.class, offer).setup().get();
        // Booking id 22 is shown zero-padded to six digits after a fixed prefix: TXIWALA000022.
        assertEquals("Booking No.- TXIWALA000022", text(popUp, R.id.num));
        assertEquals("Fare : 322 Rs", text(popUp, R.id.tFare));
        assertEquals("Trip Type : Round Trip", text(popUp, R.id.tripType));
        // Draining the main looper runs work the popup posted during setup before the accept
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        popUp.findViewById(R.id.acceptbtn).performClick();
        // The ride status turns "true" only after both the accept-status check and the accept
        // request succeed.
        TestServer.await(() -> "true".equals(session.getRidestatus()));

        assertEquals("bookingId=22", api.calls("checkAcceptStatus").get(0));
        // The comma in the location is URL-encoded as %2C, so the coordinates 26.91,75.78 arrive
        // as one latLong value.
        assertEquals("bookingId=22&userId=7&latLong=26.91%2C75.78", api.calls("driverAccept").get(0));
        Intent map = shadowOf(popUp).getNextStartedActivity();
        assertEquals(DriverMapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Gopal", map.getStringExtra("cName"));
        // Accepting also closes the popup after opening the map screen.
        assertTrue(popUp.isFinishing());
    }

    @Test
    public void rejectingThePopUpTellsTheServerAndClosesIt() {
        api.answers.put("driverReject", "[{\"st\":\"1\"}]");
        final NewRidePopUp popUp = Robolectric.buildActivity(NewRidePopUp.class, offeredRide()).setup().get();
        popUp.findViewById(R.id.rejectRide).performClick();
        TestServer.await(popUp::isFinishing);
        // A reject sends only the booking and user ids.
        assertEquals("bookingId=22&userId=7", api.calls("driverReject").get(0));
    }

    @Test
    public void noRideIsOfferedWhileAJobIsCurrent() throws Exception {
        session.setRideStatus("true");
        finder = Robolectric.buildService(MyFindRideRequests.class).create().startCommand(0, 1);
        // With a job already current the service must stay quiet. The loop gives it about half a
        // second of real time, sleeping and draining the main looper 50 times, before checking
        // that no offer was opened.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPopUpAcceptThatTheServerRefusesOrATakenRideOpensNothing() {
        api.answers.put("checkAcceptStatus", "[{\"st\":\"0\"}]");
        // The accept-status check passes, so the accept request is sent, and the server then
        // refuses it with st 0.
        api.answers.put("driverAccept", "[{\"st\":\"0\"}]");
        final NewRidePopUp popUp = Robolectric.buildActivity(NewRidePopUp.class, offeredRide()).setup().get();
        popUp.findViewById(R.id.acceptbtn).performClick();
        TestServer.await(popUp::isFinishing);
        assertEquals("Error accured..try again", ShadowToast.getTextOfLatestToast());
        // The ride status was never set in this test, so null shows the refused accept left it
        // untouched.
        assertNull(session.getRidestatus());
        assertNull(shadowOf(popUp).getNextStartedActivity());

        api.answers.put("checkAcceptStatus", "[{\"st\":\"1\"}]");
        // A new popup is built from the same offer intent. With st 1 from the accept-status check
        // the ride counts as taken, so no second accept is sent and this popup stays open.
        final NewRidePopUp taken = Robolectric.buildActivity(NewRidePopUp.class, popUp.getIntent()).setup().get();
        taken.findViewById(R.id.acceptbtn).performClick();
        TestServer.await(() -> api.calls("checkAcceptStatus").size() == 2 && !taken.progressDialog.isShowing());
        assertEquals(1, api.calls("driverAccept").size());
        assertFalse(taken.isFinishing());
    }

    @Test
    public void aPopUpAcceptWithGpsOffKeepsTheClaimedRideAndAsksForLocation() {
        api.answers.put("checkAcceptStatus", "[{\"st\":\"0\"}]");
        api.answers.put("driverAccept", "[{\"st\":\"1\"}]");
        NewRidePopUp popUp = Robolectric.buildActivity(NewRidePopUp.class, offeredRide()).setup().get();
        // The phone is switched with its first flag false only after the popup exists. The accept
        // must still claim the ride and then ask for the location settings screen with a result
        // request.
        TestServer.phone(false, true);
        popUp.findViewById(R.id.acceptbtn).performClick();
        TestServer.await(() -> "true".equals(session.getRidestatus()));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(popUp).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void failedOrEmptyAnswersKeepThePopUpOpenAndTheServiceRunning() {
        // A failing accept-status check and an empty reject answer must both leave the popup open
        // and the ride status unset.
        api.failing.add("checkAcceptStatus");
        api.answers.put("driverReject", "[]");
        final NewRidePopUp popUp = Robolectric.buildActivity(NewRidePopUp.class, offeredRide()).setup().get();
        popUp.findViewById(R.id.acceptbtn).performClick();
        TestServer.await(() -> !api.calls("checkAcceptStatus").isEmpty() && !popUp.progressDialog.isShowing());
        assertEquals("Something Went wrong", ShadowToast.getTextOfLatestToast());
        popUp.findViewById(R.id.rejectRide).performClick();
        TestServer.await(() -> !api.calls("driverReject").isEmpty() && !popUp.progressDialog.isShowing());
        assertFalse(popUp.isFinishing());
        assertNull(session.getRidestatus());

        api.failing.add("driverRides");
        // The first service is destroyed before a new one is started, so only the new one polls
        // the now-failing rides endpoint; tearDown destroys the replacement.
        finder.destroy();
        finder = Robolectric.buildService(MyFindRideRequests.class).create().startCommand(0, 1);
        // The failed poll is seen only through a log line under the tag findRides; no offer
        // activity may follow it.
        TestServer.await(() -> ShadowLog.getLogsForTag("findRides").stream().anyMatch(l -> l.msg.endsWith("Something Went wrong")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Builds the intent that DriverMapsActivity and, through bill(), the bill screen read; booking
     * 31 is picked up at 26.85,75.80.
     */
    private Intent ride(String payMode) {
        Intent i = new Intent(app, DriverMapsActivity.class);
        i.putExtra("bId", "31");
        i.putExtra("cName", "Hema");
        i.putExtra("cPhone", "9810031");
        i.putExtra("pickaddress", "Pick 31");
        i.putExtra("dropAddress", "Drop 31");
        i.putExtra("fareCharge", "250");
        i.putExtra("pickLatLong", "26.85,75.80");
        i.putExtra("rideDistance", "9 km");
        i.putExtra("payMode", payMode);
        i.putExtra("paidAmt", "240");
        i.putExtra("totalDis", "10");
        return i;
    }

    @Test
    public void theRideInProgressShowsTheRideAndLeadsToCancelOrBill() {
        DriverMapsActivity maps = Robolectric.buildActivity(DriverMapsActivity.class, ride("cash")).setup().get();
        assertEquals("Hema", text(maps, R.id.customerName));
        assertEquals("+91 9810031", text(maps, R.id.customerPhone));
        assertEquals("Pick 31", text(maps, R.id.pickAddress));
        assertEquals("Drop 31", text(maps, R.id.dropAddress));
        assertEquals("Fare : 250 Rs", text(maps, R.id.fareTxt));
        // The map camera is expected to be centred on the pickup coordinates parsed from
        // pickLatLong.
        CameraPosition camera = TestServer.map(maps).getCameraPosition();
        assertEquals(26.85, camera.target.latitude, 1e-9);
        assertEquals(75.80, camera.target.longitude, 1e-9);

        maps.findViewById(R.id.cancelBtn).performClick();
        Intent cancel = shadowOf(maps).getNextStartedActivity();
        assertEquals(Ride_cancelReason.class.getName(), cancel.getComponent().getClassName());
        // Cancelling hands on only the booking id.
        assertEquals("31", cancel.getStringExtra("bId"));
        maps.findViewById(R.id.endRideBtn).performClick();
        Intent bill = shadowOf(maps).getNextStartedActivity();
        assertEquals(Driver_RideBillScreen.class.getName(), bill.getComponent().getClassName());
        // The bill intent renames the extras: cName becomes uName and rideDistance becomes
        // distance, while paidAmt is passed unchanged.
        assertEquals("Hema", bill.getStringExtra("uName"));
        assertEquals("9 km", bill.getStringExtra("distance"));
        assertEquals("240", bill.getStringExtra("paidAmt"));
    }

    @Test
    public void cancellingNeedsAReasonThenClearsTheJobAndOpensDashboard() {
        api.answers.put("rideCancel", "[{\"st\":\"1\"}]");
        // The ride status is set first so the test can see the successful cancel change it to
        // "false".
        session.setRideStatus("true");
        final Ride_cancelReason screen = Robolectric.buildActivity(Ride_cancelReason.class, new Intent().putExtra("bId", "31")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Submitting with the spinner still at its initial entry shows a toast and sends no
        // request.
        screen.submitBtn(null);
        assertEquals("Please select cancel reason", ShadowToast.getTextOfLatestToast());
        assertTrue(api.calls("rideCancel").isEmpty());

        ((Spinner) screen.findViewById(R.id.cancelReason)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        screen.submitBtn(null);
        TestServer.await(screen::isFinishing);
        assertEquals("bookingId=31&userId=7&reason=Customer%20asked%20to%20cancel&role=driver", api.calls("rideCancel").get(0));
        // A successful cancel sets the ride status to "false" rather than clearing it to null.
        assertEquals("false", session.getRidestatus());
        assertEquals(Dashboard.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCancelTheServerRefusesKeepsTheJob() {
        api.answers.put("rideCancel", "[{\"st\":\"0\"}]");
        session.setRideStatus("true");
        final Ride_cancelReason screen = Robolectric.buildActivity(Ride_cancelReason.class, new Intent().putExtra("bId", "31")).setup().get();
        ((Spinner) screen.findViewById(R.id.cancelReason)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        screen.submitBtn(null);
        TestServer.await(() -> !api.calls("rideCancel").isEmpty() && !screen.progressDialog.isShowing());
        assertFalse(screen.isFinishing());
        // With st 0 the cancel is refused, so the job and the screen both stay.
        assertEquals("true", session.getRidestatus());

        // An empty answer and then a failing request are each tried on the same screen; each must
        // leave the ride status "true".
        api.answers.put("rideCancel", "[]");
        screen.submitBtn(null);
        TestServer.await(() -> api.calls("rideCancel").size() == 2 && !screen.progressDialog.isShowing());
        api.failing.add("rideCancel");
        screen.submitBtn(null);
        TestServer.await(() -> api.calls("rideCancel").size() == 3 && !screen.progressDialog.isShowing());
        assertEquals("Something Went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("true", session.getRidestatus());
    }

    private Driver_RideBillScreen bill(String payMode) {
        // Reuses the ride extras with the target switched to the bill screen and adds the renamed
        // name and distance extras.
        Intent i = ride(payMode).setClass(app, Driver_RideBillScreen.class);
        i.putExtra("uName", "Hema");
        i.putExtra("distance", "9 km");
        return Robolectric.buildActivity(Driver_RideBillScreen.class, i).setup().get();
    }

    @Test
    public void endingTheRideShowsTheBillAndEndsItOnTheServer() {
        api.answers.put("driverRideStatus", "[{\"st\":\"3\"}]");
        session.setRideStatus("true");
        // The pay mode "Cash" shows the payment note, while "wallet" in the next test hides it.
        final Driver_RideBillScreen screen = bill("Cash");
        assertEquals("Hema", text(screen, R.id.userName));
        // Booking 31 is shown zero-padded to six digits after a fixed prefix: AWRTXI000031.
        assertEquals("AWRTXI000031", text(screen, R.id.bookingNo));
        assertEquals("9 km", text(screen, R.id.rideDistance));
        // The fare and discount views show the paidAmt 240 and totalDis 10 values after a fixed ")
        // : " prefix.
        assertEquals(") : 240", text(screen, R.id.rideFare));
        assertEquals(") : 10", text(screen, R.id.totalDiscount));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.paymentTxt).getVisibility());

        screen.findViewById(R.id.submitBtn).performClick();
        TestServer.await(screen::isFinishing);
        // Ending a ride posts only the booking id and the fixed status "ended".
        assertEquals("bookingId=31&status=ended", api.calls("driverRideStatus").get(0));
        assertEquals("false", session.getRidestatus());
        assertEquals(Dashboard.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyStatusThreeEndsTheRideAndOnlyCashShowsTheNote() {
        // An answer with st 1 instead of 3 must not end the ride or close the bill.
        api.answers.put("driverRideStatus", "[{\"st\":\"1\"}]");
        session.setRideStatus("true");
        final Driver_RideBillScreen screen = bill("wallet");
        assertEquals(View.GONE, screen.findViewById(R.id.paymentTxt).getVisibility());
        screen.findViewById(R.id.submitBtn).performClick();
        TestServer.await(() -> !api.calls("driverRideStatus").isEmpty() && !screen.progressDialog.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals("true", session.getRidestatus());

        api.failing.add("driverRideStatus");
        screen.findViewById(R.id.submitBtn).performClick();
        TestServer.await(() -> api.calls("driverRideStatus").size() == 2 && !screen.progressDialog.isShowing());
        assertEquals("Something Went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("true", session.getRidestatus());
    }
}
