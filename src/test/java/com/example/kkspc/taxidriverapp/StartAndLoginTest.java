/*
 * Robolectric tests of the splash screen and the login page, run against the TestServer rule,
 * which starts a local HTTP server for each test and points the app at it. Splash tests set up the
 * phone with TestServer.phone, which sets the location providers and writes a logged-in session
 * that a test may overwrite. They then advance the main looper by hand to time the splash delay.
 * Login tests fill the page's fields, click the button, and check the recorded form body and what
 * UserSessionManager reads back.
 */
package com.example.kkspc.taxidriverapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.example.kkspc.taxidriverapp.Driver_module.Dashboard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    @Rule
    public final TestServer api = new TestServer();

    /**
     * Moves looper time to 2.9 s and requires that nothing has started yet, then to 3.1 s and
     * requires the splash to have finished. The delay must therefore fall between the two, and the
     * helper returns whatever the splash started then.
     */
    private Intent splashAfterDelay(Splash_screen splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensLoginPageAfterThreeSecondsOrDashboardWhenLoggedIn() {
        // phone logs a driver in, and the overwrite with false logs them out, so the splash must
        // choose the login page.
        TestServer.phone(true, true).createUserLoginSession(false, "");
        Splash_screen splash = Robolectric.buildActivity(Splash_screen.class).setup().get();
        assertEquals(Login_page.class.getName(), splashAfterDelay(splash).getComponent().getClassName());

        // The fresh session written by phone stays logged in, so the same splash now goes to the
        // dashboard.
        TestServer.phone(true, true);
        splash = Robolectric.buildActivity(Splash_screen.class).setup().get();
        assertEquals(Dashboard.class.getName(), splashAfterDelay(splash).getComponent().getClassName());
    }

    @Test
    public void splashAsksForLocationSettingsWhenAProviderIsOff() {
        // With network location off, the stub's settings check fails, so the splash first opens
        // the location settings.
        TestServer.phone(true, false).createUserLoginSession(false, "");
        Splash_screen splash = Robolectric.buildActivity(Splash_screen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
        assertEquals(1000, asked.requestCode);
        // The settings intent is also queued as a plain start, and popping it here keeps it from
        // being read as the page opened after the delay.
        shadowOf(splash).getNextStartedActivity();

        // Accepting the settings result resumes the normal delay, which leads to the login page.
        shadowOf(splash).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(Login_page.class.getName(), splashAfterDelay(splash).getComponent().getClassName());

        splash = Robolectric.buildActivity(Splash_screen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        asked = shadowOf(splash).getNextStartedActivityForResult();
        // Refusing the settings change ends the splash.
        shadowOf(splash).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
    }

    private Login_page login(String phone, String password) {
        Login_page page = Robolectric.buildActivity(Login_page.class).setup().get();
        ((EditText) page.findViewById(R.id.phoneTxt)).setText(phone);
        ((EditText) page.findViewById(R.id.passwordTxt)).setText(password);
        page.findViewById(R.id.loginBtn).performClick();
        return page;
    }

    @Test
    public void loginStoresTheSessionAndOpensDashboard() {
        api.answers.put("driverLogin", "[{\"st\":\"1\",\"id\":\"7\",\"phone\":\"9876543210\",\"vehicleType\":\"2\"}]");
        final Login_page page = login("9876543210", "secret");
        // Retrofit's callback runs on the main looper, so await pumps it until the page closes
        // itself.
        TestServer.await(() -> page.isFinishing());

        // The body sends the phone first, then the password.
        assertEquals("phone=9876543210&password=secret", api.calls("driverLogin").get(0));
        UserSessionManager session = new UserSessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isUserLoggedIn());
        assertEquals("7", session.getUserid());
        assertEquals("9876543210", session.getPhone());
        assertEquals("2", session.getVehicleTYpe());
        assertEquals(Dashboard.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswords() {
        api.answers.put("driverLogin", "[{\"st\":\"0\"}]");
        // A blank password counts as empty: the toast appears and no request is sent.
        Login_page page = login("9876543210", " ");
        assertEquals("Please enter phone number and password", ShadowToast.getTextOfLatestToast());
        assertTrue(api.calls("driverLogin").isEmpty());

        final Login_page refused = login("9876543210", "wrong");
        // Waits until the server has seen the call and the page has shown its refusal toast.
        TestServer.await(() -> !api.calls("driverLogin").isEmpty() && ShadowToast.getTextOfLatestToast().startsWith("Wrong"));
        assertFalse(refused.isFinishing());
        assertFalse(new UserSessionManager(RuntimeEnvironment.getApplication()).isUserLoggedIn());
        assertNull(shadowOf(refused).getNextStartedActivity());

        // From here driverLogin answers HTTP 500, which the page reports as a general error while
        // staying open.
        api.failing.add("driverLogin");
        final Login_page failed = login("9876543210", "secret");
        TestServer.await(() -> "Something Went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(failed.isFinishing());
    }
}
