package com.torteza.app.ui

import com.torteza.app.datos.Categoria

// Clave del elemento en la posición dada.
class ListaCategoriasClave(
    private val key: (Categoria) -> Any,
    private val items: List<Categoria>
) : (Int) -> Any {
    /**
     * Indexes the captured list directly, so i must lie within its bounds.
     */
    override fun invoke(i: Int): Any {
        // Lazy list keys must be unique, so key must give each category a distinct value.
        return key(items[i])
    }
}
