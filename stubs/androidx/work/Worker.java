// Stand-in for WorkManager's androidx.work.Worker (its AAR is not served here): keeps the app
// context; unnamed.WorkScheduler creates the worker and calls doWork().
package androidx.work;

import android.content.Context;

import unnamed.WorkerResult;

public abstract class Worker {
    public final Context mAppContext;

    /**
     * workerParams is ignored here, unlike WorkManager's Worker, which keeps it.
     */
    public Worker(Context context, WorkerParameters workerParams) {
        this.mAppContext = context.getApplicationContext();
    }

    public abstract WorkerResult doWork();
}
