package com.torteza.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.torteza.app.DriveRespaldo
import com.torteza.app.Respaldo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Acciones de respaldo de la pantalla: la escritura y la restauración van en
// Dispatchers.IO; el estado de la pantalla se actualiza al volver.

/** Sobrescribe el archivo elegido en la app de archivos. */
private suspend fun guardarExterno(
    ctx: Context,
    uri: Uri,
    ultimoExterno: MutableState<Long>,
    datos: ByteArray
) {
    withContext(Dispatchers.IO) { Respaldo.escribirUri(ctx, uri, datos) }
    // Read after the write has finished, so the shown time includes this save.
    ultimoExterno.value = Respaldo.ultimoExterno(ctx)
    Avisos.ok("Respaldo guardado")
}

/** Reemplaza todo lo local con una copia bajada de Drive. */
private suspend fun restaurarDrive(
    ctx: Context,
    a: DriveRespaldo.Archivo,
    trabajando: MutableState<Boolean>,
    confirmar: MutableState<DriveRespaldo.Archivo?>
) {
    try {
        val texto = DriveRespaldo.descargar(ctx, a.id)
        // Runs only after the download succeeds, so a failed download leaves local data untouched.
        withContext(Dispatchers.IO) { Respaldo.restaurar(ctx, texto) }
    } catch (e: Exception) {
    // Reached only on failure; this clears the busy flag and the pending confirmation.
    trabajando.value = false
    confirmar.value = null
    Avisos.error(e.message ?: "No se pudo restaurar")
    }
}
