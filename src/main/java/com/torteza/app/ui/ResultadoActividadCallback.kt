package com.torteza.app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Adapts resultadoActividad to an (ActivityResult) -> Unit. The restaurando flag is fixed when the
 * object is built, so a new instance is needed if that mode changes.
 */
private class ResultadoActividadCallback(
    private val context: Context,
    private val restaurando: Boolean,
    private val confirmarRestaurar: MutableState<Uri?>,
    private val ocupado: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val ultimoExterno: MutableState<Long>,
    private val scope: CoroutineScope,
    private val ocupadoGuardar: MutableState<Boolean>,
    private val errorGuardar: MutableState<String?>
) : (ActivityResult) -> Unit {
    override operator fun invoke(resultado: ActivityResult) {
        // Passes both the restore state pair and the save state pair, letting one callback serve
        // whichever flow was started.
        resultadoActividad(context, restaurando, confirmarRestaurar, ocupado, error, ultimoExterno, scope, ocupadoGuardar, errorGuardar, resultado)
    }
}
