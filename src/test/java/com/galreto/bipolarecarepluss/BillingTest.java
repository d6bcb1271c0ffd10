/*
 * Robolectric tests of billing and the license, run against a billing service whose owned
 * purchases and listener are static. Starting the activity connects billing and loads the two
 * plans. Purchases started from the page or from the trial-expired dialog come back through the
 * listener, and premium is read back from the bipolarcare_license preferences. Other tests cover
 * the user data the page registers, how the install date may change, and the offer-token and
 * parameter checks.
 */
package com.galreto.bipolarecarepluss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.android.vending.billing.PlayBillingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.NotificationBigTextStyle;
import unnamed.ProductFlowParams;
import unnamed.ProductInfo;
import unnamed.ProductParamsValidator;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends AppTestBase {

    SharedPreferences license() {
        return prefs("bipolarcare_license");
    }

    /**
     * Premium reads as false while the key is absent.
     */
    boolean premium() {
        return license().getBoolean("is_premium", false);
    }

    /**
     * Records the response codes the billing service sends to the app.
     */
    List<Integer> recordPurchaseUpdates() {
        List<Integer> codes = new ArrayList<>();
        // The app's own listener is kept and wrapped, so each code is recorded and still reaches
        // the app. This must be called after start, once the listener has been set.
        PlayBillingService.PurchasesListener app = PlayBillingService.listener;
        PlayBillingService.listener = (code, purchases) -> {
            codes.add(code);
            app.onPurchasesUpdated(code, purchases);
        };
        return codes;
    }

    @Test
    public void startConnectsBillingLoadsThePlansAndTurnsPremiumOffWithoutAPurchase() {
        // Premium is set to true first, so the check can show it being turned off.
        license().edit().putBoolean("is_premium", true).commit();
        MainActivity activity = start();

        // Plans load in order: monthly first, then yearly.
        assertEquals("premium_mensual", activity.productDetailsList.get(0).productId);
        assertEquals("premium_anual", activity.productDetailsList.get(1).productId);
        assertFalse(premium());
        // A fresh install gets no blocking dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void buyingAPlanFromThePageEndsUnpaidAndAnUnknownPlanLaunchesNothing() {
        MainActivity activity = start();
        List<Integer> updates = recordPurchaseUpdates();

        // The launched purchase ends with code 1 and no purchase, so premium stays off.
        bridge(activity).comprarPlan("premium_anual");
        assertEquals(List.of(1), updates);
        assertFalse(premium());

        bridge(activity).comprarPlan("plan_desconocido");
        // The unknown plan adds nothing, so the list still holds only the first code.
        assertEquals(List.of(1), updates);
    }

    @Test
    public void anUnacknowledgedPurchaseIsAcknowledgedAndTurnsPremiumOnButAPendingOneIsNot() throws Exception {
        start();
        // A pending purchase is left unacknowledged and does not turn premium on.
        PlayBillingService.givePurchase("{\"purchaseToken\":\"pendiente\",\"purchaseState\":4,\"acknowledged\":false}");
        assertFalse(PlayBillingService.owned.get(0).getBoolean("acknowledged"));
        assertFalse(premium());

        // A paid purchase is acknowledged in the owned list and turns premium on.
        PlayBillingService.givePurchase("{\"purchaseToken\":\"pagada\",\"purchaseState\":1,\"acknowledged\":false}");
        assertTrue(PlayBillingService.owned.get(1).getBoolean("acknowledged"));
        assertTrue(premium());
    }

    @Test
    public void anExpiredTrialBlocksTheAppUntilPremium() throws Exception {
        // An install date 91 days back is past the trial, so start shows the blocking dialog.
        license().edit().putLong("install_date", System.currentTimeMillis() - 91L * 24 * 60 * 60 * 1000).commit();
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        List<Integer> updates = recordPurchaseUpdates();

        // The positive button starts a purchase, which ends unpaid, so the dialog stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of(1), updates);
        assertTrue(dialog.isShowing());

        PlayBillingService.givePurchase("{\"purchaseToken\":\"pagada\",\"purchaseState\":1,\"acknowledged\":false}");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After a paid purchase the same button closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void thePageRegistersTheUserReadsTheInfoAndRestoresOnlyAnEarlierInstallDate() throws Exception {
        // A fixed ANDROID_ID, so that hw_id can be checked.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        MainActivity activity = start();
        long installed = license().getLong("install_date", 0);
        bridge(activity).registrarUsuario("Ana", "ana@example.org", "11.111.111-1", "+56 9 1234");
        bridge(activity).updateInstallDate(installed + 1000);
        // A later date leaves the stored one unchanged.
        assertEquals(installed, license().getLong("install_date", 0));
        bridge(activity).updateInstallDate(installed - 1000);

        JSONObject info = new JSONObject(bridge(activity).getDeveloperInfo());
        assertEquals("Ana", info.getString("name"));
        assertEquals("ana@example.org", info.getString("email"));
        assertEquals("11.111.111-1", info.getString("rut"));
        assertEquals("+56 9 1234", info.getString("phone"));
        assertEquals(installed - 1000, info.getLong("install_date"));
        // Registering does not turn premium on.
        assertFalse(info.getBoolean("is_premium"));
        assertEquals("a1b2c3", info.getString("hw_id"));
    }

    @Test
    public void theFlowRejectsAnEmptyOfferTokenAndParamsWithoutAProduct() throws Exception {
        MainActivity activity = start();
        // A product whose only offer has an empty offerIdToken, added after start.
        activity.productDetailsList.add(new ProductInfo("{\"productId\":\"vacio\",\"subscriptionOfferDetails\":[{\"offerIdToken\":\"\"}]}"));
        // iniciarPago throws here instead of launching a purchase.
        IllegalArgumentException empty = assertThrows(IllegalArgumentException.class, () -> activity.iniciarPago("vacio"));
        assertEquals("offerToken can not be empty", empty.getMessage());

        // Parameters built without a product are rejected by the validator.
        assertThrows(IllegalArgumentException.class,
                () -> new ProductParamsValidator().accept(new ProductFlowParams(new NotificationBigTextStyle(6, false))));
    }
}
