/*
 * Background job that overwrites one fixed safety file in files/backups with the stored JSON
 * state, then shows a short toast in the language saved in shared preferences. Missing or empty
 * state counts as success without writing anything. Any exception, including one from the toast
 * step, returns failure.
 */
package com.galreto.bipolarecarepluss;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.FailureResult;
import unnamed.SuccessResult;
import unnamed.WorkerResult;

public class HourlyBackupWorker extends Worker {

    public HourlyBackupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public final WorkerResult doWork() {
        Context context = this.mAppContext;

        try {
            // Leer datos actuales de la DB
            AppDatabase db = AppDatabase.getDatabase(context);
            AppState estado = db.appStateDao().getState();

            if (estado == null || estado.jsonData == null || estado.jsonData.equals("{}")) {
                Log.d("HourlyBackup", "No hay datos para respaldar.");
                return new SuccessResult();
            }

            // Guardar en un archivo único que se sobrescribe cada hora
            File backupDir = new File(context.getFilesDir(), "backups");
            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }

            // The fixed name means each run replaces the previous copy. The daily worker's cleanup
            // counts this file and can delete it when it is among the oldest.
            File backupFile = new File(backupDir, "historial_clinico_seguridad.json");

            try (FileOutputStream fos = new FileOutputStream(backupFile)) {
                fos.write(estado.jsonData.getBytes());
            }

            // The toast step below runs after the file is closed, so an exception there still
            // returns failure even though the backup was written.
            Log.i("HourlyBackup", "✅ Respaldo horario de seguridad completado.");

            // Aviso localizado de finalización
            showLocalizedCompletionMessage();

            return new SuccessResult();
        } catch (Exception e) {
            Log.e("HourlyBackup", "❌ Error en respaldo horario", e);
            return new FailureResult();
        }
    }

    /**
     * Reads the saved language, defaulting to "es", and picks a fixed message; any code not
     * listed, "es" included, gets Spanish. A toast needs a thread with a Looper, and the worker
     * runs off the main thread. The toast is therefore posted to the main looper and may appear
     * after doWork has returned.
     */
    public final void showLocalizedCompletionMessage() {
        Context context = this.mAppContext;
        SharedPreferences prefs = context.getSharedPreferences("bipolarcare_prefs", Context.MODE_PRIVATE);
        String lang = prefs.getString("selected_lang", "es");

        String message;
        switch (lang) {
            case "en":  message = "✅ Hourly safety backup completed"; break;
            case "fr":  message = "✅ Sauvegarde horaire de sécurité terminée"; break;
            case "de":  message = "✅ Stündliche Sicherheits-Sicherung abgeschlossen"; break;
            case "it":  message = "✅ Backup di sicurezza orario completato"; break;
            case "pt":  message = "✅ Backup de segurança de hora em hora concluído"; break;
            case "ru":  message = "✅ Ежечасное защитное резервное копирование завершено"; break;
            case "sr":  message = "✅ Сатни сигурносни резервни снимак је завршен"; break;
            case "arn": message = "✅ Antü ñi kellu respaldo pürumun"; break;
            default:    message = "✅ Respaldo horario de seguridad completado"; break;
        }

        // El aviso se muestra en el hilo principal
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(this.mAppContext, message, Toast.LENGTH_SHORT).show());
    }
}
