package com.torteza.app.datos

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Usuario del restaurante.
 * El rol define qué puede hacer en la app.
 */
@Entity(tableName = "usuarios")
data class Usuario(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val nombre: String,
    val rol: String,                    // uno de los valores de Rol
    val pin: String,
    val activo: Boolean = true
) {
    val esAdmin: Boolean get() = rol == Rol.ADMIN
    /**
     * Any role other than mesero can charge, so an unknown or misspelled role string is allowed to
     * charge.
     */
    val puedeCobrar: Boolean get() = rol != Rol.MESERO
}
