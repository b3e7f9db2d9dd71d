/*
 * Category entity; id 0 lets Room generate one, and both flags default to true.
 */
package com.torteza.app.datos

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "categorias")
data class Categoria(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val nombre: String,
    val vaACocina: Boolean = true,
    val activa: Boolean = true,
)
