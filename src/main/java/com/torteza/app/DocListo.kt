/*
 * Immutable holder of a nullable byte payload plus titulo and tipo; the other seven fields default
 * to null, empty, zero or false.
 */
package com.torteza.app

class DocListo(
    val titulo: String,
    val tipo: String,
    val bytes: ByteArray?,
    val aviso: String? = null,
    val marcarEnviados: List<Long> = emptyList(),
    val nuevos: Int = 0,
    val enviados: Int = 0,
    val categorias: List<Pair<String, Int>> = emptyList(),
    val envios: List<Envio> = emptyList(),
    val hayEnviado: Boolean = false
)
