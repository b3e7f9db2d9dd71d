package com.torteza.app.datos

/** Una línea de "más vendido": producto (+ variante) con su cantidad y total. */
data class Vendido(
    val nombre: String,
    val variante: String?,
    val cantidad: Int,
    val total: Long
)
