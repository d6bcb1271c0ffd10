/*
 * When the activity's context becomes available, restores the pending scripts and deep link that
 * AppCompatStateProvider saved, reading them from the bundle BaseActivity.onCreate restored.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.galreto.bipolarecarepluss.MainActivity;

/**
 * When the activity is created again, gives it back what AppCompatStateProvider saved.
 */
public final class AppCompatContextListener {
    public final MainActivity activity;

    public AppCompatContextListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onContextAvailable(Context context) {
        // Consuming removes the bundle, so the state is handed back only once. It is null on a
        // first start, which leaves the activity's fields untouched.
        Bundle state = activity.consumeRestoredStateForKey("androidx:appcompat");
        if (state != null) {
            activity.pendingScripts.addAll(state.getStringArrayList("pendingScripts"));
            activity.pendingDeepLink = state.getString("pendingDeepLink");
        }
    }
}
