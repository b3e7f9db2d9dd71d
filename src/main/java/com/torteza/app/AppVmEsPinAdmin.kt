/*
 * Reports whether the PIN matches the stored PIN of any of the given admins.
 */
package com.torteza.app

import com.torteza.app.datos.Usuario

suspend fun AppVm.esPinAdmin(admins: List<Usuario>, pin: String): Boolean {
    for (u in admins) {
        if (Pin.coincide(pin, u.pin)) return true
    }
    return false
}
