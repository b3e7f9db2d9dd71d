package com.torteza.app.ui

import androidx.compose.runtime.MutableState
import com.torteza.app.Doc
import com.torteza.app.DocListo

// Turns off the "only new" filter for a loaded order that has nothing new and no printed lines.
internal suspend fun resetSoloNuevo(
    d: DocListo?, doc: Doc,
    hayNuevo: Boolean, impresas: MutableState<Boolean>, soloNuevo: MutableState<Boolean?>,
) {
    // Only a loaded order turns the filter off; with new or printed lines it stays on.
    if (d != null && doc is Doc.Comanda && !hayNuevo && !impresas.value && soloNuevo.value == true) {
        soloNuevo.value = false
    }
}
