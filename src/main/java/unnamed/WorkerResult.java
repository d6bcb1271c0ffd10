package unnamed;

/**
 * What a worker's doWork() returns: SuccessResult or FailureResult.
 */
public abstract class WorkerResult {
}
