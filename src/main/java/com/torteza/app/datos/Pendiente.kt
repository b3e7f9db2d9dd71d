package com.torteza.app.datos

/** Nombre de una cuenta y su total. */
data class Pendiente(val nombre: String, val total: Long)
