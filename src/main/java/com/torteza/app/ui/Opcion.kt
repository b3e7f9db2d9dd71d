package com.torteza.app.ui

import com.torteza.app.datos.Producto
import com.torteza.app.datos.Variante

// Representa una línea comprable: un producto directo (variante = null) o una
// variante concreta.
internal data class Opcion(val producto: Producto, val variante: Variante?, val categoria: String?) {
    /**
     * With no variant the name is just the product name; otherwise " · " and the variant name are
     * appended.
     */
    val nombre: String get() = producto.nombre + (variante?.let { " · ${it.nombre}" } ?: "")
    /**
     * A variant's price replaces the product price entirely rather than adding to it.
     */
    val precio: Long get() = variante?.precio ?: producto.precio
}
