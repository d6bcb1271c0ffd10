// Stand-in for WorkManager's androidx.work.WorkerParameters: nothing in the app reads it, so it
// carries nothing.
package androidx.work;

public final class WorkerParameters {
}
