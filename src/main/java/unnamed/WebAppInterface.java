/*
 * Each @JavascriptInterface method is called by the page on the WebView's background thread, not
 * the main thread. The state and address methods use the AppStateDao directly on that thread.
 * Picking a file, buying a plan and the location error are posted to the UI thread with
 * runOnUiThread, and the PDF share runs on the executor. The four public fields have no
 * constructor and must all be set before the page calls in. Results reach the page either as
 * return values or as JavaScript evaluated on the activity's WebView.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.JavascriptInterface;

import com.galreto.bipolarecarepluss.AppDatabase;
import com.galreto.bipolarecarepluss.AppState;
import com.galreto.bipolarecarepluss.AppStateDao;
import com.galreto.bipolarecarepluss.MainActivity;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * The page's "Android" bridge: one method for each job the page starts.
 */
public final class WebAppInterface {
    /**
     * Only compartirPdf uses this, so the share work leaves the bridge thread.
     */
    public ExecutorService executor;
    public MainActivity activity;
    /**
     * Only seleccionarArchivo uses this, and only after it has set the activity's
     * fileChooserCallback.
     */
    public ResultLauncher launcher;
    public AppDatabase database;

    @JavascriptInterface
    public void guardarEstado(String jsonData) {
        // One stored row is read and rewritten. An existing row is changed in place, so its other
        // fields are kept, and a new row is made only when nothing was saved.
        AppStateDao dao = database.appStateDao();
        AppState state = dao.getState();
        if (state == null) {
            state = new AppState(jsonData);
        } else {
            state.jsonData = jsonData;
        }
        dao.saveState(state);
    }

    /**
     * Null when nothing was saved.
     */
    @JavascriptInterface
    public String cargarEstado() {
        AppState state = database.appStateDao().getState();
        return state != null ? state.jsonData : null;
    }

    @JavascriptInterface
    public void guardarDireccionHogar(String direccion) {
        database.appStateDao().actualizarDireccionHogar(direccion);
    }

    @JavascriptInterface
    public String obtenerDireccionHogar() {
        return database.appStateDao().getDireccionHogar();
    }

    @JavascriptInterface
    public void programarAlarma(String timeStr, String title, String type, long triggerAtMillis, String daysJson) {
        // AlarmsTest shows the scheduled intent carrying TITLE, TYPE, TIME_STR and DAYS_JSON with
        // IS_FOLLOW_UP false, and the trigger time is used exactly as given.
        AlarmScheduler.scheduleAlarm(activity, timeStr, title, type, triggerAtMillis, false, daysJson, false);
    }

    @JavascriptInterface
    public void hablar(String text) {
        activity.hablar(text);
    }

    @JavascriptInterface
    public void detenerVoz() {
        // AlarmsTest shows that this call also removes the upcoming notification 999, which is
        // posted again within a second.
        activity.stopAlarmSpeech();
    }

    @JavascriptInterface
    public void cambiarIdiomaVoz(String langCode) {
        activity.cambiarIdiomaVoz(langCode);
    }

    @JavascriptInterface
    public void descargarPdf(String base64Data, String fileName) {
        activity.handleBase64Download(base64Data, fileName);
    }

    @JavascriptInterface
    public void guardarRespaldo(String jsonData, String fileName) {
        activity.saveJsonToDownloads(jsonData, fileName);
    }

    /**
     * Shares the report; email is the recipient, or empty for none.
     */
    @JavascriptInterface
    public void compartirPdf(String base64Data, String fileName, String email) {
        // BackgroundTask is given mode 1, the ShareRequest, the data and the name. It runs on the
        // executor, so the page's call returns before sharing starts.
        executor.execute(new BackgroundTask(new ShareRequest(activity, email), activity, base64Data, fileName, 1));
    }

    /**
     * Opens the file picker; the page's onFilePicked gets the picked file's URI, or null.
     */
    @JavascriptInterface
    public void seleccionarArchivo() {
        // Both steps run on the UI thread. The callback is set before the launch so it is in place
        // when the picker's result returns.
        activity.runOnUiThread(() -> {
            // Only the first URI is sent, quoted as a JavaScript string by JSONObject.quote. A
            // null array becomes the literal null, and nothing is called if the page defines no
            // onFilePicked.
            activity.fileChooserCallback = uris -> activity.webView.evaluateJavascript("if(window.onFilePicked){ window.onFilePicked("
                    + (uris != null ? JSONObject.quote(uris[0].toString()) : "null") + "); }", null);
            launcher.launch(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"));
        });
    }

    @JavascriptInterface
    public void comprarPlan(String planId) {
        // BillingTest shows that an unknown plan id launches no purchase and sends no purchase
        // update.
        activity.runOnUiThread(() -> activity.iniciarPago(planId));
    }

    @JavascriptInterface
    public void iniciarSesionGoogle() {
        activity.launchGoogleAuth();
    }

    /**
     * The last known location and its street go to the page's onCoordinates; with none, the page's
     * onLocationError is called.
     */
    @JavascriptInterface
    @SuppressWarnings("deprecation")
    public void obtenerUbicacion() {
        // A SecurityException when location permission is missing, or an IOException from the
        // geocoder, is logged and falls through to the error callback.
        try {
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // GPS is read first and the network provider is the fallback. Only cached fixes are
            // read and no new fix is requested, so a device with no cached fix lands on
            // onLocationError.
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                String street = "";
                // The geocoder lookup runs on this bridge thread and asks for one result. The
                // street is that result's first address line, or stays empty when the lookup finds
                // nothing.
                List<Address> addresses = new Geocoder(activity, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    street = addresses.get(0).getAddressLine(0);
                }
                activity.enviarCoordenadasAlHTML(location.getLatitude(), location.getLongitude(), street);
                // Returning here skips the error callback, which a null location reaches by
                // falling out of the if.
                return;
            }
        } catch (SecurityException | IOException e) {
            android.util.Log.w("LOCATION", "Sin ubicación", e);
        }
        // The script is run through ScriptRunnable on the UI thread, where WebView calls must be
        // made.
        activity.runOnUiThread(new ScriptRunnable(activity, "if(window.onLocationError){ window.onLocationError(); }", 1));
    }

    @JavascriptInterface
    public void registrarUsuario(String nombre, String mail, String rut, String celular) {
        // BillingTest shows getDeveloperInfo later returning these four values as name, email, rut
        // and phone.
        activity.registrarUsuario(nombre, mail, rut, celular);
    }

    @JavascriptInterface
    public String getDeveloperInfo() {
        return activity.getDeveloperInfo();
    }

    @JavascriptInterface
    public void updateInstallDate(long timestamp) {
        // BillingTest shows that a later timestamp is ignored and an earlier one replaces the
        // stored install date.
        activity.updateInstallDate(timestamp);
    }
}
