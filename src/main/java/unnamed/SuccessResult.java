/*
 * WorkerResult with no members; WorkScheduler logs only its class name.
 */
package unnamed;

public final class SuccessResult extends WorkerResult {
}
