/*
 * Reports whether the new PIN matches the stored PIN of any of the given users.
 */
package com.torteza.app

import com.torteza.app.datos.Usuario

suspend fun AppVm.cambiarPinRepetido(otros: List<Usuario>, nuevo: String): Boolean {
    for (u in otros) {
        if (Pin.coincide(nuevo, u.pin)) return true
    }
    return false
}
