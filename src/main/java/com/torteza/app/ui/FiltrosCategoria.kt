/*
 * Shows a "Todas" pill that clears categoria and one pill per category that sets it; a pill shows
 * as selected when categoria matches it.
 */
package com.torteza.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class FiltrosCategoria(
    private val cats: List<Pair<String, Int>>,
    private val categoria: MutableState<String?>,
) {
    @Composable
    private fun PildoraCategoria(nombre: String, cant: Int, sel: Boolean) {
        // ("Pan", 3) reads "Pan 3"; a zero or negative count shows only the name.
        PildoraChica(if (cant > 0) "$nombre $cant" else nombre, sel) {
            categoria.value = nombre
        }
    }
    @Composable
    operator fun invoke() {
        PildoraChica("Todas", categoria.value == null) { categoria.value = null }
        cats.forEach { (n, c) -> PildoraCategoria(n, c, categoria.value == n) }
    }
}
