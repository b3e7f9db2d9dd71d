package com.torteza.app.datos

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** Una mesa o cuenta del salón. */
@Entity(tableName = "mesas")
data class Mesa(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val nombre: String,
    val orden: Int = 0,
    /** Mesa creada sobre la marcha. */
    val temporal: Boolean = false,
    /** Cuándo se abrió esta cuenta (null = sin abrir). */
    val abiertaEn: Long? = null,
    /** Marca la cuenta como pedido en lugar de mesa. */
    @ColumnInfo(defaultValue = "0") val pedido: Boolean = false,
)
