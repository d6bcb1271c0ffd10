/*
 * Rejects flow params that lack a product. SharedHandler.fail throws IllegalArgumentException, so
 * accept returns only for valid params.
 */
package unnamed;

import java.util.function.Consumer;

public final class ProductParamsValidator implements Consumer<ProductFlowParams> {

    @Override
    public final void accept(ProductFlowParams params) {
        if (params == null || params.product == null) {
            SharedHandler.fail("ProductDetails is required for constructing ProductDetailsParams.");
        }
    }
}
