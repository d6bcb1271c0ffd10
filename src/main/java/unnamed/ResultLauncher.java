/*
 * Starts the contract's Intent for a result under its request code. The contract and the callback
 * are kept for whoever handles that result.
 */
package unnamed;

import java.util.function.Consumer;

public final class ResultLauncher {
    public final BaseActivity activity;
    public final int requestCode;
    public final ResultContract contract;
    public final Consumer<Object> callback;

    public ResultLauncher(BaseActivity activity, int requestCode, ResultContract contract, Consumer<Object> callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
        this.callback = callback;
    }

    @SuppressWarnings("deprecation")
    public final void launch(Object input) {
        // The Intent comes from contract.createIntent, so the input must be an Intent.
        activity.startActivityForResult(contract.createIntent(input), requestCode);
    }
}
