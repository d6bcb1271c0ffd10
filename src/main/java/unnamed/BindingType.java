/*
 * An enum with no constants, so null is its only possible value.
 */
package unnamed;

public enum BindingType {
}
