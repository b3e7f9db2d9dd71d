package com.torteza.app.ui

// Una variante en edición: nombre y precio.
private data class VarianteEdicion(val nombre: String, val precio: Long)
