package com.torteza.app

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

/**
 * Respaldo a Google Drive en segundo plano. Si Drive no esta conectado no hace nada.
 * Si la subida falla, pide reintento mientras lleve menos de 3 intentos.
 */
class RespaldoDriveWorker(ctx: Context, params: WorkerParameters)
    : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        if (!DriveRespaldo.conectado(applicationContext)) return Result.success()
        val error = DriveRespaldo.respaldarAhora(applicationContext)
        // runAttemptCount starts at 0. After the retries run out, it reports success so the work
        // does not end as failed.
        return if (error != null && runAttemptCount < 3) Result.retry() else Result.success()
    }
}
