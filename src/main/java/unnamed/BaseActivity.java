/*
 * Gives its subclass, on a plain Activity, the hooks it uses: saved-state providers keyed by name,
 * listeners run when the context is ready, result launchers matched by request code, and one
 * back-press callback. State goes out in onSaveInstanceState as one nested bundle under
 * SAVED_STATE_KEY and comes back in onCreate. There the listeners run before super.onCreate and
 * take their part with consumeRestoredStateForKey. Listeners added after onCreate has run miss
 * that pass.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The activity base: saved-state providers, context-available listeners, activity results
 * handed to registered callbacks, and a back-press callback. The activity is its own saved-state
 * registry and back-press dispatcher.
 */
public abstract class BaseActivity extends Activity {
    public static final String SAVED_STATE_KEY = "unnamed.BaseActivity.savedState";

    /**
     * LinkedHashMap keeps the order in which providers were registered, and a second provider
     * under the same key replaces the first.
     */
    public final Map<String, AppCompatStateProvider> stateProviders = new LinkedHashMap<>();
    public final List<AppCompatContextListener> contextListeners = new ArrayList<>();
    public final List<ResultLauncher> resultLaunchers = new ArrayList<>();
    /**
     * Null on a first start. It is set in onCreate and emptied key by key as listeners consume it.
     */
    public Bundle restoredState;
    public BackPressCallback backPressCallback;

    public final BaseActivity getSavedStateRegistry() {
        return this;
    }

    public final void registerSavedStateProvider(String key, AppCompatStateProvider provider) {
        stateProviders.put(key, provider);
    }

    public final Bundle consumeRestoredStateForKey(String key) {
        if (restoredState == null) {
            return null;
        }
        Bundle state = restoredState.getBundle(key);
        // Removing the key makes a second call for it return null, so each piece of state is
        // handed out once.
        restoredState.remove(key);
        return state;
    }

    public final void addOnContextAvailableListener(AppCompatContextListener listener) {
        contextListeners.add(listener);
    }

    public final ResultLauncher registerForActivityResult(ResultContract contract, Consumer<Object> callback) {
        // Request codes count from 1 in registration order: the first launcher gets 1, the second
        // 2.
        ResultLauncher launcher = new ResultLauncher(this, resultLaunchers.size() + 1, contract, callback);
        resultLaunchers.add(launcher);
        return launcher;
    }

    public final BaseActivity getOnBackPressedDispatcher() {
        return this;
    }

    /**
     * Registers the callback that onBackPressed runs.
     */
    public final void addCallback(BackPressCallback callback, Activity owner) {
        // Only one callback is kept, so a later call replaces the earlier one; owner is not read.
        this.backPressCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the nested bundle is kept, so listeners see just what the providers saved.
        restoredState = savedInstanceState != null ? savedInstanceState.getBundle(SAVED_STATE_KEY) : null;
        for (AppCompatContextListener listener : contextListeners) {
            listener.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every provider is asked at each save, so each key holds that moment's state.
        Bundle states = new Bundle();
        for (Map.Entry<String, AppCompatStateProvider> entry : stateProviders.entrySet()) {
            states.putBundle(entry.getKey(), entry.getValue().saveState());
        }
        outState.putBundle(SAVED_STATE_KEY, states);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every launcher with a matching code receives its contract's parsed result; a code that
        // no launcher has is ignored.
        for (ResultLauncher launcher : resultLaunchers) {
            if (launcher.requestCode == requestCode) {
                launcher.callback.accept(launcher.contract.parseResult(resultCode, data));
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // The default back action runs only when no callback is set or the callback declines.
        if (backPressCallback == null || !backPressCallback.handleOnBackPressed()) {
            super.onBackPressed();
        }
    }
}
