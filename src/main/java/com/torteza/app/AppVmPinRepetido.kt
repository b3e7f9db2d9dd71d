/*
 * Reports whether the PIN matches another user's stored PIN, skipping the user with the given id.
 */
package com.torteza.app

import com.torteza.app.datos.Usuario

internal suspend fun AppVm.pinRepetido(todos: List<Usuario>, id: Long, pin: String): Boolean {
    for (u in todos) {
        if (u.id == id) continue
        if (Pin.coincide(pin, u.pin)) return true
    }
    return false
}
