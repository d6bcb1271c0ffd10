/*
 * An in-process periodic scheduler. Works are stored by unique name in the WorkDatabase's works
 * map. Each armed work is posted on a main-looper Handler at its nextRunAt, using the work id as
 * the token. When a work fires, runWork re-arms it first, then builds its worker class by
 * reflection and logs the class of the result. Times are on the uptime clock, which does not
 * advance in deep sleep, so runs can fall later than a wall-clock period.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.work.WorkerParameters;
import androidx.work.impl.WorkDatabase;

import java.util.Collections;

/**
 * Keeps one periodic work per unique name and runs its worker on the main looper every period.
 */
public final class WorkScheduler {
    /**
     * Process-wide singleton; AppTestBase sets it back to null before each test.
     */
    public static WorkScheduler instance;

    public final Context context;
    public final WorkDatabase database = new WorkDatabase();
    public final WorkConfig config = new WorkConfig();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public WorkScheduler(Context context) {
        this.context = context;
    }

    public static synchronized WorkScheduler getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the singleton never keeps an Activity alive.
            instance = new WorkScheduler(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Synchronized so that two callers with the same name cannot both find it missing and store
     * two works.
     */
    public final synchronized void enqueueUnique(String name, PeriodicWork work) {
        PeriodicWork stored = database.works.get(name);
        if (stored == null) {
            database.works.put(name, work);
            schedule(work);
        } else {
            // The stored work is kept and re-armed, so one work stays per name.
            new BackgroundTask(Collections.singletonList(this), new WorkId(stored.id), config, database, 0).run();
        }
    }

    /**
     * Arms the work for its next run; a work armed again keeps the time it already had.
     */
    public final void schedule(PeriodicWork work) {
        if (!work.scheduled) {
            work.scheduled = true;
            // The example is a work due at 10000 with an interval of 60000 that fires at 10005:
            // the time has passed, so the next run is 70005. A time still in the future is kept,
            // so re-arming never pushes a run later.
            if (work.nextRunAt <= SystemClock.uptimeMillis()) {
                work.nextRunAt = SystemClock.uptimeMillis() + work.intervalMillis;
            }
            // The work id is the token that cancel passes to removeCallbacksAndMessages.
            handler.postAtTime(() -> runWork(work), work.id, work.nextRunAt);
        }
    }

    public final void cancel(String workSpecId) {
        handler.removeCallbacksAndMessages(workSpecId);
        for (PeriodicWork work : database.works.values()) {
            if (work.id.equals(workSpecId)) {
                // Clearing the flag lets a later schedule call arm the work again.
                work.scheduled = false;
            }
        }
    }

    public final void runWork(PeriodicWork work) {
        // The work is re-armed before doWork, so its next run is already posted. doWork then runs
        // on the main thread and blocks it until it returns.
        work.scheduled = false;
        schedule(work);
        try {
            // The worker class needs a public (Context, WorkerParameters) constructor. Without
            // one, the ReflectiveOperationException is logged and only this run is lost, because
            // the next one is already armed.
            WorkerResult result = work.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters()).doWork();
            Log.d("WorkScheduler", work.workerClass.getSimpleName() + " -> " + result.getClass().getSimpleName());
        } catch (ReflectiveOperationException e) {
            Log.e("WorkScheduler", "Cannot create " + work.workerClass.getName(), e);
        }
    }
}
