package com.torteza.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller

/**
 * Recibe el resultado de la sesión de instalación de una actualización.
 * Estados:
 *
 *  - STATUS_PENDING_USER_ACTION → hace falta que el dueño confirme: se
 *    reenvía el intent de confirmación que viene en el extra INTENT.
 *  - STATUS_SUCCESS → se instaló.
 *  - STATUS_FAILURE_ABORTED → se canceló.
 *  - cualquier otro → fallo: se deja el problema en Actualizaciones.
 */
internal class InstalacionReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        // A missing status is treated as a failure and ends in the else branch.
        when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // Without a confirmation intent nothing can be shown, so it returns silently.
                val confirmar = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                // NEW_TASK is needed because a receiver context is not an Activity.
                ctx.startActivity(confirmar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            PackageInstaller.STATUS_SUCCESS -> {
                // Instalada: nada que hacer.
            }
            PackageInstaller.STATUS_FAILURE_ABORTED -> {
                Actualizaciones.problema = "Se canceló la instalación."
            }
            else -> {
                val detalle = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: "error desconocido"
                Actualizaciones.problema = "No se pudo instalar: $detalle"
            }
        }
    }
}
