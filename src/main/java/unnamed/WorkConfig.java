package unnamed;

/**
 * The scheduling configuration handed to WorkSchedulers.schedule; the app sets nothing in it.
 */
public final class WorkConfig {
}
