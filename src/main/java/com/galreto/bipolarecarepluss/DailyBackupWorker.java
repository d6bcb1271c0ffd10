/*
 * Background job that copies the stored JSON state into a new timestamped file under
 * files/backups, then trims that folder to its five newest files. It returns success when there is
 * nothing to save and failure on any exception.
 */
package com.galreto.bipolarecarepluss;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import unnamed.FailureResult;
import unnamed.SuccessResult;
import unnamed.WorkerResult;

public class DailyBackupWorker extends Worker {

    public DailyBackupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public final WorkerResult doWork() {
        Context context = this.mAppContext; // Usamos el contexto global de la app

        try {
            // 1. Leer datos de Room
            AppDatabase db = AppDatabase.getDatabase(context);
            AppState estado = db.appStateDao().getState();

            // Only the exact text "{}" counts as empty; "{ }" or "[]" is still written.
            if (estado == null || estado.jsonData == null || estado.jsonData.equals("{}")) {
                Log.d("BackupWorker", "No hay datos para respaldar.");
                return new SuccessResult();
            }

            // 2. Crear nombre de archivo con fecha y hora
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.getDefault()).format(new Date());
            // The name has minute resolution: two runs in the same minute produce the same name,
            // and the second overwrites the first.
            String fileName = "backup_automatico_" + timeStamp + ".json";

            // 3. Guardar en el almacenamiento interno
            File backupDir = new File(context.getFilesDir(), "backups");
            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }

            File backupFile = new File(backupDir, fileName);
            try (FileOutputStream fos = new FileOutputStream(backupFile)) {
                // Bytes are encoded with the platform default charset.
                fos.write(estado.jsonData.getBytes());
            }

            // 4. Limpieza: Mantener solo los últimos 5 respaldos
            File[] archivos = backupDir.listFiles();
            if (archivos != null && archivos.length > 5) {
                // Files are sorted oldest first, so with 7 files the loop deletes indices 0 and 1.
                // The hourly worker's file lives in the same folder and counts toward the five.
                Arrays.sort(archivos, Comparator.comparingLong(File::lastModified));
                for (int i = 0; i < archivos.length - 5; i++) {
                    // A failed delete is ignored and does not change the result.
                    archivos[i].delete();
                }
            }

            Log.i("BackupWorker", "✅ Backup local automático exitoso: " + fileName);
            return new SuccessResult(); // Éxito

        } catch (Exception e) {
            Log.e("BackupWorker", "❌ Error en backup automático", e);
            return new FailureResult(); // Falla
        }
    }
}
