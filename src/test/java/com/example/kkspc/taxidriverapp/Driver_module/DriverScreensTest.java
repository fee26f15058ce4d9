/*
 * Robolectric tests for the driver's job history, earnings, profile, dashboard drawer and wallet
 * screens. They run against canned answers from the TestServer rule. Each test puts a JSON answer
 * under an endpoint name, or marks that name as failing, then builds the activity. Because loading
 * happens in the background, the test waits with TestServer.await until the screen reacts. It then
 * checks the shown text, the started intents and the request body the rule recorded. The session
 * from setUp supplies the user id that every request is expected to send as userId=7.
 */
package com.example.kkspc.taxidriverapp.Driver_module;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kkspc.taxidriverapp.Login_page;
import com.example.kkspc.taxidriverapp.R;
import com.example.kkspc.taxidriverapp.TestServer;
import com.example.kkspc.taxidriverapp.UserSessionManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriverScreensTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets a fresh rule. Its
     * answers, failing set and recorded calls therefore never carry over between tests.
     */
    @Rule
    public final TestServer api = new TestServer();
    Application app = RuntimeEnvironment.getApplication();
    UserSessionManager session;

    @Before
    public void setUp() {
        // The user id behind the "userId=7" bodies and the logout checks comes from this session.
        session = TestServer.phone(true, true);
    }

    /**
     * The cast assumes the id names a TextView, or a subclass such as EditText, inside the given
     * view; it serves both list rows and whole screens.
     */
    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The activity's decor view is searched, so any view in its window can be found through the
     * same lookup.
     */
    private String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void jobHistoryListsPastRidesAndATapOpensTheDetails() {
        // The second record has only bookingId and status, so the details screen is also checked
        // with the fare and commission fields absent.
        api.answers.put("driverHistory", "[{\"bookingId\":\"51\",\"date\":\"18-12-2026\",\"pickupLocation\":\"Pick 51\","
                + "\"destinationLocation\":\"Drop 51\",\"fareCharge\":\"300\",\"rideDistance\":\"12 km\",\"rideTime\":\"30 min\","
                + "\"status\":\"Completed\",\"rideComission\":\"30\"},{\"bookingId\":\"52\",\"status\":\"Cancelled\"}]");
        final Job_history history = Robolectric.buildActivity(Job_history.class).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.rideHistory);
        // The adapter is set only after the background answer arrives, so reading rows before this
        // wait would fail.
        TestServer.await(() -> list.getAdapter() != null);
        // Each entry of calls() is the form-encoded request body, in the order the requests were
        // made.
        assertEquals("userId=7", api.calls("driverHistory").get(0));
        assertEquals(View.GONE, history.findViewById(R.id.ProgressBar).getVisibility());
        // getView with a null convertView inflates and binds a fresh row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Booking No - 51", text(row, R.id.bookingNo));
        assertEquals("18-12-2026", text(row, R.id.date));
        assertEquals("Pick 51", text(row, R.id.pickAddress));

        row.performClick();
        // The intent the tap started is replayed into a new JobHistory_Details, so the details
        // screen sees only what that intent carries.
        JobHistory_Details details = Robolectric.buildActivity(JobHistory_Details.class, shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals("Booking No. - 51", text(details, R.id.bookingNo));
        assertEquals("300", text(details, R.id.fareAmount));
        assertEquals("Drop 51", text(details, R.id.destinationAddress1));
        assertEquals("Rs. 30", text(details, R.id.rideComission));
        assertEquals("Ride Status : Completed", text(details, R.id.rideStatus));
        assertEquals("\u20B9", text(details, R.id.rupIcon));

        // Booking 52 has no rideComission, and its details are expected to show "Rs. 0" rather
        // than an empty amount.
        list.getAdapter().getView(1, null, list).performClick();
        details = Robolectric.buildActivity(JobHistory_Details.class, shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals("Rs. 0", text(details, R.id.rideComission));
    }

    @Test
    public void earningsListEachRecordAndTotalCommissionPlusWaiting() {
        // The first record's waitingAmt is an empty string, which must count as zero in both the
        // total and the row.
        api.answers.put("driverEarning", "[{\"date\":\"17-12-2026\",\"myComission\":\"120\",\"totalEarning\":\"1200\","
                + "\"cashReceived\":\"0\",\"waitingAmt\":\"\"},{\"date\":\"18-12-2026\",\"myComission\":\"80\","
                + "\"totalEarning\":\"800\",\"cashReceived\":\"800\",\"waitingAmt\":\"15\"}]");
        final MyEarnings earnings = Robolectric.buildActivity(MyEarnings.class).setup().get();
        final ListView list = (ListView) earnings.findViewById(R.id.earnings);
        TestServer.await(() -> list.getAdapter() != null);
        assertEquals("userId=7", api.calls("driverEarning").get(0));
        // The total adds every commission and waiting amount: 120 + 80 + 0 + 15 = 215.
        assertEquals("Total Comission : 215 Rs", text(earnings, R.id.totalComission));
        assertEquals(View.VISIBLE, earnings.findViewById(R.id.listLayout).getVisibility());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("120", text(first, R.id.comission));
        assertEquals("1200", text(first, R.id.totalEarning));
        // The empty waitingAmt from the answer is shown as "0".
        assertEquals("0", text(first, R.id.waitingAmt));
        assertEquals("15", text(list.getAdapter().getView(1, null, list), R.id.waitingAmt));
    }

    @Test
    public void decimalAndEmptyCommissionsAddUp() {
        // The second record's myComission is empty; the first record's waiting amount 2.5 and both
        // decimal values test fractional parsing.
        api.answers.put("driverEarning", "[{\"date\":\"17-12-2026\",\"myComission\":\"12.50\",\"totalEarning\":\"125\","
                + "\"cashReceived\":\"0\",\"waitingAmt\":\"2.5\"},{\"date\":\"18-12-2026\",\"myComission\":\"\","
                + "\"totalEarning\":\"0\",\"cashReceived\":\"0\",\"waitingAmt\":\"5\"}]");
        final MyEarnings earnings = Robolectric.buildActivity(MyEarnings.class).setup().get();
        TestServer.await(() -> ((ListView) earnings.findViewById(R.id.earnings)).getAdapter() != null);
        // 12.50 + 0 (empty) + 2.5 + 5 = 20.00. The total is expected with two decimals here, while
        // the whole-number case above shows 215.
        assertEquals("Total Comission : 20.00 Rs", text(earnings, R.id.totalComission));
    }

    @Test
    public void failedOrEmptyAnswersShowAToastAndCloseTheProgress() {
        // Three screens share this test, and each failing endpoint name only affects the screen
        // that calls it.
        api.failing.add("driverHistory");
        Robolectric.buildActivity(Job_history.class).setup();
        TestServer.await(() -> "Something Went wrong".equals(ShadowToast.getTextOfLatestToast()));

        api.failing.add("driverEarning");
        final MyEarnings earnings = Robolectric.buildActivity(MyEarnings.class).setup().get();
        // A failed earnings load must still hide the progress bar and keep the list layout hidden.
        TestServer.await(() -> earnings.findViewById(R.id.ProgressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, earnings.findViewById(R.id.listLayout).getVisibility());

        api.answers.put("driverProfile", "[]");
        final MyProfile empty = Robolectric.buildActivity(MyProfile.class).setup().get();
        // Only the closing dialog is awaited for the empty profile answer; no toast text is
        // checked for it.
        TestServer.await(() -> !empty.progressDialog.isShowing());
        api.failing.add("driverProfile");
        final MyProfile failed = Robolectric.buildActivity(MyProfile.class).setup().get();
        TestServer.await(() -> !failed.progressDialog.isShowing());
        // One call each from the empty and the failing profile screen; the last toast then comes
        // from the failure.
        assertEquals(2, api.calls("driverProfile").size());
        assertEquals("Something Went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noEarningsLeaveTheListHidden() {
        api.answers.put("driverEarning", "[]");
        final MyEarnings earnings = Robolectric.buildActivity(MyEarnings.class).setup().get();
        // Requiring the recorded call keeps the wait from passing before the request has been made
        // at all.
        TestServer.await(() -> !api.calls("driverEarning").isEmpty() && earnings.findViewById(R.id.ProgressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, earnings.findViewById(R.id.listLayout).getVisibility());
    }

    @Test
    public void profileShowsTheDriverAndLogoutClearsTheSession() {
        api.answers.put("driverProfile", "[{\"st\":\"1\",\"id\":\"7\",\"name\":\"Ramesh Kumar\",\"phone\":\"9876543210\","
                + "\"dob\":\"12-04-1985\",\"address\":\"12 Station Road\",\"vehicleNo\":\"RJ14 TA 1234\"}]");
        final MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        TestServer.await(() -> !api.calls("driverProfile").isEmpty() && !profile.progressDialog.isShowing());
        assertEquals("userId=7", api.calls("driverProfile").get(0));
        assertEquals("Ramesh Kumar", text(profile, R.id.fullName));
        assertEquals("+91 9876543210", text(profile, R.id.phoneNumber));
        assertEquals("12-04-1985", text(profile, R.id.dob));
        assertEquals("12 Station Road", text(profile, R.id.addres));
        assertEquals("RJ14 TA 1234", text(profile, R.id.vehicle));

        // The click handler is called directly with a null view, so it must not depend on its
        // argument.
        profile.logout(null);
        assertFalse(session.isUserLoggedIn());
        // Logout leaves the user id as an empty string, not null.
        assertEquals("", session.getUserid());
        // The login screen is started through the application, so its intent is read from the
        // application's shadow.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(Login_page.class.getName(), login.getComponent().getClassName());
        // Masking tests only the CLEAR_TASK bit, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * Triggers one drawer entry and asserts that the next started activity is the expected screen;
     * the intent is returned so a test can launch that screen.
     */
    private Intent opened(Dashboard d, int item, Class<?> screen) {
        NavigationView nav = (NavigationView) d.findViewById(R.id.nav_view);
        // The profile entry sits in the drawer header view rather than in the menu, so it is
        // clicked directly.
        if (item == R.id.profile) {
            nav.getHeaderView(0).findViewById(R.id.profile).performClick();
        } else {
            nav.getMenu().performIdentifierAction(item, 0);
        }
        Intent intent = shadowOf(d).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theDrawerOpensHistoryEarningsProfileAndSupport() {
        // The dashboard is given an empty rides answer before it is built.
        api.answers.put("driverRides", "[]");
        Dashboard d = Robolectric.buildActivity(Dashboard.class).setup().get();
        opened(d, R.id.jobHistory, Job_history.class);
        opened(d, R.id.earnings, MyEarnings.class);
        opened(d, R.id.profile, MyProfile.class);
        Intent support = opened(d, R.id.nav_support, Support.class);
        Support screen = Robolectric.buildActivity(Support.class, support).setup().get();
        // The support screen's back view is expected to finish the activity.
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theDrawerOpensTheWalletAndItsTilesFillTheAmount() {
        api.answers.put("driverRides", "[]");
        Dashboard d = Robolectric.buildActivity(Dashboard.class).setup().get();
        Intent opened = opened(d, R.id.nav_wallet, Add_wallet_money.class);
        Add_wallet_money wallet = Robolectric.buildActivity(Add_wallet_money.class, opened).setup().get();
        EditText amount = (EditText) wallet.findViewById(R.id.addAmount);
        // Each tile replaces the amount rather than adding to it: after 100 the next tile leaves
        // 500, not 600.
        wallet.findViewById(R.id.hundredtxt).performClick();
        assertEquals("100", amount.getText().toString());
        wallet.findViewById(R.id.fivethousandtxt).performClick();
        assertEquals("500", amount.getText().toString());
        wallet.findViewById(R.id.onethoustxt).performClick();
        assertEquals("1000", amount.getText().toString());
    }
}
