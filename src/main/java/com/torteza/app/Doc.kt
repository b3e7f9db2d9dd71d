/*
 * Sealed hierarchy of document cases, where four data classes are keyed by ids and Listo carries
 * raw bytes.
 */
package com.torteza.app

sealed class Doc {
    data class Comanda(val mesaId: Long) : Doc()
    data class Parcial(val mesaId: Long, val escogido: Map<Long, Int>, val nombre: String?) : Doc()
    data class Prefactura(val mesaId: Long) : Doc()
    data class Factura(
        val id: Long,
        val desdeCobro: Boolean = false,
        val volverAMesa: Long? = null
    ) : Doc()
    /**
     * Listo is a plain class rather than a data class, so two instances compare by identity and
     * never by their bytes.
     */
    class Listo(val titulo: String, val tipo: String, val bytes: ByteArray, val archivoPdf: String? = null) : Doc()
}
