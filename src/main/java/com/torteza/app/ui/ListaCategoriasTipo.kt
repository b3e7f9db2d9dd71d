package com.torteza.app.ui

import com.torteza.app.datos.Categoria

// Tipo de contenido del elemento en la posición dada.
class ListaCategoriasTipo(
    private val contentType: (Categoria) -> Any?,
    private val items: List<Categoria>
) : (Int) -> Any? {
    /**
     * Same indexing rule as the key: i must be a valid position in items.
     */
    override fun invoke(i: Int): Any? {
        // Whatever contentType returns, null included, is passed through unchanged.
        return contentType(items[i])
    }
}
