package com.torteza.app.datos

import androidx.room.ColumnInfo

/** Resumen de una mesa: total e ítems. */
data class ResumenMesa(
    val mesaId: Long,
    val total: Long,
    @ColumnInfo(name = "items") val productos: Int,
    /** Ítems que aún no se enviaron. */
    @ColumnInfo(name = "pendiente") val sinEnviar: Int = 0
)
