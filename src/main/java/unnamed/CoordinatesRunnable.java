/*
 * Posted with a found location, it calls the page's onCoordinates hook with latitude, longitude
 * and street, then saves the street as the home address.
 */
package unnamed;

import com.galreto.bipolarecarepluss.AppDatabase;
import com.galreto.bipolarecarepluss.MainActivity;

import org.json.JSONObject;

/**
 * Hands the location to the page and keeps the street as the home address.
 */
public final class CoordinatesRunnable implements Runnable {
    public final MainActivity activity;
    public final String streetName;
    public final double latitude;
    public final double longitude;

    public CoordinatesRunnable(MainActivity activity, String streetName, double latitude, double longitude) {
        this.activity = activity;
        this.streetName = streetName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void run() {
        if (activity.webView != null) {
            // JSONObject.quote turns the street into a JavaScript string literal, escaping quotes
            // and backslashes so they cannot break the script.
            activity.webView.evaluateJavascript("if(window.onCoordinates){ window.onCoordinates(" + latitude + ", "
                    + longitude + ", " + JSONObject.quote(streetName) + "); }", null);
        }
        // The address is saved only when a street was found; the page gets the coordinates either
        // way.
        if (streetName != null) {
            // actualizarDireccionHogar creates row 1 first when nothing has been saved yet.
            AppDatabase.getDatabase(activity).appStateDao().actualizarDireccionHogar(streetName);
        }
    }
}
