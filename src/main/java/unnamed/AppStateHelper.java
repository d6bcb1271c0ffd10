/*
 * Declares no fields or methods; nothing in it ever runs.
 */
package unnamed;

public final class AppStateHelper {
}
