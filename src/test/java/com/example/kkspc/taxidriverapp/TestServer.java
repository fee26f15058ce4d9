package com.example.kkspc.taxidriverapp;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The driver API on this machine for a test: answers each call with the JSON set for its path
 * and keeps what reached it as "path?form body". A call with no answer set gets st "0": the
 * Dashboards of earlier tests keep polling whichever server is current.
 */
public class TestServer extends ExternalResource {
    private final MockWebServer server = new MockWebServer();
    public final Map<String, String> answers = new HashMap<>();
    /** Paths answered with status 500 and no body. */
    public final Set<String> failing = new HashSet<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath().substring(1);
                requests.add(path + "?" + request.getBody().readUtf8());
                if (failing.contains(path)) {
                    return new MockResponse().setResponseCode(500);
                }
                String body = answers.get(path);
                return new MockResponse().setBody(body == null ? "[{\"st\":\"0\"}]" : body);
            }
        });
        server.start();
        System.setProperty("api.base.url", server.url("/").toString());
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The form bodies of the calls to path, oldest first. */
    public List<String> calls(String path) {
        List<String> out = new CopyOnWriteArrayList<>();
        for (String r : requests) {
            if (r.startsWith(path + "?")) {
                out.add(r.substring(path.length() + 1));
            }
        }
        return out;
    }

    /** Runs the main looper until done holds; Retrofit's callbacks arrive there. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone with location on and permitted, at the given fix, and a driver logged in. */
    public static UserSessionManager phone(boolean gps, boolean network) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        UserSessionManager session = new UserSessionManager(app);
        session.createUserLoginSession(true, "7");
        session.setPhone("9876543210");
        session.setVehicleTYpe("2");
        return session;
    }

    /** The map that the activity's map fragment hands out, as the activity left it. */
    public static GoogleMap map(FragmentActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        await(() -> map[0] != null);
        return map[0];
    }

    public static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** A ride request as the server lists it. */
    public static String ride(String id, String serviceId, String name, String promo, String payMode) {
        return "{\"bookingId\":\"" + id + "\",\"name\":\"" + name + "\",\"serviceId\":\"" + serviceId
                + "\",\"serviceName\":\"Sedan\",\"phoneNumber\":\"98100" + id + "\",\"pickupLocation\":\"Pick " + id
                + "\",\"destinationLocation\":\"Drop " + id + "\",\"fareCharge\":\"3" + id + "\",\"originLatLong\":\"26.9,75.8\""
                + ",\"destLatLong\":\"26.8,75.7\",\"rideDistance\":\"12 km\",\"rideTime\":\"30 min\",\"payMode\":\"" + payMode
                + "\",\"paidAmt\":\"300\",\"totalDiscount\":\"10\",\"seates\":\"4\",\"promoCOde\":\"" + promo + "\"}";
    }
}
