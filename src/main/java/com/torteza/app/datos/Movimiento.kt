package com.torteza.app.datos

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Una fila de la trazabilidad: quién hizo qué y en qué cuenta. */
@Entity(tableName = "bitacora", indices = [Index("fecha")])
data class Movimiento(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val fecha: Long = System.currentTimeMillis(),
    val usuario: String,
    /** Cuenta afectada. */
    val cuenta: String,
    val accion: String,
    val producto: String? = null,
    /** Información adicional de la acción. */
    val detalle: String? = null,
    val cantidad: Int? = null,
)
