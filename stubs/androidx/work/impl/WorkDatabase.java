// Stand-in for WorkManager's androidx.work.impl.WorkDatabase: the unique works kept by name,
// in memory for the life of the process.
package androidx.work.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.PeriodicWork;

public final class WorkDatabase {
    public final Map<String, PeriodicWork> works = new LinkedHashMap<>();
}
