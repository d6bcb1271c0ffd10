/*
 * Turns a worker class and a period in hours into a PeriodicWork with that period in milliseconds.
 */
package unnamed;

import androidx.work.Worker;

import java.util.concurrent.TimeUnit;

public final class PeriodicWorkBuilder {
    public final Class<? extends Worker> workerClass;
    public final long hours;

    public PeriodicWorkBuilder(Class<? extends Worker> workerClass, long hours) {
        this.workerClass = workerClass;
        this.hours = hours;
    }

    public final PeriodicWork build() {
        // For example, 24 hours becomes 86,400,000 ms.
        return new PeriodicWork(workerClass, TimeUnit.HOURS.toMillis(hours));
    }
}
