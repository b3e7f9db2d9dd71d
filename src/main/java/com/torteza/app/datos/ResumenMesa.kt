package com.torteza.app.datos

/** Resumen de una mesa: total e ítems. */
data class ResumenMesa(
    val mesaId: Long,
    val total: Long,
    val productos: Int,
    /** Ítems que aún no se enviaron. */
    val sinEnviar: Int = 0
)
