package com.torteza.app.datos

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Producto del menú, agrupado por categoría.
 */
@Entity(tableName = "productos")
data class Producto(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val categoriaId: Long?,
    val nombre: String,
    val precio: Long,
    val activo: Boolean = true
)
