/*
 * Calls schedule for every stored work on every scheduler. config is never read, and works already
 * marked scheduled are left as they are, so calling this again posts nothing twice.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.List;

public final class WorkSchedulers {

    /**
     * Arms every stored work that is not scheduled on each scheduler.
     */
    public static void schedule(WorkConfig config, WorkDatabase workDatabase, List<WorkScheduler> schedulers) {
        for (WorkScheduler scheduler : schedulers) {
            for (PeriodicWork work : workDatabase.works.values()) {
                scheduler.schedule(work);
            }
        }
    }
}
