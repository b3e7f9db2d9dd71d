/*
 * Downloads and installs a published version, storing progress in progresoDescarga and any failure
 * message in problemaActualizacion.
 */
package com.torteza.app

suspend fun AppVm.actualizarDescarga(publicada: VersionPublicada) {
    try {
        Actualizaciones.descargarEInstalar(ctx, publicada) { progresoDescarga = it.toInt() }
    } catch (e: Exception) {
        // A failure with no message falls back to a fixed text.
        problemaActualizacion = e.message ?: "No se pudo actualizar"
    }
}
