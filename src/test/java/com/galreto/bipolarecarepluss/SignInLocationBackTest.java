/*
 * Covers the activity's sign-in deep link, home-location lookup and back handling.
 * iniciarSesionGoogle opens an OAuth URL. The answer returns as a VIEW intent with access_token in
 * its fragment, and the page's handleGoogleAuthResponse receives the whole link. That happens at
 * launch, on a new intent, or, if the link arrives before any page exists, after it waits in
 * pendingDeepLink and is replayed once the page is up. Location requests report an error without
 * permission; otherwise they send coordinates and a geocoded address, which the bridge can read
 * back.
 */
package com.galreto.bipolarecarepluss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SignInLocationBackTest extends AppTestBase {
    static final String TOKEN_LINK = "https://reminders.example/assets/index.html#access_token=ya29.abc&token_type=Bearer";
    /**
     * JSONObject.quote escapes the link exactly as the activity must when it embeds the link in
     * the script.
     */
    static final String AUTH_SCRIPT = "if(window.handleGoogleAuthResponse) { window.handleGoogleAuthResponse(" + JSONObject.quote(TOKEN_LINK) + "); }";

    /**
     * The geocoder's answer for any location: one address on Av. Providencia.
     */
    @Implements(Geocoder.class)
    public static class ProvidenciaGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Av. Providencia 1234");
            return List.of(address);
        }
    }

    @Test
    public void signingInFromThePageOpensTheOAuthUrl() {
        MainActivity activity = start();
        drainStartedActivities(activity);
        bridge(activity).iniciarSesionGoogle();

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The redirect and scope are form-encoded in the query, and prompt=select_account must be
        // part of the URL.
        assertEquals("https://accounts.google.com/o/oauth2/v2/auth?client_id=YOUR_CLIENT_ID.apps.googleusercontent.com"
                + "&redirect_uri=https%3A%2F%2Freminders.example%2Fassets%2Findex.html&response_type=token"
                + "&scope=https%3A%2F%2Fwww.googleapis.com%2Fauth%2Fdrive.file&prompt=select_account", open.getDataString());
    }

    @Test
    public void theSignInAnswerReachesThePageAtStartOnANewIntentOrOnceThePageIsThere() {
        Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse(TOKEN_LINK));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, answer).setup();
        assertEquals(AUTH_SCRIPT, shadowOf(controller.get().webView).getLastEvaluatedJavascript());

        // A marker script shows whether the next link caused any JavaScript: a link with an error
        // fragment instead of a token must leave the marker as the last script.
        controller.get().webView.evaluateJavascript("marca", null);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://reminders.example/assets/index.html#error=denied")));
        assertEquals("marca", shadowOf(controller.get().webView).getLastEvaluatedJavascript());
        controller.newIntent(answer);
        assertEquals(AUTH_SCRIPT, shadowOf(controller.get().webView).getLastEvaluatedJavascript());

        ActivityController<MainActivity> early = Robolectric.buildActivity(MainActivity.class);
        // Calling handleDeepLink before setup, when there is no page yet, must keep the link in
        // pendingDeepLink and not drop it.
        early.get().handleDeepLink(answer);
        assertEquals(TOKEN_LINK, early.get().pendingDeepLink);
        early.setup();
        // The replay runs on a delay, so the clock is moved 600 ms on; the field must then be
        // cleared so the link is not delivered twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(AUTH_SCRIPT, shadowOf(early.get().webView).getLastEvaluatedJavascript());
        assertNull(early.get().pendingDeepLink);
    }

    @Test
    @Config(shadows = ProvidenciaGeocoder.class)
    public void theHomeLocationGoesToThePageAndTheDatabaseOrThePageIsToldThereIsNone() {
        MainActivity activity = start();
        // Without fine location permission the bridge tells the page there is an error and reads
        // no location.
        bridge(activity).obtenerUbicacion();
        assertEquals("if(window.onLocationError){ window.onLocationError(); }", shadowOf(activity.webView).getLastEvaluatedJavascript());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.42);
        here.setLongitude(-70.61);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        bridge(activity).obtenerUbicacion();
        ShadowLooper.idleMainLooper();

        // Coordinates go out as plain numbers and the address as a quoted string; the same address
        // is then readable from the bridge.
        assertEquals("if(window.onCoordinates){ window.onCoordinates(-33.42, -70.61, \"Av. Providencia 1234\"); }",
                shadowOf(activity.webView).getLastEvaluatedJavascript());
        assertEquals("Av. Providencia 1234", bridge(activity).obtenerDireccionHogar());
    }

    @Test
    public void backGoesBackInThePageWhenItCanElseLeaves() {
        MainActivity activity = start();
        shadowOf(activity.webView).setCanGoBack(true);
        // With history, a back press only moves the page back and the activity stays open. Without
        // it, goBack is not called again and the activity finishes.
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(activity.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
