package com.torteza.app.ui

// Una variante en edición: nombre y precio.
internal data class VarianteEdicion(val nombre: String, val precio: Long)
