/*
 * A WorkerResult subclass with no members of its own.
 */
package unnamed;

public final class FailureResult extends WorkerResult {
}
