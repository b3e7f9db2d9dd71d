package com.torteza.app.datos

/** Venta de un producto (+variante) agregada por categoría. */
data class VendidoCategoria(
    val categoria: String,
    val nombre: String,
    val variante: String?,
    val cantidad: Int,
    val total: Long
)
