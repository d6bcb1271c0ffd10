/*
 * Holds one scheduled worker's class, period and run state. PeriodicWorkBuilder creates it from a
 * period given in hours.
 */
package unnamed;

import androidx.work.Worker;

/**
 * A worker class run again every intervalMillis. The id is the work's spec id; nextRunAt is the
 * uptime of its next run.
 */
public final class PeriodicWork {
    /**
     * Each instance gets a fresh random UUID, so two works for the same worker class never share
     * an id.
     */
    public final String id = java.util.UUID.randomUUID().toString();
    public final Class<? extends Worker> workerClass;
    public final long intervalMillis;
    public boolean scheduled;
    public long nextRunAt;

    public PeriodicWork(Class<? extends Worker> workerClass, long intervalMillis) {
        this.workerClass = workerClass;
        this.intervalMillis = intervalMillis;
    }
}
