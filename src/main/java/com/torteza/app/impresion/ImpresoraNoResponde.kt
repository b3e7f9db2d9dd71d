package com.torteza.app.impresion

/**
 * La impresora no responde.
 */
class ImpresoraNoResponde(mensaje: String) : Exception(mensaje)
