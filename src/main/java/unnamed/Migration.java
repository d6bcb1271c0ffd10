package unnamed;

/**
 * A migration step between two schema versions; the app has none.
 */
public abstract class Migration {
}
