package com.torteza.app.ui

import androidx.compose.runtime.MutableState

// Opens this user's section, or closes it if it is already the open one.
class AlternarUsuarioAbierto(
    private val usuario: String,
    private val usuarioAbierto: MutableState<String?>
) : () -> Unit {

    /**
     * Passing null closes the section, so at most one user is open at a time.
     */
    override fun invoke() {
        escribirUsuarioAbierto(usuarioAbierto, if (leerUsuarioAbierto(usuarioAbierto) == usuario) null else usuario)
    }
}
