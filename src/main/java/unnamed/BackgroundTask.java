/*
 * Runs one of two jobs picked by an integer mode, using four untyped arguments whose meaning
 * depends on that mode. Mode 0 cancels one work spec on every scheduler in a list and then passes
 * the list to WorkSchedulers.schedule with a config and WorkDatabase. Any other mode writes a
 * Base64 PDF to the cache and hands it to ShareUtils.shareFile with texts picked by a stored
 * language code. Callers must pass arguments of the exact types each branch casts to, or run
 * throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.impl.WorkDatabase;

import com.galreto.bipolarecarepluss.MainActivity;

import java.io.File;
import java.util.List;

public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run: 0 reschedules work, any other value shares a PDF.
     */
    public final int mode;
    /**
     * Read by position: for mode 0 the scheduler list, WorkId, WorkConfig and WorkDatabase;
     * otherwise the ShareRequest, MainActivity, Base64 string and file name.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object quaternary;

    public BackgroundTask(Object primary, Object secondary, Object tertiary, Object quaternary, int mode) {
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            // Although default is written first, Java still matches case 0 first, so every
            // non-zero mode lands here.
            default:
                // Shares the cached PDF report with a chooser title and subject in the selected language
                ShareRequest request = (ShareRequest) this.primary;
                // Preferences and the share call use the request's activity, while the PDF is
                // written through the separately passed MainActivity.
                MainActivity activity = request.activity;
                MainActivity mainActivity = (MainActivity) this.secondary;
                String base64Data = (String) this.tertiary;
                String fileName = (String) this.quaternary;

                // A null or missing file ends the task with no share and no error.
                File file = mainActivity.savePdfToCache(base64Data, fileName);
                if (file != null && file.exists()) {
                    SharedPreferences prefs = activity.getSharedPreferences("bipolarcare_prefs", Context.MODE_PRIVATE);
                    // Falls back to "es" when no language was saved.
                    String lang = prefs.getString("selected_lang", "es");

                    String shareTitle;
                    String emailSubject;

                    switch (lang) {
                        case "en":
                            shareTitle = "Send report to...";
                            emailSubject = "Clinical Report - CortexSoma";
                            break;
                        case "pt":
                            shareTitle = "Enviar relatório para...";
                            emailSubject = "Relatório Clínico - CortexSoma";
                            break;
                        case "it":
                            shareTitle = "Invia referto a...";
                            emailSubject = "Referto Clinico - CortexSoma";
                            break;
                        case "fr":
                            shareTitle = "Envoyer le rapport à...";
                            emailSubject = "Rapport Clinique - CortexSoma";
                            break;
                        case "de":
                            shareTitle = "Bericht senden an...";
                            emailSubject = "Klinischer Bericht - CortexSoma";
                            break;
                        case "ru":
                            shareTitle = "Отправить отчет...";
                            emailSubject = "Клинический отчет - CortexSoma";
                            break;
                        case "sr":
                            shareTitle = "Пошаљи извештај...";
                            emailSubject = "Клинички извештај - CortexSoma";
                            break;
                        case "arn":
                            shareTitle = "Amulye kimün...";
                            emailSubject = "Kimün Lawen - CortexSoma";
                            break;
                        // Unknown codes, and "es" itself, get the Spanish texts.
                        default:
                            shareTitle = "Enviar reporte a...";
                            emailSubject = "Reporte Clínico - CortexSoma";
                            break;
                    }

                    ShareUtils.shareFile(activity, request.shareTarget, file.getAbsolutePath(), shareTitle, emailSubject, "application/pdf");
                    // Returning here keeps control from falling through into case 0 below.
                    return;
                } else {
                    return;
                }
            case 0:
                // Passes the work id to each scheduler, then schedules the list again
                List<WorkScheduler> schedulers = (List<WorkScheduler>) this.primary;
                WorkId workId = (WorkId) this.secondary;
                WorkConfig config = (WorkConfig) this.tertiary;
                WorkDatabase workDatabase = (WorkDatabase) this.quaternary;

                // All cancellations finish before schedule is called once for the whole list; an
                // empty list cancels nothing but is still scheduled.
                for (WorkScheduler scheduler : schedulers) {
                    scheduler.cancel(workId.workSpecId);
                }
                WorkSchedulers.schedule(config, workDatabase, schedulers);
        }
    }
}
