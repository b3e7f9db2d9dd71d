/*
 * Returns the first active user whose stored PIN matches the entered one, or null.
 */
package com.torteza.app

import com.torteza.app.datos.Usuario

internal suspend fun AppVm.entrarUsuario(activos: List<Usuario>, pin: String): Usuario? {
    for (u in activos) {
        if (Pin.coincide(pin, u.pin)) return u
    }
    return null
}
