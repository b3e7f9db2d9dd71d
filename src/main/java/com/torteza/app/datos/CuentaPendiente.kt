/*
 * Pending account of one mesa. mesaId is indexed for per-table queries, and creada defaults to the
 * current time in milliseconds.
 */
package com.torteza.app.datos

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "cuentas_pendientes", indices = [Index("mesaId")])
data class CuentaPendiente(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val mesaId: Long,
    val nombre: String,
    val creada: Long = System.currentTimeMillis(),
)
