/*
 * Copies the product and the offer token out of the holder at construction, so later changes to
 * the holder are not seen.
 */
package unnamed;

/**
 * One product of a purchase flow, taken from the holder iniciarPago fills.
 */
public final class ProductFlowParams {
    public final ProductInfo product;
    public final String offerToken;

    public ProductFlowParams(NotificationBigTextStyle style) {
        // Throws ClassCastException if subject is anything other than a ProductInfo. A null
        // subject gives a null product.
        this.product = (ProductInfo) style.subject;
        this.offerToken = style.text != null ? style.text.toString() : null;
    }
}
