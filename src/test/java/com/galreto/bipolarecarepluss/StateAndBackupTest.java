/*
 * Exercises the saved app state and the backup workers that read it, mostly by calling the page's
 * bridge and advancing the main looper's clock so the scheduled works come due. The state and
 * home-address round trip goes through WebAppInterface into AppDatabase and must hold after the
 * database is opened again. DailyBackupWorker and HourlyBackupWorker are also run directly to
 * check file names, pruning to five files, empty state and the localised toast. A last test checks
 * that enqueuing a unique work name again keeps the existing schedule.
 */
package com.galreto.bipolarecarepluss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import unnamed.PeriodicWork;
import unnamed.PeriodicWorkBuilder;
import unnamed.SuccessResult;
import unnamed.WebAppInterface;
import unnamed.WorkScheduler;

@RunWith(RobolectricTestRunner.class)
public class StateAndBackupTest extends AppTestBase {


    File backups() {
        return new File(app.getFilesDir(), "backups");
    }

    String[] dailyBackups() {
        // A backups folder that does not exist makes list return null, which becomes an empty
        // array so counts start at zero.
        String[] names = backups().list((dir, name) -> name.startsWith("backup_automatico_"));
        return names != null ? names : new String[0];
    }

    void passTime(Duration duration) {
        // Advances the main looper's clock and runs everything due by then, which is how the
        // periodic works fire in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void thePageSavesAndLoadsStateAndAddressThatOutliveTheDatabaseInstance() throws Exception {
        WebAppInterface bridge = bridge(start());
        assertNull(bridge.cargarEstado());
        assertNull(bridge.obtenerDireccionHogar());

        bridge.guardarDireccionHogar("Av. Siempre Viva 742");
        assertEquals("Av. Siempre Viva 742", bridge.obtenerDireccionHogar());
        // The address is stored apart from the state JSON: saving it leaves cargarEstado null.
        assertNull(bridge.cargarEstado());
        bridge.guardarEstado("{\"meds\":[1]}");
        bridge.guardarEstado("{\"meds\":[1,2]}");
        assertEquals("{\"meds\":[1,2]}", bridge.cargarEstado());

        dropDatabaseInstance();
        AppDatabase reopened = AppDatabase.getDatabase(app);
        assertEquals("{\"meds\":[1,2]}", reopened.appStateDao().getState().jsonData);
        assertEquals("Av. Siempre Viva 742", reopened.appStateDao().getDireccionHogar());

        // Runs clearAllTables on its own thread and waits for it, so the assertion sees the tables
        // already cleared.
        Thread clear = new Thread(reopened::clearAllTables);
        clear.start();
        clear.join();
        assertNull(reopened.appStateDao().getState());
    }

    @Test
    public void theDailyBackupWritesTheSavedStateWhenADayPasses() throws Exception {
        bridge(start()).guardarEstado("{\"dia\":1}");
        // After 23 hours nothing is written; the next hour brings the total to 24 and exactly one
        // daily file appears.
        passTime(Duration.ofHours(23));
        assertEquals(0, dailyBackups().length);

        passTime(Duration.ofHours(1));
        String[] names = dailyBackups();
        assertEquals(1, names.length);
        // Name is the prefix, a four-digit year, month and day joined by dashes, an underscore,
        // hour and minute joined by a dash, then .json.
        assertTrue(names[0].matches("backup_automatico_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}\\.json"));
        assertEquals("{\"dia\":1}", Files.readString(new File(backups(), names[0]).toPath()));
    }

    @Test
    public void theDailyBackupKeepsTheFiveNewestFiles() throws Exception {
        AppDatabase.getDatabase(app).appStateDao().saveState(new AppState("{\"x\":1}"));
        assertTrue(backups().mkdirs());
        long now = System.currentTimeMillis();
        // old0 is 10 minutes old and old5 is 5 minutes old; the new backup makes seven files, so
        // keeping five drops old0 and old1, the oldest by last-modified time.
        for (int i = 0; i < 6; i++) {
            File old = new File(backups(), "old" + i + ".json");
            Files.writeString(old.toPath(), "{}");
            assertTrue(old.setLastModified(now - (10 - i) * 60_000L));
        }

        // The worker is built directly with null parameters, which the stub Worker constructor
        // ignores.
        assertTrue(new DailyBackupWorker(app, null).doWork() instanceof SuccessResult);
        String[] kept = backups().list();
        Arrays.sort(kept);
        assertEquals(5, kept.length);
        assertFalse(Arrays.asList(kept).contains("old0.json"));
        assertFalse(Arrays.asList(kept).contains("old1.json"));
        assertEquals(1, dailyBackups().length);
    }

    @Test
    public void backupsOfAnEmptyStateWriteNothingAndSucceed() {
        // The daily worker succeeds with nothing saved and the hourly worker succeeds with "{}"
        // saved; neither creates the backups folder.
        assertTrue(new DailyBackupWorker(app, null).doWork() instanceof SuccessResult);
        AppDatabase.getDatabase(app).appStateDao().saveState(new AppState("{}"));
        assertTrue(new HourlyBackupWorker(app, null).doWork() instanceof SuccessResult);
        assertFalse(backups().exists());
    }

    @Test
    public void theHourlyBackupOverwritesItsFileAndToastsInTheSelectedLanguage() throws Exception {
        // Set before start so the hourly toast is in German; commit writes the preference
        // synchronously.
        prefs("bipolarcare_prefs").edit().putString("selected_lang", "de").commit();
        WebAppInterface bridge = bridge(start());
        bridge.guardarEstado("{\"h\":1}");
        passTime(Duration.ofHours(1));
        bridge.guardarEstado("{\"h\":2}");
        passTime(Duration.ofHours(1));

        // Each hour's run writes the same fixed file name, so the second run overwrites the first
        // with {"h":2}, and each run shows one toast, giving a count of 2.
        assertEquals("{\"h\":2}", Files.readString(new File(backups(), "historial_clinico_seguridad.json").toPath()));
        assertEquals("✅ Stündliche Sicherheits-Sicherung abgeschlossen", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void enqueuingTheSameNameAgainKeepsOneWorkOnItsSchedule() {
        MainActivity activity = start();
        AppDatabase.getDatabase(app).appStateDao().saveState(new AppState("{\"u\":1}"));
        WorkScheduler scheduler = WorkScheduler.getInstance(app);
        PeriodicWork stored = scheduler.database.works.get("HourlyBackupWork");
        passTime(Duration.ofMinutes(30));

        // Enqueuing the same name 30 minutes in, then recreating the activity to go through
        // startup again, must leave the same stored object and still two works.
        scheduler.enqueueUnique("HourlyBackupWork", new PeriodicWorkBuilder(HourlyBackupWorker.class, 1L).build());
        activity.recreate();
        assertSame(stored, scheduler.database.works.get("HourlyBackupWork"));
        assertEquals(2, scheduler.database.works.size());
        passTime(Duration.ofMinutes(30));
        // One toast at the 60-minute mark of the original schedule shows that it was kept, not
        // restarted by the second enqueue.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
