package com.torteza.app.datos

// Roles del personal:
//
//   - ADMIN   → acceso administrativo.
//   - CAJERO  → cobra.
//   - MESERO  → toma pedidos; no cobra.
object Rol {
    const val ADMIN = "admin"
    const val CAJERO = "cajero"
    const val MESERO = "mesero"

    /**
     * Any value other than admin or mesero, including an unknown string, gets the "Cajero" label.
     */
    fun etiqueta(rol: String): String = when (rol) {
        ADMIN -> "Administrador"
        MESERO -> "Mesero"
        else -> "Cajero"
    }
}
