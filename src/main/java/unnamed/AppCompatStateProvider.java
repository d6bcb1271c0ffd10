/*
 * Builds the bundle that BaseActivity stores under this provider's key when the activity saves its
 * state. AppCompatContextListener reads the same two keys back after recreation.
 */
package unnamed;

import android.os.Bundle;

import com.galreto.bipolarecarepluss.MainActivity;

/**
 * Saves what the activity still has to hand to the page: scripts and the sign-in deep link.
 */
public final class AppCompatStateProvider {
    public final MainActivity activity;

    public AppCompatStateProvider(MainActivity activity) {
        this.activity = activity;
    }

    public final Bundle saveState() {
        // The key names here must match the ones AppCompatContextListener reads, or restored
        // values are lost.
        Bundle state = new Bundle();
        state.putStringArrayList("pendingScripts", activity.pendingScripts);
        state.putString("pendingDeepLink", activity.pendingDeepLink);
        return state;
    }
}
