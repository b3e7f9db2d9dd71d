/*
 * Holds a reusable composable that shows only the text "Cargando…" through TextoSuave.
 */
package com.torteza.app

import androidx.compose.runtime.Composable
import com.torteza.app.ui.TextoSuave

internal val contenidoCargando: @Composable () -> Unit = {
    TextoSuave("Cargando…")
}
