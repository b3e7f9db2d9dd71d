package com.torteza.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.torteza.app.Respaldo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RestaurarRespaldo(
    private val ctx: Context,
    private val uri: Uri,
    private val error: MutableState<String?>,
    private val ocupado: MutableState<Boolean>,
    private val confirmarRestaurar: MutableState<Uri?>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Restores from the chosen uri on the IO dispatcher. A failure clears the busy flag and the
     * pending confirmation and shows the message.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        try {
            withContext(Dispatchers.IO) {
                Respaldo.restaurar(ctx, Respaldo.leerUri(ctx, uri))
            }
        } catch (e: Exception) {
            // Falls back to a fixed text when the exception has no message, so error is never null
            // here.
            error.value = e.message ?: "No se pudo restaurar"
            ocupado.value = false
            confirmarRestaurar.value = null
            // Reads error after it was set just above, so the notice shows the same text as the
            // screen state.
            Avisos.error(error.value.orEmpty())
        }
    }
}
