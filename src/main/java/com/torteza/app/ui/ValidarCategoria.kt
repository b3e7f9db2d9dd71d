package com.torteza.app.ui

import androidx.compose.runtime.MutableState

// Clears the selected category once it is no longer among the available ones.
fun validarCategoria(cats: List<Pair<String, Int>>, categoria: MutableState<String?>) {
    // A null selection means all categories and is left unchanged.
    if (categoria.value != null && cats.none { it.first == categoria.value })
        categoria.value = null
}
