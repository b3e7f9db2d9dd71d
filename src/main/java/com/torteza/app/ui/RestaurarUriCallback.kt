package com.torteza.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Adapts restaurarSeleccion to a (Uri?) -> Unit so it can be passed as a callback; the state
 * holders it captures are forwarded unchanged.
 */
private class RestaurarUriCallback(
    private val context: Context,
    private val confirmarRestaurar: MutableState<Uri?>,
    private val scope: CoroutineScope,
    private val ocupado: MutableState<Boolean>,
    private val error: MutableState<String?>
) : (Uri?) -> Unit {
    override operator fun invoke(uri: Uri?) {
        restaurarSeleccion(context, confirmarRestaurar, scope, ocupado, error, uri)
    }
}
